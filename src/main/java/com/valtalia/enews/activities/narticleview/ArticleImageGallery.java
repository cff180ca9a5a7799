/*
 * A ViewPager for an article's images that can go full screen. prepare records the owning
 * article's index and the component container, and startFullScreen and stopFullScreen forward
 * requests for that index to the container. The brightness and context passed to prepare are not
 * used. Before prepare, or after cleanUP drops the container, both requests do nothing.
 */
package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.ViewableInFullScreen;

public class ArticleImageGallery extends ViewPager implements ViewableInFullScreen {

    private ArticleViewComponentContainer articleViewComponentContainer;
    private int parentArticleIndex;

    public ArticleImageGallery(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleImageGallery(@NonNull Context context) {
        super(context);
    }

    @Override
    public void prepare(int parentArticleIndex, float screenBrightness, ArticleViewComponentContainer articleViewComponentContainer, Context context) {
        this.parentArticleIndex = parentArticleIndex;
        this.articleViewComponentContainer = articleViewComponentContainer;
    }

    @Override
    public void startFullScreen() {
        if (articleViewComponentContainer != null) {
            articleViewComponentContainer.requestStartingFullScreen(parentArticleIndex);
        }
    }

    @Override
    public void stopFullScreen() {
        if (articleViewComponentContainer != null) {
            articleViewComponentContainer.requestStoppingFullScreen(parentArticleIndex);
        }
    }

    @Override
    public void cleanUP() {
        articleViewComponentContainer = null;
    }
}
