// Stand-in for CleverTap (com.clevertap.android:clevertap-android-sdk), an engagement-analytics service:
// the served SDK gives no instance without an account id and token in the manifest (which the app
// dereferences) and needs several dependency fixes. Events and profile updates are only written to the
// log; nothing is kept or sent. Its id is a random one for this process.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public final class CleverTapAPI {
    private static final String TAG = "CleverTapAPI";
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();

    private final String cleverTapId = UUID.randomUUID().toString();

    private CleverTapAPI() {
    }

    public static CleverTapAPI getDefaultInstance(Context context) {
        return INSTANCE;
    }

    public String getCleverTapID() {
        return cleverTapId;
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        Log.d(TAG, "event " + eventName + " " + eventActions);
    }

    public void pushProfile(Map<String, Object> profile) {
        Log.d(TAG, "profile " + profile);
    }

    public void onUserLogin(Map<String, Object> profile) {
        Log.d(TAG, "login " + profile);
    }

    public void setMultiValuesForKey(String key, ArrayList<String> values) {
        Log.d(TAG, "values " + key + " = " + values);
    }
}
