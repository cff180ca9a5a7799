/*
 * Builds a PhysicalIssue from the issue and the current single-page mode, feeds it to a
 * HorizontalPageViewPagerAdapter and listens to the pager for column changes. A user swipe runs
 * columnSelected, while updatePager moves the pager programmatically and sets skipPageSelected
 * around that move so the listener ignores it. physicalIssue and pagerAdapter are only set in
 * furtherSetup, so the methods that reach the pager check pagerAdapter for null first. Most of the
 * IReaderView methods hand off to the superclass, and PageWebViewClient reaches gotoPage when a
 * link names another page file.
 */
package com.valtalia.enews.activities.pageview.digital;

import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valtalia.enews.activities.archive.BookmarkHelper;
import com.valtalia.enews.activities.pageview.PageViewIndexCalculationUtil;
import com.valtalia.enews.activities.pageview.AbstractPageViewActivity;
import com.valtalia.enews.activities.pageview.digital.span.SpanFragment;
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout;
import com.valtalia.enews.activities.pageview.thirdparty.viewpagerindicator.UnderlinePageIndicator;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.DigitalThumbnailNavigationBarView;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.replica.ReplicaThumbnailNavigationBarView;
import com.valtalia.bookmark.data.BookmarkData;
import com.valtalia.bookmark.repo.BookmarkRepository;
import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.model.Bookmark;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.IReaderView;
import com.valtalia.enews.reader.SectionTabLayout;
import com.valtalia.enews.util.AnalyticsHelper;

import java.io.File;

/**
 * The page view (declared portrait-only): the issue's columns in a horizontal pager, one
 * SpanFragment per column of a PhysicalIssue, opened at the issue's current page. A swipe makes
 * the column's page the current one, records the page left in the navigation history, selects its
 * thumbnail and reports the page view. A tap on a page shows or hides the bars.
 */
public class PortraitPageViewActivity extends AbstractPageViewActivity implements IReaderView {

    protected UnderlinePageIndicator indicator;
    protected SectionTabLayout pageViewSectionTab;
    protected View actionbarGestureDetector;

    /**
     * Both stay null until furtherSetup runs, and the adapter reads its column count from
     * physicalIssue when it is constructed.
     */
    private PhysicalIssue physicalIssue;
    private HorizontalPageViewPagerAdapter pagerAdapter;
    /** On around moves of the pager that are no swipe. */
    private boolean skipPageSelected = false;

