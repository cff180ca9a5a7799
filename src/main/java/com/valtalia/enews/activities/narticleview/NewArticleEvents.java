package com.valtalia.enews.activities.narticleview;

import com.valtalia.enews.model.Article;

/**
 * Told when the reader picks an article, in the section lists or by swiping the article pager.
 * Implemented by the screen (or parent fragment) that hosts the article fragments.
 */
public interface NewArticleEvents {

    /**
     * @param article     the article now chosen
     * @param isWasSwipe  true when it came from swiping the article pager, false for a list tap
     */
    void onArticleSelected(Article article, boolean isWasSwipe);
}
