// Replacement for Fast Android Networking's JSONArrayRequestListener (com.amitshekhar.android:
// android-networking, not served): hears a request's JSON array or its error, on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);

    void onError(ANError anError);
}