    @Override
    protected void furtherSetup() {
        // The order matters: the PhysicalIssue must exist before the adapter counts its columns,
        // and the adapter before the pager is given it.
        physicalIssue = new PhysicalIssue(issue, isSinglePageViewMode());
        pagerAdapter = new HorizontalPageViewPagerAdapter(getSupportFragmentManager(), physicalIssue, getThumbnailPageViewController());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager reports the selection from inside setCurrentItem, so updatePager
                // raises this flag to keep a programmatic move from being recorded as a swipe.
                if (!skipPageSelected) {
                    columnSelected(position);
                }
            }
        });
        if (indicator != null) {
            indicator.setViewPager(pager);
        }
    }

    /** The user swiped to another column: its page becomes the current one. */
    private void columnSelected(int position) {
        // This runs before swipeTo changes the issue's current page, so the history entry still
        // describes the page being left.
        updatePageNavigationHistoryItem();
        // The 0 is ignored for a horizontal swipe. The column opens at the current page if it
        // shows it, otherwise at its last vertical index, clamped to its height: a last index of 5
        // in a three-page column opens at 2.
        PhysicalIssue.Change change = physicalIssue.swipeTo(position, 0, PhysicalIssue.Axis.horizontal, isSinglePageViewMode());
        // A layout change happens when the screen's single-page mode differs from PhysicalIssue's,
        // or when the issue rebuilt its spans. The adapter then recounts its columns and remakes
        // every fragment.
        if (change.physicalUpdate) {
            notifyPagesChanged();
        }
        selectThumbnail(position);
        notifyAnalyticsServiceForPageView();
        reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView);
    }

    private void selectThumbnail(int horizontalIndex) {
        if (thumbnailNavigationBarView != null) {
            thumbnailNavigationBarView.selectThumbnail(horizontalIndex);
        }
    }

    /**
     * This is null before setup, or when the pager has not instantiated the current column yet.
     */
    private SpanFragment currentSpanFragment() {
        return pagerAdapter == null ? null : (SpanFragment) pagerAdapter.getFragment(pager.getCurrentItem());
    }

    @Override
    protected void reloadPage(int pageIndex) {
        // The page is reloaded only when its column's fragment exists and has a view; otherwise
        // nothing happens.
        Coordinates coordinates = pagerAdapter == null ? null : physicalIssue.getPhysicalCoordinatesOfPage(pageIndex);
        if (coordinates != null && pagerAdapter.getFragment(coordinates.horizontal) != null
                && pagerAdapter.getFragment(coordinates.horizontal).getView() != null) {
            pagerAdapter.getFragment(coordinates.horizontal).reloadPage(coordinates.vertical);
        }
    }

    @Override
    protected void reportEvent(CCIEventContextEnum context, CCIEventActionEnum action) {
        reportEvent(issue, context, action);
    }

    @Override
    protected void reportEvent(Issue issue, CCIEventContextEnum context, CCIEventActionEnum action) {
        AnalyticsHelper.Companion.reportEvent(issue, context, action, this);
    }

    @Override
    protected ThumbnailNavigationBar getThumbnailNavigationBar() {
        if (issue.isDigital()) {
            return new DigitalThumbnailNavigationBarView(issue, this, getThumbnailPageViewController());
        }
        return new ReplicaThumbnailNavigationBarView(issue, this, getThumbnailPageViewController());
    }

    /** The file URI of the current page's image, or null when it has none on the device. */
    @Override
    protected String populatePageImageUri() {
        Page page = issue.getCurrentPage();
        // The image name is resolved through the issue's file lookup. The result is null when
        // there is no current page, no image name, or no file on disk.
        File image = page == null || page.getPageImage() == null ? null : issue.getFile(page.getPageImage());
        return image == null || !image.exists() ? null : Uri.fromFile(image).toString();
    }

    /** Bookmarks the current page, with a snapshot of its column when it has one. */
    @Override
    public void generateBookmark() {
        Page page = issue.getCurrentPage();
        if (page == null) {
            return;
        }
        SpanFragment span = currentSpanFragment();
        // A snapshot is taken from the column only while it has a view. When the span returns null
        // or is missing, the helper builds a plain PAGE bookmark from the wrapper view instead.
        BookmarkData spanBookmark = span != null && span.getView() != null ? span.prepareBookmarkData() : null;
        final BookmarkData bookmark = spanBookmark != null ? spanBookmark
                : BookmarkHelper.prepareBookmarkData(pageViewWrapper, issue, page.getId(), Bookmark.Type.PAGE);
        final BookmarkRepository repository = new BookmarkRepository(getApplicationContext());
        // The repository write runs on its own thread, off the UI thread, and its outcome is not
        // reported back.
        new Thread(() -> repository.insertBookmarkData(bookmark)).start();
    }

    @Override
    public PhysicalIssue getPhysicalIssueFromContainer() {
        return physicalIssue;
    }

    @Override
    public void updatePageNavigationHistoryItem() {
        IssueManager.getInstance().getNavigationHistoryController().updateNavigationHistory();
    }

    @Override
    public void setBookmarkMenuItemEnable(boolean enable) {
        if (mAddBookmarkMenuItem != null) {
            mAddBookmarkMenuItem.setEnabled(enable);
        }
    }

    @Override
    public void logicalPageSelected(int verticalIndex) {
        // The vertical index is unused because thumbnails are selected per column.
        selectThumbnail(pager.getCurrentItem());
    }

    @Override
    public void notifyPagesChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyPagesChanged();
        }
    }

    /**
     * Shows the issue page with that index (its column, and its place in the column) without
     * counting it as a swipe.
     */
    @Override
    public void updatePager(int index) {
        // Nothing happens before setup, or when no column shows the page.
        Coordinates coordinates = pagerAdapter == null ? null : physicalIssue.getPhysicalCoordinatesOfPage(index);
        if (coordinates == null) {
            return;
        }
        skipPageSelected = true;
        // Passing false moves the pager without animation, to the page's column.
        pager.setCurrentItem(coordinates.horizontal, false);
        skipPageSelected = false;
        // This makes the page the issue's current page; if the mode changed since the last move,
        // the columns are laid out again.
        PhysicalIssue.Change change = physicalIssue.jumpTo(coordinates.horizontal, coordinates.vertical, isSinglePageViewMode());
        if (change.physicalUpdate) {
            notifyPagesChanged();
        }
        // When the fragment is not instantiated yet, only the column moves, not the position
        // inside it.
        SpanFragment span = (SpanFragment) pagerAdapter.getFragment(coordinates.horizontal);
        if (span != null) {
            span.updatePager(coordinates.vertical);
        }
        selectThumbnail(coordinates.horizontal);
    }

    @Override
    public void notifyAnalyticsServiceForPageView() {
        SpanFragment span = currentSpanFragment();
        if (span != null && span.getView() != null) {
            span.notifyAnalyticsServiceForPageView();
        }
    }

    @Override
    public void gotoPage(String pageId) {
        // This page id comes, for example, from PageWebViewClient when a tapped link names another
        // page file of the issue.
        goToPage(pageId);
    }

    @Override
    public void hideActionBar() {
        super.hideActionBar();
    }

    @Override
    public void tapOnNonClickableArea() {
        toggleScrubberAndMenubar();
    }

    @Override
    public void hideScrubberAndMenubar() {
        super.hideScrubberAndMenubar();
    }

    @Override
    public void showScrubberAndMenubar() {
        super.showScrubberAndMenubar();
    }

    @Override
    public void toggleScrubberAndMenubar() {
        super.toggleScrubberAndMenubar();
    }

    @Override
    public void toggleScrubber() {
        // The scrubber is the thumbnail panel, so toggling it toggles the thumbnails.
        toggleThumbnailsSelected();
    }

    @Override
    public boolean scrubberHasShown() {
        // This counts as shown in every panel state except COLLAPSED, and as false when there is
        // no panel.
        return mSlidingNavigationView != null && mSlidingNavigationView.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /** Whether the files of both pages of that landscape sheet are on the device. */
    @Override
    public boolean hasResourcesForLandscapePage(int landscapePageIndex) {
        int portraitIndex = PageViewIndexCalculationUtil.portraitPageIndexForLandscapePageIndex(issue, landscapePageIndex);
        Page left = issue.getPages().get(portraitIndex);
        // A page that fills the whole sheet is checked alone. Otherwise the sheet's left page and
        // the next one are checked: a sheet whose left page has index 3 needs pages 3 and 4.
        if (PageViewIndexCalculationUtil.fillsWholeLandscapeSheet(issue, left)) {
            return issue.hasResourcesForPage(left);
        }
        return issue.hasResourcesForPage(left) && issue.hasResourcesForPage(issue.getPages().get(portraitIndex + 1));
    }
}
