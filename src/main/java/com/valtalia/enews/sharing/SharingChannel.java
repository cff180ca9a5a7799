package com.valtalia.enews.sharing;

/**
 * How shared content leaves the app: the platform's share sheet, a print job, or an e-mail.
 */
public enum SharingChannel {
    ANDROID_DEFAULT_SHARING,
    PRINT,
    EMAIL
}
