package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar;

import android.content.Context;

/**
 * What holds thumbnails: it is told of taps on them and of images that arrived late.
 */
public interface ThumbnailViewContainer {

	Context getContext();

	void onThumbnailClicked(int thumbnailIndex);

	/** A thumbnail image was set after a download; the scrubber may have changed size. */
	void onThumbnailImageSet();
}
