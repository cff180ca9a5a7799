package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span;

/**
 * One thumbnail of the scrubber.
 */
public interface Thumbnail {

	/** Shows the thumbnail as selected. */
	void on();

	/** Shows the thumbnail as not selected. */
	void off();

	/** Frees the images and stops listening for downloads. */
	void recycle();
}
