package com.valtalia.enews.activities.pageview.digital.span;

import android.app.Activity;

import com.valtalia.enews.activities.pageview.digital.PhysicalIssue;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The vertical pager adapter of a SpanFragment: PageViewPagerAdapter, which also tells which PDF
 * the shown page comes from.
 */
public class VerticalPageViewPagerAdapter extends PageViewPagerAdapter {

	public VerticalPageViewPagerAdapter(PhysicalIssue physicalIssue, int horizontalIndex, WeakReference<Activity> parentActivity) {
		super(physicalIssue, horizontalIndex, parentActivity);
	}

	/** Absolute path of the PDF on screen, or null for a web page or a PDF not loaded yet. */
	public String getShownPagePdfUrl() {
		File file = getShownPdfFile();
		return file == null ? null : file.getAbsolutePath();
	}
}
