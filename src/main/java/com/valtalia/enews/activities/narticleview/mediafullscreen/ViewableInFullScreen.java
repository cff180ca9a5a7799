package com.valtalia.enews.activities.narticleview.mediafullscreen;

import android.content.Context;

/**
 * A media view of an article (image, gallery, widget) that can be shown full screen. It asks its
 * ArticleViewComponentContainer to move it into and out of full screen.
 */
public interface ViewableInFullScreen {

    /**
     * @param parentArticleIndex index of the article the media belongs to
     * @param value a view-specific figure (the widget's aspect ratio; 0 for images)
     */
    void prepare(int parentArticleIndex, float value, ArticleViewComponentContainer articleViewComponentContainer, Context context);

    void startFullScreen();

    void stopFullScreen();

    /**
     * Drops the container, after which full-screen requests do nothing.
     */
    void cleanUP();
}
