package com.valtalia.enews.settings;

import android.content.Context;

import com.valtalia.enews.model.Issue;

/**
 * Le CCISettingsManager ajoute une couche d'abstraction au-dessus des spécificités de settings d'EmbedKit.
 */
public enum CCISettingsManager {
    /**
     * Enum singleton, so there is one instance per class loader. getCCIEmbedKitSettings returns
     * null until init has run.
     */
    INSTANCE;

    private CCIEmbedKitSettings mCCIEmbedKitSettings;

    public void init(Context context) {
        // Only the application context is passed on, so the settings never keep an activity alive.
        initializeSettings(context.getApplicationContext());
    }

    private void initializeSettings(Context context) {
        mCCIEmbedKitSettings = new CCIEmbedKitSettings(context);
    }

    public CCIEmbedKitSettings getCCIEmbedKitSettings() {
        return mCCIEmbedKitSettings;
    }

    public CCIEmbedKitIssueSettings getCCIEmbedKitIssueSettings(Context context, Issue issue) {
        return new CCIEmbedKitIssueSettings(context, issue);
    }
}
