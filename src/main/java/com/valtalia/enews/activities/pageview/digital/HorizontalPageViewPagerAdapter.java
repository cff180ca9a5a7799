package com.valtalia.enews.activities.pageview.digital;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valtalia.enews.activities.pageview.ThumbnailPageViewController;
import com.valtalia.enews.activities.pageview.digital.span.BaseSpanFragment;
import com.valtalia.enews.activities.pageview.digital.span.SpanFragment;
import com.valtalia.enews.activities.pageview.digital.span.SpanFragment_;
import com.valtalia.enews.activities.pageview.digital.workarounds.jump.JumpPolygon;
import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;

/**
 * The horizontal pager of the page view: one SpanFragment per physical column of the
 * PhysicalIssue. Only the shown column is resumed and told it is shown. As a
 * PageComponentContainer it answers for the shown column, so the pager leaves gestures to a page
 * in use.
 */
public class HorizontalPageViewPagerAdapter extends FragmentStatePagerAdapter implements PageComponentContainer {

	private final PhysicalIssue physicalIssue;
	private final ThumbnailPageViewController thumbnailPageViewController;
	private final SparseArray<SpanFragment> spanFragments = new SparseArray<>();
	private SpanFragment currentFragment;
	private int count;

	public HorizontalPageViewPagerAdapter(FragmentManager fragmentManager, PhysicalIssue physicalIssue, ThumbnailPageViewController thumbnailPageViewController) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.physicalIssue = physicalIssue;
		this.thumbnailPageViewController = thumbnailPageViewController;
		this.count = physicalIssue.getPhysicalSpanCount(physicalIssue.isSinglePageViewMode());
	}

	@Override
	public int getCount() {
		return count;
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return new SpanFragment_();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Fragments restored from saved state come back without their column, so every instance
		// is told it here, before its view is made.
		SpanFragment fragment = (SpanFragment) super.instantiateItem(container, position);
		fragment.init(physicalIssue, position, thumbnailPageViewController);
		spanFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		if (spanFragments.get(position) == object) {
			spanFragments.remove(position);
		}
		if (currentFragment == object) {
			currentFragment = null;
		}
		super.destroyItem(container, position, object);
	}

	/**
	 * notifyDataSetChanged is only called when the columns were laid out again, so every column
	 * is made anew.
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		super.setPrimaryItem(container, position, object);
		if (object != currentFragment) {
			if (currentFragment != null) {
				currentFragment.hidden();
			}
			currentFragment = (SpanFragment) object;
			currentFragment.shown();
		}
	}

	/** The column's fragment, or null when the pager holds none for it now. */
	public BaseSpanFragment getFragment(int position) {
		return spanFragments.get(position);
	}

	/** The shown column's fragment, or null before the pager showed one. */
	public BaseSpanFragment getCurrentFragment() {
		return currentFragment;
	}

	/** The columns were laid out again (PhysicalIssue.Change.physicalUpdate). */
	public void notifyPagesChanged() {
		count = physicalIssue.getPhysicalSpanCount(physicalIssue.isSinglePageViewMode());
		notifyDataSetChanged();
	}

	/** Flips fit-to-width on every column with a view. */
	public void toggleFitToWidth() {
		for (int i = 0; i < spanFragments.size(); i++) {
			if (spanFragments.valueAt(i).getView() != null) {
				spanFragments.valueAt(i).toggleFitToWidth();
			}
		}
	}

	public void showAsFitToWidth(boolean fitToWidth) {
		for (int i = 0; i < spanFragments.size(); i++) {
			if (spanFragments.valueAt(i).getView() != null) {
				spanFragments.valueAt(i).showAsFitToWidth(fitToWidth);
			}
		}
	}

	private boolean hasShownPages() {
		return currentFragment != null && currentFragment.getView() != null;
	}

	@Override
	public boolean isPageInteractionOnGoing() {
		return hasShownPages() && currentFragment.isPageInteractionOnGoing();
	}

	@Override
	public boolean canDoInnerScroll() {
		return hasShownPages() && currentFragment.canDoInnerScroll();
	}

	@Override
	public boolean hasWebViewInCurrentPage() {
		return hasShownPages() && currentFragment.hasWebViewInCurrentPage();
	}

	@Override
	public JumpPolygon[] getCurrentJumpPolygons() {
		return hasShownPages() && currentFragment.hasWebViewInCurrentPage() ? currentFragment.getCurrentJumpPolygons() : null;
	}
}
