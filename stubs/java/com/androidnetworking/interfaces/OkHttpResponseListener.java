// Stand-in for the networking library's listener (the library isn't served): called on okhttp's
// worker thread, not on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
