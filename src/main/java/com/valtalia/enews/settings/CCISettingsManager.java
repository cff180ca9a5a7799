package com.valtalia.enews.settings;

import android.content.Context;

import com.valtalia.enews.model.Issue;

/**
 * Le CCISettingsManager ajoute une couche d'abstraction au-dessus des spécificités de settings d'EmbedKit.
 */
public enum CCISettingsManager {
    /**
     * Enum singleton, so there is one instance per class loader. getCCIEmbedKitSettings returns
     * null until init has run. The members are static, so Kotlin calls them on the class and Java
     * through INSTANCE.
     */
    INSTANCE;

    private static CCIEmbedKitSettings mCCIEmbedKitSettings;

    public static void init(Context context) {
        // Only the application context is passed on, so the settings never keep an activity alive.
        initializeSettings(context.getApplicationContext());
    }

    private static void initializeSettings(Context context) {
        mCCIEmbedKitSettings = new CCIEmbedKitSettings(context);
    }

    public static CCIEmbedKitSettings getCCIEmbedKitSettings() {
        return mCCIEmbedKitSettings;
    }

    public static CCIEmbedKitIssueSettings getCCIEmbedKitIssueSettings(Context context, Issue issue) {
        return new CCIEmbedKitIssueSettings(context, issue);
    }
}
