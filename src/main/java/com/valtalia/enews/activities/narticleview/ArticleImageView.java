package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaFullScreenController;
import com.valtalia.enews.activities.narticleview.mediafullscreen.ViewableInFullScreen;

/**
 * One image of an article's gallery. It has its own generated id, so siblings can be constrained
 * to it. A tap on it at normal size asks the container to show the article's media full screen.
 */
public class ArticleImageView extends AppCompatImageView implements ViewableInFullScreen {

    private ArticleViewComponentContainer articleViewComponentContainer;
    private int parentArticleIndex;

    public ArticleImageView(Context context) {
        super(context);
        setId(View.generateViewId());
        setOnClickListener(v -> {
            if (!MediaFullScreenController.INSTANCE.isMediaFullScreenNow()) {
                startFullScreen();
            }
        });
    }

    /**
     * The float is unused for images.
     */
    @Override
    public void prepare(int parentArticleIndex, float value, ArticleViewComponentContainer articleViewComponentContainer, Context context) {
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
