/*
 * Shows one horizontal position of a PhysicalIssue as a vertical pager and keeps the issue's
 * navigation state and the parent container in step as the user swipes or as callers jump. setup
 * builds the adapter once the pager exists. It opens either on the span's last valid index or on
 * an index queued by updatePager before the view existed, and passes on the current visibility.
 * User swipes go through onPageSelected; programmatic moves set skipOnPageSelected so that handler
 * ignores them. Most other methods delegate to the adapter, which is set in setup and cleared in
 * onDestroyView.
 */
package com.valtalia.enews.activities.pageview.digital.span;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.valtalia.bookmark.data.BookmarkData;
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController;
import com.valtalia.enews.activities.pageview.digital.Coordinates;
import com.valtalia.enews.activities.pageview.digital.PhysicalIssue;
import com.valtalia.enews.activities.pageview.digital.workarounds.jump.JumpPolygon;
import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.reader.PagesContainer;
import com.valtalia.enews.settings.CCISettingsManager;

import java.lang.ref.WeakReference;

public class SpanFragment extends BaseSpanFragment implements PageComponentContainer  {

	protected VerticalViewPagerWithWidgets pager;
	private int horizontalIndex;
	/**
	 * -1 means nothing is queued; any other value is a vertical index requested while pager was
	 * null, consumed once by setup.
	 */
	private int pendingUpdatePagerVerticalIndex = -1;
	private boolean skipOnPageSelected = false; 
	private PhysicalIssue physicalIssue;
	private VerticalPageViewPagerAdapter pagerAdapter = null;
	private ThumbnailPageViewController mThumbnailPageViewController;
	
	@Override
	public void init(PhysicalIssue physicalIssue, int horizontalIndex, ThumbnailPageViewController theController) {
		this.physicalIssue = physicalIssue;
		this.horizontalIndex = horizontalIndex;
		this.mThumbnailPageViewController = theController;
	}
	
	/**
	 * Before setup only the field changes; setup passes it to the new adapter.
	 */
	public void setHorizontalIndex(int horizontalIndex) {
		this.horizontalIndex = horizontalIndex;
		if (pagerAdapter != null) {
			pagerAdapter.setHorizontalIndex(horizontalIndex);
		}
	}
	
	@Override
	public int getCurrentIndex() {
		return pager.getCurrentItem();
	}
	
