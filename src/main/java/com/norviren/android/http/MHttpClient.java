package com.norviren.android.http;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;

/**
 * Prepares the networking library the SDK posts through. Written to fill the gap.
 */
public final class MHttpClient {
    private MHttpClient() {
    }

    public static void initHttpClient(Context context) {
        AndroidNetworking.initialize(context.getApplicationContext());
    }
}
