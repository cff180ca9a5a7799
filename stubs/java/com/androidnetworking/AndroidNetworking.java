// Replacement for Fast Android Networking (com.amitshekhar.android:android-networking, not served): the
// entry points the app calls. Requests run over java.net.HttpURLConnection on a background thread and
// answer on the main looper; hosts ending in ".example" go to the local content server when the system
// property "epaper.server" is set (standin.ContentServerRoute).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Nothing to set up: each request opens its own connection. */
    public static void initialize(Context context) {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url, "POST");
    }

    public static ANRequest.DeleteRequestBuilder delete(String url) {
        return new ANRequest.DeleteRequestBuilder(url);
    }
}
