package com.pelbevan.thehindu.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored user and session state, in one private preferences file. Written in Java so
 * Kotlin callers can use both the getX()/setX() and the property forms.
 *
 * Defaults follow the callers: Strings read back as "" (LTS as "0", since callers parse it as an
 * int), counters as 0, flags as false except firstInstall, which starts true. Setting a String to
 * null removes it, so it reads back as its default.
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "app_preferences";

    private static final String PIANO_TOKEN = "piano_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRY_TIMESTAMP = "expiry_timestamp";
    private static final String REFRESH_TIMESTAMP = "refresh_timestamp";
    private static final String AID = "aid";
    private static final String UID = "uid";
    private static final String EMAIL = "email";
    private static final String USER_STATE = "user_state";
    private static final String ACCESS_TYPE = "access_type";
    private static final String ACCESS = "access";
    private static final String SUBSCRIBER_STATUS = "subscriber_status";
    private static final String INSTALL_REFERRER = "install_referrer";
    private static final String SELECTED_EDITION = "selected_edition";
    private static final String LTS = "lts";
    private static final String SHOW_PODCAST = "show_podcast";
    private static final String FIRST_INSTALL = "first_install";
    private static final String LOGIN_COUNT = "login_count";
    private static final String SIGNUP_FAIL_COUNT = "signup_fail_count";
    private static final String ARTICLE_READ_COUNT = "article_read_count";
    private static final String SESSION_COUNT = "session_count";

    /** What clearAll() removes: the signed-in user's tokens, identity and access. */
    private static final String[] USER_KEYS = {
            PIANO_TOKEN, REFRESH_TOKEN, EXPIRY_TIMESTAMP, REFRESH_TIMESTAMP, AID, UID, EMAIL,
            USER_STATE, ACCESS_TYPE, ACCESS, SUBSCRIBER_STATUS
    };

    private static SharedPreferencesUtil instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context; any Context of the app may be passed. A null context
     * (a detached fragment's late callback) gets the instance held.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (context == null) {
            return instance;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPreferencesUtil(appContext);
        }
        return instance;
    }

    /**
     * Forgets the signed-in user (tokens, ids, e-mail, access and state). The chosen edition,
     * first-install flag, install referrer and review counters belong to the device and stay.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    private String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getPianoToken() { return getString(PIANO_TOKEN, ""); }
    public void setPianoToken(String value) { putString(PIANO_TOKEN, value); }

    public String getRefreshToken() { return getString(REFRESH_TOKEN, ""); }
    public void setRefreshToken(String value) { putString(REFRESH_TOKEN, value); }

    /** Token expiry as the sign-in result gives it (seconds since the epoch), as text. */
    public String getExpiryTimestamp() { return getString(EXPIRY_TIMESTAMP, ""); }
    public void setExpiryTimestamp(String value) { putString(EXPIRY_TIMESTAMP, value); }

    /** Time of the last sign-in or token refresh, epoch milliseconds as text. */
    public String getRefreshTimestamp() { return getString(REFRESH_TIMESTAMP, ""); }
    public void setRefreshTimestamp(String value) { putString(REFRESH_TIMESTAMP, value); }

    public String getAID() { return getString(AID, ""); }
    public void setAID(String value) { putString(AID, value); }

    public String getUID() { return getString(UID, ""); }
    public void setUID(String value) { putString(UID, value); }

    public String getEmail() { return getString(EMAIL, ""); }
    public void setEmail(String value) { putString(EMAIL, value); }

    /** "FreeTrial", "HasActiveAccess" or "ExpiredAccess" once the access check has run, else "". */
    public String getUserState() { return getString(USER_STATE, ""); }
    public void setUserState(String value) { putString(USER_STATE, value); }

    /** "FT" for a free trial, else "". */
    public String getAccessType() { return getString(ACCESS_TYPE, ""); }
    public void setAccessType(String value) { putString(ACCESS_TYPE, value); }

    public boolean getAccess() { return prefs.getBoolean(ACCESS, false); }
    public void setAccess(boolean value) { putBoolean(ACCESS, value); }

    public String getSubscriberStatus() { return getString(SUBSCRIBER_STATUS, ""); }
    public void setSubscriberStatus(String value) { putString(SUBSCRIBER_STATUS, value); }

    public String getInstallReferrer() { return getString(INSTALL_REFERRER, ""); }
    public void setInstallReferrer(String value) { putString(INSTALL_REFERRER, value); }

    public String getSelectedEdition() { return getString(SELECTED_EDITION, ""); }
    public void setSelectedEdition(String value) { putString(SELECTED_EDITION, value); }

    /** A number as text; callers parse it as an int. */
    public String getLTS() { return getString(LTS, "0"); }
    public void setLTS(String value) { putString(LTS, value); }

    public boolean getShowPodcast() { return prefs.getBoolean(SHOW_PODCAST, false); }
    public void setShowPodcast(boolean value) { putBoolean(SHOW_PODCAST, value); }

    public boolean getFirstInstall() { return prefs.getBoolean(FIRST_INSTALL, true); }
    public void setFirstInstall(boolean value) { putBoolean(FIRST_INSTALL, value); }

    public Integer getLoginCount() { return prefs.getInt(LOGIN_COUNT, 0); }
    public void setLoginCount(Integer value) { putInt(LOGIN_COUNT, value); }

    public Integer getSignupFailCount() { return prefs.getInt(SIGNUP_FAIL_COUNT, 0); }
    public void setSignupFailCount(Integer value) { putInt(SIGNUP_FAIL_COUNT, value); }

    public int getArticleReadCount() { return prefs.getInt(ARTICLE_READ_COUNT, 0); }
    public void setArticleReadCount(int value) { putInt(ARTICLE_READ_COUNT, value); }

    public int getSessionCount() { return prefs.getInt(SESSION_COUNT, 0); }
    public void setSessionCount(int value) { putInt(SESSION_COUNT, value); }
}
