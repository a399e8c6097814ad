// Stand-in for Google's FirebaseInstanceIdService (the push service can't be had here): a plain
// service whose onTokenRefresh the subclass overrides; nothing calls it but the app itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
