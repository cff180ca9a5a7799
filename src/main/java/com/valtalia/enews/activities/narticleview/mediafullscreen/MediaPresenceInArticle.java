/*
 * Holds an article's media flags; all three are final and set in the constructor.
 */
package com.valtalia.enews.activities.narticleview.mediafullscreen;

/**
 * Which media an article has.
 */
public class MediaPresenceInArticle {
    public final boolean hasWidget;
    public final boolean hasImage;
    public final boolean hasAnyMedia;

    public MediaPresenceInArticle(boolean hasWidget, boolean hasImage) {
        this.hasWidget = hasWidget;
        this.hasImage = hasImage;
        // For example, a widget without images gives true, and neither kind of media gives false.
        this.hasAnyMedia = hasWidget || hasImage;
    }
}
