// Stand-in for the ad service's AdRequest (the ad service can't be had here): an empty request;
// it carries no targeting and asks no server.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
