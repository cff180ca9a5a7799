/*
 * Shows an issue's page spans as a horizontally scrolling strip of thumbnails and keeps the
 * selected one centred. The constructor copies the issue's spans and builds a LinearLayout of
 * thumbnail views. createThumbnails rebuilds that layout whenever the spans change, using
 * PositionMapper to turn each strip slot into a span position; in landscape, two spans can share
 * one slot. Two indexes must not be mixed up: thumbnails is keyed by slot, while
 * mCurrentSelectedThumbnailPosition is a span position. Selection, page edits and layout passes
 * all end by scrolling so the selected thumbnail's centre lines up with the bar's centre.
 */
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.replica;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtalia.enews.activities.pageview.ThumbnailPageViewController;
import com.valtalia.enews.activities.pageview.digital.Coordinates;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span.Thumbnail;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span.ThumbnailView;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.model.PageSpan;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.DisplayUtil;
import com.valtalia.enews.util.KillableRunable;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ReplicaThumbnailNavigationBarView extends HorizontalScrollView implements ThumbnailNavigationBar, ThumbnailViewContainer {

    public static final String TAG = ReplicaThumbnailNavigationBarView.class.getCanonicalName();

    /**
     * Local copy of the issue's spans, edited in place by notifyPagesChanged and refilled by
     * notifyFullChange; every slot calculation reads this list rather than the issue.
     */
    private List<PageSpan> mPageSpans = new ArrayList<>();
    private int mPendingSelectThumbnailIndex =0;


    Issue issue;
    /**
     * Span position (not strip slot) of the selected thumbnail, kept across rebuilds so
     * createThumbnails can switch the matching view back on.
     */
    private int mCurrentSelectedThumbnailPosition = 0;
    ThumbnailViewContainer parent;
    Thumbnail selectedThumbnail;
    private CreateThumbnailKillableRunnable mCreateThumbnailRunnable;
    /**
     * One-shot flag: onThumbnailImageSet clears it so the next layout pass skips its auto-scroll,
     * and that pass sets it back to true.
     */
    private boolean mShouldAutoScroll = true;

    private PositionMapper mPositionMapper;

    private ThumbnailPageViewController mThumbnailPageViewController;

    private LinearLayout thumbnailsContainer;
    private boolean isSinglePageViewMode;

    /**
     * Thumbnail views keyed by strip slot 0..n-1, in the same order as the non-spacer children of
     * thumbnailsContainer.
     */
    SparseArray<Thumbnail> thumbnails;

    public ReplicaThumbnailNavigationBarView(Issue issue, ThumbnailViewContainer parent, ThumbnailPageViewController thumbnailPageViewController) {
        super(parent.getContext());
        mThumbnailPageViewController = thumbnailPageViewController;
        this.issue = issue;
        this.parent = parent;
        // Spans are copied before createThumbnailsContainer runs, because PositionMapper builds
        // its map from mPageSpans.
        mPageSpans.addAll(issue.getSpans());
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(getContext().getColor(R.color.scrubber_background_color));
        setPadding(0, 10, 0, 10);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getNavigationBarHeight());
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);

        final int size = issue.getThumbnailFiles().size();
        // The size only sets the initial capacity; entries are added by createThumbnails.
        thumbnails = new SparseArray<>(size);

        createThumbnailsContainer();
        addView(thumbnailsContainer);

        // Every layout pass, including ones caused by thumbnail images arriving, re-centres the
        // selected thumbnail unless onThumbnailImageSet asked for one pass to be skipped.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (selectedThumbnail != null) {
                    if (mShouldAutoScroll)
                        scrollTo(getScrolledPositionForThumbnail(selectedThumbnail), 0);
                    else mShouldAutoScroll = true;
                }
            }
        });
    }

    @Override
    public View accesibilityFocusActualItem() {
        int selectedIndex = thumbnails.indexOfValue(selectedThumbnail);
        // Child 0 of the container is the leading spacer, so slot key k sits at child k + 1; for
        // example, key 3 is child 4. A thumbnail that is not found gives -1, which fails the range
        // check and returns null.
        int actualIndex = selectedIndex < 0 ? -1 : thumbnails.keyAt(selectedIndex) + 1;
        if (thumbnailsContainer != null) {
            final int count = thumbnailsContainer.getChildCount();
            if (actualIndex >= 0 && actualIndex < count) {
                final View view = thumbnailsContainer.getChildAt(actualIndex);
                if (view instanceof ThumbnailView) {
                    return ((ThumbnailView) view).getPageImage();
                }
            }
        }
        return null;
    }

    private void createThumbnailsContainer() {
        thumbnailsContainer = new LinearLayout(getContext());

        // The mapper is created only after thumbnailsContainer exists, because reCalculatePosition
        // reads the orientation through the container's context.
        mPositionMapper = new PositionMapper();
        createThumbnails();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getNavigationBarHeight());
        layoutParams.gravity = Gravity.CENTER;
        thumbnailsContainer.setLayoutParams(layoutParams);
        thumbnailsContainer.setBackgroundColor(getContext().getColor(R.color.scrubber_background_color));
        thumbnailsContainer.invalidate();

    }

    private void addLeadingAndTrailingSpacers() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = DisplayUtil.getWidth(display);

        // Centres the first and last thumbnails when scrolled to either end. With a 1080 px
        // display and a 200 px thumbnail, the spacer is 540 - 100 = 440 px. Before the first
        // layout the thumbnail width is 0, so the spacer is half the display; the rebuild posted
        // by navigationPanelScrolled uses measured widths. Needs a thumbnail at key 0.
        int widthSpacer = (displayWidth / 2) - (((View) thumbnails.get(0)).getWidth() / 2);
        // The same LayoutParams instance is shared by both spacers, so they always match in size.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthSpacer, getNavigationBarHeight());
        ImageView leadingSpacer = new ImageView(getContext());
        leadingSpacer.setLayoutParams(layoutParams);

        ImageView trailingSpacer = new ImageView(getContext());
        trailingSpacer.setLayoutParams(layoutParams);

        thumbnailsContainer.addView(leadingSpacer, 0);
        thumbnailsContainer.addView(trailingSpacer);
    }

    @Override
    public void notifyFullChange() {
        // Only the span list is refreshed; mCurrentSelectedThumbnailPosition is kept, so the same
        // span position is reselected after the rebuild.
        mPageSpans.clear();
        mPageSpans.addAll(issue.getSpans());
        createThumbnails();
    }

    public void createThumbnails() {
        // Removes old views and recycles the old thumbnails, but keeps the container and
        // controller references so they can be reused.
        clearViews(false);
        mPositionMapper.reCalculatePosition();
        ThumbnailView thumbnailView;

        final int size = mPositionMapper.getCount();
        for (int i = 0; i < size; i++) {

            int position = mPositionMapper.getLogicalPosition(i);
            Page page = mPageSpans.get(position).getPage(0);

            // Spreads get a spread row; spans the mapper marked single and interstitial pages get
            // a single-image row; all others get the normal row that also covers the next span.
            if (page.isSpread()) {
                thumbnailView = ThumbnailView.spreadRow(this, issue, page.getIndex(), mThumbnailPageViewController);
            } else {
                if (mPositionMapper.isSinglePage(position) || issue.isInterstitialPage(page.getIndex())) {
                    thumbnailView = ThumbnailView.singleImageRow(this, issue, page.getIndex(), mThumbnailPageViewController);
                } else {
                    thumbnailView = ThumbnailView.normal(this, issue, page.getIndex(), mThumbnailPageViewController);
                }
            }

            // Only the first span of a slot is compared, so if the selected position is the second
            // span of a pair, no thumbnail is switched on and selectedThumbnail keeps its previous
            // value.
            if (position == mCurrentSelectedThumbnailPosition) {
                selectedThumbnail = thumbnailView;
                thumbnailView.on();
            }

            thumbnails.append(i, thumbnailView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getNavigationBarHeight());
            // An 8 px right margin separates neighbouring thumbnails;
            // getScrolledPositionForThumbnail uses getLeft, so this margin is already included.
            layoutParams.setMargins(0, 0, 8, 0);
            thumbnailView.setLayoutParams(layoutParams);
            thumbnailsContainer.addView(thumbnailView);
        }
        // Spacers are added after the loop because their width depends on the thumbnail at key 0.
        addLeadingAndTrailingSpacers();
    }

    @Override
    public void onThumbnailClicked(int horizontalIndex) {
        parent.onThumbnailClicked(horizontalIndex);
    }

    @Override
    public void onThumbnailImageSet() {
        mShouldAutoScroll = false;
    }

    @Override
    public void selectThumbnail(int horizontalIndex) {

        if (selectedThumbnail != null) selectedThumbnail.off();
        // Yields null when the slot has no thumbnail; in that case the index is kept in
        // mPendingSelectThumbnailIndex instead of scrolling.
        selectedThumbnail = thumbnails.get(horizontalIndex);

        try {
            // getLogicalPosition unboxes a map lookup, so an unknown slot throws
            // NullPointerException. The catch logs the issue, current page and mapper state, then
            // rethrows.
            mCurrentSelectedThumbnailPosition = mPositionMapper.getLogicalPosition(horizontalIndex);
        }catch (NullPointerException e) {
            Timber.w(TimberUtils.processTimberLogMessage(issue.getCciObjectsJsonUrl() + " , InterstitialString = " + issue.getInterstitialString()));
            Timber.w(TimberUtils.processTimberLogMessage("horizontalIndex = " + horizontalIndex + ", issue.currentPage.id = " + issue.getCurrentPage().getId() + ", issue.currentPage.index = " + issue.getCurrentPage().getIndex() + ", currentSelectedThumbnailPos " + mCurrentSelectedThumbnailPosition));
            Timber.w(TimberUtils.processTimberLogMessage("singlePageSize, issue.getSpans().size() : " + mPositionMapper.mSinglePage.size() + ", " + issue.getSpans().size()));
            Timber.w(TimberUtils.processTimberLogMessage("mPositionMapper.map : " + mPositionMapper.map.toString()));
            throw e;
        }

        if (selectedThumbnail != null) {
            selectedThumbnail.on();
            mPendingSelectThumbnailIndex = -1;
            smoothScrollTo(getScrolledPositionForThumbnail(selectedThumbnail), 0);
        } else {
            mPendingSelectThumbnailIndex = horizontalIndex;
        }
    }

    @Override
    public void selectSubThumbnail(int index) {

    }

    int getScrolledPositionForThumbnail(Thumbnail thumbnailView) {
        int center = getWidth() / 2;
        View view = (View) thumbnailView;
        int imageCenter = view.getWidth() / 2;
        // Scroll x that places the thumbnail's centre at the bar's centre. For example, left 900,
        // width 200 and bar width 1080 give 900 + 100 - 540 = 460. getLeft is relative to the
        // scrolled container.
        int scrollPos = view.getLeft() + imageCenter - center;
        return scrollPos;
    }

    @Override
    public void navigationPanelScrolled(float scrollOffset) {
        mThumbnailPageViewController.setScrubberOffset(scrollOffset);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getNavigationBarHeight());
        layoutParams.gravity = Gravity.CENTER;
        // Height is re-read from the controller, so a changed scrubber height also resizes the bar
        // and its container.
        setLayoutParams(layoutParams);

        // HorizontalScrollView is a FrameLayout, so its child takes FrameLayout.LayoutParams here.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getNavigationBarHeight());
        thumbnailsContainer.setLayoutParams(layoutParams2);
        // A single runnable instance is reused so destroy can kill it and remove any queued post.
        if(mCreateThumbnailRunnable == null) mCreateThumbnailRunnable = new CreateThumbnailKillableRunnable();
        // The rebuild runs on the next animation frame, after the new size has been applied.
        postOnAnimation(mCreateThumbnailRunnable);
    }

    @Override
    public void notifyPagesChanged(Page page, Coordinates coordinates, boolean appended) {
        if (page != null) {
            // A non-zero vertical index inserts into or removes from an existing span, which
            // leaves the strip positions unchanged; a zero vertical index adds or removes a whole
            // span.
            if (coordinates.vertical != 0) {
                mPageSpans.get(coordinates.horizontal).add(coordinates.vertical, page);
            } else {
                PageSpan pageSpan = new PageSpan();
                pageSpan.add(page);
                mPageSpans.add(coordinates.horizontal, pageSpan);
                // Inserting at or before the selected span shifts it one place right; for example,
                // with 2 selected, an insert at 1 makes it 3.
                if (coordinates.horizontal <= mCurrentSelectedThumbnailPosition) {
                    mCurrentSelectedThumbnailPosition++;
                }
            }
        } else {
            if (coordinates.vertical != 0) {
                mPageSpans.get(coordinates.horizontal).remove(coordinates.vertical);
            } else {
                mPageSpans.remove(coordinates.horizontal);
                // The selection moves left when a span before it is removed, or when it now falls
                // past the end. For example, with five spans and 4 selected, removing 4 leaves
                // four spans and sets the selection to 3.
                if (coordinates.horizontal < mCurrentSelectedThumbnailPosition
                        || (mCurrentSelectedThumbnailPosition >= mPageSpans.size() && mCurrentSelectedThumbnailPosition > 0)) {
                    mCurrentSelectedThumbnailPosition--;
                }
            }
        }
        // Cleared so that, after the rebuild, only a thumbnail matched by createThumbnails is
        // scrolled to.
        selectedThumbnail = null;
        createThumbnails();
        if (selectedThumbnail != null) {
            smoothScrollTo(getScrolledPositionForThumbnail(selectedThumbnail), 0);
        }
    }

    @Override
    public void destroy() {
        clearAnimation();
        // Marks the runnable killed and drops any queued post before the views are cleared. It
        // exists only once the panel has scrolled.
        if (mCreateThumbnailRunnable != null) {
            mCreateThumbnailRunnable.setIsKilled(true);
            removeCallbacks(mCreateThumbnailRunnable);
        }
        clearViews(true);
    }

    private void clearViews(boolean nullLists) {
        thumbnailsContainer.removeAllViews();
        if (nullLists) {
            // Only destroy passes true; after that, getNavigationBarHeight and createThumbnails
            // can no longer be used.
            thumbnailsContainer = null;
            mThumbnailPageViewController = null;
            selectedThumbnail = null;
        }
        for (int i = 0; i < thumbnails.size(); i++) {
            // Keys are appended as 0..n-1, so the loop index matches the slot key.
            thumbnails.get(i).recycle();
        }
        thumbnails.clear();
    }

    @Override
    public int getNavigationBarHeight() {
        return mThumbnailPageViewController.getScrubberHeight();
    }

    private class CreateThumbnailKillableRunnable extends KillableRunable {

        @Override
        public void doWork() {
            if (getContext() != null) {
                createThumbnails();
                postInvalidate();
            }
        }
    }

    /**
     * Maps strip slots to span positions and records which spans get a single-page thumbnail.
     */
    private class PositionMapper {
        private List<Integer> mSinglePage;
        private Map<Integer, Integer> map;

        PositionMapper() {
            reCalculatePosition();
        }

        void reCalculatePosition() {
            map = new HashMap<>(mPageSpans.size());
            mSinglePage = new ArrayList<>();
            int count = 0;
            for (int position = 0; position < mPageSpans.size(); position++) {
                // Each slot points to the first span it shows. For example, in landscape with six
                // plain spans: slot 0 maps to 0 (first), slot 1 to 1 (paired with 2), slot 2 to 3
                // (paired with 4), and slot 3 to 5 (last), giving four slots.
                map.put(count, position);
                Page page = mPageSpans.get(position).getPage(0);

                boolean isFirst = false;
                boolean isLast = false;
                if (position == 0) {
                    isFirst = true;
                }
                if (position == mPageSpans.size() - 1) {
                    isLast = true;
                }

                // Any one of these conditions makes the span a single-page thumbnail. Outside
                // landscape, or with fit-to-width on, every span is single, so slot i maps to span
                // i.
                if (page.getPresentAsSingle() || isFirst || isLast || page.isSpread() ||
                        issue.isInterstitialPage(page.getIndex()) ||
                        thumbnailsContainer.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
                        CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPageFitToWidth()) {
                    mSinglePage.add(position);
                } else {
                    // Shown as a pair with the following span, so that span gets no thumbnail of its own
                    position++;
                }

                count++;

            }
        }

        boolean isSinglePage(int position) {
            return mSinglePage.contains(position);
        }

        int getLogicalPosition(int horizontalPosition) {
            return map.get(horizontalPosition);
        }

        int getCount() {
            // Slots are numbered 0..count-1 with no gaps, so the map size equals the slot count.
            return map.size();
        }
    }
}
