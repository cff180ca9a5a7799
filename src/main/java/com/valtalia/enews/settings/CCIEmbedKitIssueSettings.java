package com.valtalia.enews.settings;

import android.content.Context;

import com.valtalia.enews.model.Issue;

/**
 * Settings for showing one issue. The issue model carries no settings of its own, so every answer
 * (top menu at opening, preview background and gutter, maximum zoom factor, ...) is the SDK-wide
 * value read from the resources and the saved preferences, as in CCIEmbedKitSettings.
 */
public class CCIEmbedKitIssueSettings extends CCIEmbedKitSettings {

    public CCIEmbedKitIssueSettings(Context context, Issue issue) {
        super(context);
    }
}
