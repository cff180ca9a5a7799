package com.valtalia.enews.activities.narticleview;

/**
 * Moves an article's image gallery one image to the left or right.
 */
public interface IImageChangeListener {
    /**
     * @param articlePositionInIssue index of the article whose gallery changes
     * @param isLeft true for the previous image, false for the next one
     */
    void changeImage(Integer articlePositionInIssue, boolean isLeft);
}
