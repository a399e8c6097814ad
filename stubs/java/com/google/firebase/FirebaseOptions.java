// Stand-in for Google's Firebase options (the push service can't be had here): holds the sender id
// only; no API key, project or application id.
package com.google.firebase;

public final class FirebaseOptions {
    private final String gcmSenderId;

    public FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
