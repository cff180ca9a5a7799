// Replacement for Fast Android Networking's ANError (com.amitshekhar.android:android-networking, not
// served): why a request failed. errorCode is the HTTP status (0 when no answer came), errorBody the
// server's answer text, the message one of "responseFromServerError", "parseError", "connectionError".
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;

    public ANError(String message, int errorCode, String errorBody, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
