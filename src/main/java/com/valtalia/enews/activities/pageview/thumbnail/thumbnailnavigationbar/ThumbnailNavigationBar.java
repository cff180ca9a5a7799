package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar;

import android.view.View;

import com.valtalia.enews.activities.pageview.digital.Coordinates;
import com.valtalia.enews.model.Page;

/**
 * The thumbnail scrubber of the page view, as the reader and its controller drive it. Indices are
 * horizontal positions in the scrubber.
 */
public interface ThumbnailNavigationBar {

	/**
	 * A size in pixels. It takes any number type, since sizes come from page models (float) and
	 * from view sizes (int); fractions are cut off.
	 */
	class WidthAndHeight {
		public long width;
		public long height;

		public WidthAndHeight(double width, double height) {
			this.width = (long) width;
			this.height = (long) height;
		}
	}

	/** The sliding panel moved; scrollOffset is its height as a fraction of the display. */
	void navigationPanelScrolled(float scrollOffset);

	void destroy();

	/**
	 * A page was added at the coordinates (page non-null) or the one there removed (page null);
	 * vertical 0 means a whole span at the horizontal index.
	 */
	void notifyPagesChanged(Page page, Coordinates coordinates, boolean appended);

	void selectThumbnail(int horizontalIndex);

	void selectSubThumbnail(int verticalIndex);

	/** The spans changed: every thumbnail is built again. */
	void notifyFullChange();

	int getNavigationBarHeight();

	/** The view of the selected thumbnail, for accessibility focus, or null. */
	View accesibilityFocusActualItem();
}
