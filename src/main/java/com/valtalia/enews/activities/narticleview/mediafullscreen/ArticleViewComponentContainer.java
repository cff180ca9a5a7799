package com.valtalia.enews.activities.narticleview.mediafullscreen;

import android.view.View;

import com.valtalia.enews.activities.narticleview.MediaStatusController;
import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;

/**
 * Holds the article pages at normal size; moves an article's media into full screen and back.
 */
public interface ArticleViewComponentContainer extends PageComponentContainer, MediaStatusController {

    void requestStartingFullScreen(int articleIndex);

    void requestStoppingFullScreen(int articleIndex);

    /**
     * Called once a component of the article (its web view) has finished loading.
     */
    void onFinishLoadingArticleComponent(int articleIndex);

    void removeMediaViewFromOriginalView(View mediaView, int articleIndex);
}
