package com.valtalia.enews.activities.narticleview.mediafullscreen;

import android.view.View;

/**
 * The screen that shows article media full screen (the article activities).
 */
public interface FullScreenViewContainer {

    /**
     * Hands this container and the normal-size container to MediaFullScreenController.
     */
    void setUpFullScreenController();

    void addToFullScreen(View view);

    void removeFromFullScreen(View view);
}