	protected void setup() {
		// Replaces the issue given to init with the parent container's; a container must be found
		// here.
		physicalIssue = getParentContainer().getPhysicalIssueFromContainer();
		pagerAdapter = new VerticalPageViewPagerAdapter(physicalIssue, horizontalIndex, new WeakReference<>(getActivity()));
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(1);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageSelected(int pagePosition) {
				// Programmatic moves and a hidden fragment must not update shared navigation
				// state.
				if (!skipOnPageSelected && shown) {
					getParentContainer().updatePageNavigationHistoryItem();
					// The last argument is true in portrait or in single-page mode.
					PhysicalIssue.Change change = physicalIssue.swipeTo(horizontalIndex, pagePosition, PhysicalIssue.Axis.vertical, 
					(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || physicalIssue.isSinglePageViewMode())); 
					
					// A frequency of -1 skips interstitial handling; otherwise the bookmark item
					// is first set from settings, then disabled when the landed position has an
					// interstitial page.
					if(physicalIssue.getIssue().getInterstitialsFrequency() != -1){
						Coordinates coordinate = physicalIssue.getInterstitialsCoordinate(horizontalIndex, pagePosition);
						Page theInterstitialsPage = physicalIssue.getInterstitialPage();
						if (mThumbnailPageViewController != null) {
							mThumbnailPageViewController.notifyInterstitialsUpdate(theInterstitialsPage, coordinate, true, (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || physicalIssue.isSinglePageViewMode()));
						}
						getParentContainer().setBookmarkMenuItemEnable(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isBookmarkEnabled());
						if (theInterstitialsPage != null) {
							getParentContainer().logicalPageSelected(coordinate.vertical);
							getParentContainer().setBookmarkMenuItemEnable(false);
						}
					}
					
					if (change.physicalUpdate) {
						getParentContainer().notifyPagesChanged();
					}
					if (change.logicalCoordinates != null) {
						getParentContainer().logicalPageSelected(change.logicalCoordinates.vertical);
					}
					notifyAnalyticsServiceForPageView();
				}
		    }
		});
		
		// With nothing queued the pager opens on the span's last valid index, and the flag keeps
		// that initial move out of onPageSelected.
		if (pendingUpdatePagerVerticalIndex == -1) {
			skipOnPageSelected = true;
			pager.setCurrentItem(physicalIssue.getLastValidIndexInPhysicalSpan(horizontalIndex));
			skipOnPageSelected = false;
		}
		else {
			// A queued jump is replayed now that pager exists, then cleared so a later setup does
			// not repeat it.
			updatePager(pendingUpdatePagerVerticalIndex);
			pendingUpdatePagerVerticalIndex = -1;
		}
		// shown() may have arrived before setup, when no adapter existed to tell.
		if (shown) {
			pagerAdapter.shown();
		}
	}
	
	private PagesContainer getParentContainer() {
		// A parent fragment wins over the activity; null when neither implements PagesContainer,
		// and callers here use the result without a null check.
		if ((getParentFragment() != null) && (getParentFragment() instanceof PagesContainer))
			return (PagesContainer) getParentFragment();
		else if(getActivity() != null && getActivity() instanceof PagesContainer)
			return (PagesContainer) getActivity();
		else
			return null;
	}
	
	@Override
	public void notifyAnalyticsServiceForPageView() {
		pagerAdapter.notifyAnalyticsServiceForPageView();
	}
	
	public void notifyPagesChanged() {
		if (pagerAdapter != null) {
			skipOnPageSelected = true;
			// A data-set refresh can move the current item, which would otherwise look like a user
			// swipe.
			pagerAdapter.notifyDataSetChanged();
			skipOnPageSelected = false;
		}
	}
	
	public void updatePager(int verticalIndexToShow) {
		if (pager != null) {
			if(mThumbnailPageViewController != null)
				mThumbnailPageViewController.notifyInterstitialsUpdate(null, null, false, false);
			
			// Same flag as in onPageSelected, with its two conditions in the other order.
			PhysicalIssue.Change change = physicalIssue.jumpTo(horizontalIndex, verticalIndexToShow, physicalIssue.isSinglePageViewMode() || getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
			if (change.physicalUpdate) {
				getParentContainer().notifyPagesChanged();
			}
			// If jumpTo names a logical page, the target becomes that page's index within this
			// physical span rather than the index asked for.
			if (change.logicalCoordinates != null) {
				Page page = physicalIssue.getIssue().getSpan(change.logicalCoordinates.horizontal).getPage(change.logicalCoordinates.vertical);
				int pageIndex = page.getIndex();
				int vIndex = physicalIssue.getIndexInPhysicalSpan(horizontalIndex, pageIndex);
				verticalIndexToShow = vIndex;
			}
			// Nothing is moved or reported when the pager already shows the target.
			if ((pager != null) && (verticalIndexToShow != pager.getCurrentItem())) {
				skipOnPageSelected = true;
				pager.setCurrentItem(verticalIndexToShow);
				skipOnPageSelected = false;
				if (change.logicalCoordinates != null) {
					getParentContainer().logicalPageSelected(change.logicalCoordinates.vertical);
				}
			}
		}
		else {
			// Without a view the index is only stored; setup applies it.
			pendingUpdatePagerVerticalIndex = verticalIndexToShow;
		}
	}
	
	@Override
	public void reloadPage(int verticalIndex) {
		pagerAdapter.reloadPage(verticalIndex);
	}
	
	@Override
	public void onPause() {
		// The adapter's webviews are paused before the fragment pauses and resumed before it
		// resumes; both calls need the adapter, so the view must exist.
		pagerAdapter.pauseCurrentWebViews();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		pagerAdapter.resumeCurrentWebViews();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// The adapter releases its webviews against the pager before both references are dropped;
		// later delegating calls need a fresh setup.
		super.onDestroyView();
		if (pagerAdapter != null) {
			pagerAdapter.destroyCurrentWebViews(pager);
			pagerAdapter = null;
		}
		pager = null;
	}
	
	@Override
	public boolean isPageInteractionOnGoing(){
		Log.d("SpanFragment ",Boolean.toString(pagerAdapter.isPageInteractionOnGoing()));
		return pagerAdapter.isPageInteractionOnGoing();
	}
	
	
	@Override
	public boolean canDoInnerScroll(){
		return pagerAdapter.canDoInnerScroll();
	}

	@Override
	public boolean hasWebViewInCurrentPage() {
		return pagerAdapter.hasWebViewInCurrentPage();
	}

	@Override
	public JumpPolygon[] getCurrentJumpPolygons() {
		return pagerAdapter.getCurrentJumpPolygons();
	}
	
	/**
	 * Visibility as last reported through shown() and hidden(); read by onPageSelected and setup.
	 */
	private boolean shown = false;
	
	@Override
	public void hidden() {
		shown = false;
		// Without a view there is no adapter to tell; setup starts it hidden.
		if (pagerAdapter != null)
			pagerAdapter.hidden();
	}
	
	@Override
	public void shown() {
		shown = true;
		if (pagerAdapter != null)
			pagerAdapter.shown();
		
	}
	
	@Override
	public BookmarkData prepareBookmarkData() {
		return pagerAdapter.getBookMarkData();
	}

	@Override
	public Bitmap getPageSnapshot()
	{
		return pagerAdapter.getPageSnapshot();
	}
	
	@Override
	public void toggleFitToWidth() {
		pagerAdapter.toggleFitToWidth();		
	}
	
	@Override
	public boolean isFitToWidth() {
		return pagerAdapter.isFitToWidth();
	}
	
	@Override
	public void showAsFitToWidth(boolean showAsFitToWidth) {
		pagerAdapter.showAsFitToWidth(showAsFitToWidth);
	}
	
	@Override
	public boolean isPageReady() {
		return pagerAdapter.isPageReady();
	}
	@Override
	public String getShownPagePdfUrl() {
		return pagerAdapter.getShownPagePdfUrl();
	}
}
