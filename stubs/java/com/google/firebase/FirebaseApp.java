// Stand-in for Google's FirebaseApp (the push service can't be had here): remembers the options it
// was started with; nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context) {
        return initializeApp(context, new FirebaseOptions(context.getPackageName()));
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (instance == null)
            instance = new FirebaseApp(options);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
