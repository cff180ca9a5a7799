package com.valtalia.enews.sharing;

/**
 * What is shared: an article (its link) or a cropped part of a page (an image).
 */
public enum SharingContentType {
    ARTICLE,
    PAGE_CROP
}
