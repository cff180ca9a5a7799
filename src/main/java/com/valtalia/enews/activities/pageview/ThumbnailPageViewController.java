/*
 * Sizes and animates the sliding thumbnail panel of a page view for one issue. The constructor
 * converts dp constants to pixels through DisplayUtil. It then derives the panel's minimum,
 * maximum and anchor heights and a reference page size, and stores the panel position as a
 * fraction of the display height. getThumbHeight scales the thumbnail height between its two
 * defaults as that position moves between the minimum and maximum heights, and
 * calculateDimensionsOfDigitalThumbnail applies it to each page. The navigation bar must be set
 * through setThumbnailNavigationView before notifyInterstitialsUpdate or destroy run, since both
 * call it.
 */
package com.valtalia.enews.activities.pageview;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.valtalia.enews.activities.pageview.digital.Coordinates;
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.model.PageSpan;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Controller for the thumbnail scrubber
 */

public class ThumbnailPageViewController {

    /**
     * Heights in dp, converted to pixels with the display metrics before use; the single-row
     * variants apply when the single-row scrubber setting is on.
     */
    private static final int DEFAULT_THUMB_HEIGHT = 100;


    private static final int DEFAULT_SINGLE_THUMB_HEIGHT = 130;


    private static int MAX_ROW_HEIGHT = 180;

    private static final int SCRUBBER_MAX_HEIGHT = 500;

    private static final int SCRUBBER_MIN_HEIGHT = 200;

    private static final int SINGLE_SCRUBBER_MIN_HEIGHT = 150;

    /**
     * Duration in milliseconds of both slideUp and slideDown.
     */
    public static final int SLIDING_ANIMATION_DURATION = 700;

    // instance variables

    private WeakReference<Context> mContext;

    private SlidingUpPanelLayout mSlidingUpPanelLayout;

    private ThumbnailNavigationBar mThumbnailNavigationView;

    private Coordinates mCoordinates;

    /**
     * Read from settings once in the constructor; it selects between single-row and multi-row
     * sizing in every height calculation below.
     */
    private boolean mIsSingleScrubber = false;

    /**
     * Panel position as a fraction of the display height; it starts at getAnchorHeight and changes
     * only through setScrubberOffset.
     */
    private float mScrollOffset;

    /**
     * Set to true by slideUp and to false by slideDown; slideDown's end listener reads it to
     * decide whether to hide the view.
     */
    private boolean thumbnailViewsHasShown = false;

    private Issue mIssue;

    private int mDefaultMaxScrubberHeight;

    private int mDefaultMinScrubberHeight;

    private int mDefaultThumbnailHeight;

    private int mDefaultThumbnailRowHeight;

    /**
     * Reference page size that digital thumbnail heights are scaled against.
     */
    private ThumbnailNavigationBar.WidthAndHeight mWidthAndHeight;

    /**
     * Pixel height of the panel at which thumbnails reach the full row height.
     */
    private int mMaxScrubberHeight;


    /**
     * Constructor
     */
    public ThumbnailPageViewController(Issue issue, WeakReference<Context> context, SlidingUpPanelLayout slidingUpPanelLayout)  {
        // The assignments run in this order because each getter reads fields set above it.
        // getDefaultThumbHeightInPixel needs mIsSingleScrubber, getMaxScrubberHeight needs the row
        // and default maximum heights, and the anchor height in initLayout needs
        // mDefaultMinScrubberHeight. Every pixel conversion calls get() on the Context reference,
        // so it must be reachable here.
        mIssue = issue;
        mContext = context;
        mIsSingleScrubber = CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isSingleRowOverviewScrubberEnabled();
        mSlidingUpPanelLayout = slidingUpPanelLayout;
        mDefaultMaxScrubberHeight = getDefaultMaxScrubberHeight();
        mDefaultMinScrubberHeight = getDefaultMinScrubberHeight();
        mDefaultThumbnailHeight = getDefaultThumbHeightInPixel();
        mDefaultThumbnailRowHeight = getMaxRowHeightInPixel();
        mWidthAndHeight = dimensionsOfNonSpreadPage();
        mMaxScrubberHeight = getMaxScrubberHeight();
        initLayout();
    }

    private void initLayout() {
        // start at the anchor height
        mScrollOffset = getAnchorHeight();
    }


    public void setScrubberOffset(float offset) {
        mScrollOffset = offset;
    }

    /**
     * Calculate the thumbnail dimensions for a page
     * based on the dimensions of the non spread page
     *
     * @param page the page
     * @return dimensions of the thumbnail
     */
    public ThumbnailNavigationBar.WidthAndHeight calculateDimensionsOfDigitalThumbnail(Page page) {
        // Scales the current thumbnail height by this page's height relative to the reference
        // page, then keeps the page's aspect ratio. Example: thumb height 140, page height 2000
        // and reference height 1000 give height 280, and aspect ratio 0.75 gives width 210.
        int height = (int)(getThumbHeight() * ((double)page.getHeight() / mWidthAndHeight.height));
        int width = (int)(height * page.getAspectRatio());
        return new ThumbnailNavigationBar.WidthAndHeight(width, height);
    }

    /**
     * Get the max scrubber height
     *
     * @return the max scrubber height
     */
    private int getMaxScrubberHeight() {
        // Multi-row scrubbers get room for the longest span's pages at the full row height, plus a
        // fixed dp allowance, capped at the default maximum. A single-row scrubber gets one row
        // height.
        if(!mIsSingleScrubber) {
            int maxRowSize = 0;
            for (PageSpan span : mIssue.getSpans()) {
                maxRowSize = Math.max(maxRowSize, span.size());
            }

            // Example at 1 dp = 1 px on a non-digital issue: a longest span of 2 pages gives 2 *
            // 180 + 80 = 440, which stays below the cap of 500.
            int maxScrubberHeight = maxRowSize * mDefaultThumbnailRowHeight + DisplayUtil.getPixelFromDP(mContext.get().getResources().getDisplayMetrics(), mIssue.isDigital() ? 55 : 80);
            return Math.min(mDefaultMaxScrubberHeight, maxScrubberHeight);
        } else {
            return mDefaultThumbnailRowHeight;
        }
    }

    private int getMaxRowHeightInPixel() {
        return DisplayUtil.getPixelFromDP(mContext.get().getResources().getDisplayMetrics(), MAX_ROW_HEIGHT);
    }

    private int getDefaultThumbHeightInPixel() {
        return DisplayUtil.getPixelFromDP(mContext.get().getResources().getDisplayMetrics(), !mIsSingleScrubber ? DEFAULT_THUMB_HEIGHT : DEFAULT_SINGLE_THUMB_HEIGHT);
    }


    private int getDefaultMaxScrubberHeight() {
        return DisplayUtil.getPixelFromDP(mContext.get().getResources().getDisplayMetrics(), SCRUBBER_MAX_HEIGHT);
    }

    private int getDefaultMinScrubberHeight() {
        int defaultMinScrubberHeight = DisplayUtil.getPixelFromDP(mContext.get().getResources().getDisplayMetrics(), !mIsSingleScrubber ? SCRUBBER_MIN_HEIGHT : SINGLE_SCRUBBER_MIN_HEIGHT);

        // digital issues with a multi row scrubber use a smaller minimum height
        if (mIssue.isDigital() && !mIsSingleScrubber) {
            // Example at 1 dp = 1 px: a digital multi-row issue gets 200 - 55 = 145, against 200
            // for other multi-row issues and 150 for a single row.
            defaultMinScrubberHeight -= DisplayUtil.getPixelFromDP(mContext.get().getResources().getDisplayMetrics(), 55);

        }

        return defaultMinScrubberHeight;
    }

    /**
     * get thumb height
     * @return thumb height
     */
    private int getThumbHeight() {
        if(!mIsSingleScrubber) {
            int thumbHeightDelta = mDefaultThumbnailRowHeight - mDefaultThumbnailHeight;
            // Linear interpolation: at the minimum panel height thumbnails get the default height,
            // and at mMaxScrubberHeight they get the row height. Example at 1 dp = 1 px: the delta
            // is 180 - 100 = 80, and a panel of 350 between 200 and 500 gives scale 0.5 and height
            // 140. The scale is not clamped, so panel heights outside that range give heights
            // outside the two defaults.
            float scale = ((float) (getScrubberHeight() - mDefaultMinScrubberHeight) / (float) (mMaxScrubberHeight -
                    mDefaultMinScrubberHeight));
            float thumbnailHeightDiff = (float) thumbHeightDelta * scale;
            return mDefaultThumbnailHeight + (int) thumbnailHeightDiff;
        } else {
            return mDefaultThumbnailHeight;
        }
    }

    /**
     * Get the scrubber height depending upon its present scroll offset
     *
     * @return present height
     */
    public int getScrubberHeight() {
        WindowManager wm = (WindowManager) mContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (mIssue.isDigital() && !mIsSingleScrubber) {
            // Display height times the stored fraction, less a dp allowance for digital multi-row
            // issues. Example: a 2000 px display at offset 0.25 gives 500 px, or 500 minus 55 dp
            // for a digital multi-row issue.
            return ((int) (DisplayUtil.getHeight(wm.getDefaultDisplay()) * mScrollOffset)) - DisplayUtil.getPixelFromDP(mContext.get().getResources()
                    .getDisplayMetrics(), 55);
        } else {
            return (int) (DisplayUtil.getHeight(wm.getDefaultDisplay()) * mScrollOffset);
        }
    }

    /**
     * Get the dimensions of a non spread page
     *
     * @return dimensions of a non spread page
     */
    private ThumbnailNavigationBar.WidthAndHeight dimensionsOfNonSpreadPage() {
        // prefer the model page size, otherwise use the first non spread page
        if(mIssue.hasModelPageSizes()) {
            return new ThumbnailNavigationBar.WidthAndHeight(mIssue.getModelPageWidth(),
                    mIssue.getModelPageHeight());
        } else {
            // Without model sizes, the fallback below halves the first page's width and needs the
            // page list to be non-empty.
            for (Page page : mIssue.getPages()) {
                // The first page that is either not a spread or not presented as single is taken.
                if(!page.isSpread() || !page.getPresentAsSingle()) {
                    return new ThumbnailNavigationBar.WidthAndHeight((int) page.getWidth(), (int) page.getHeight());
                }
            }
            // if no non spread page found take half of the first page
            return new ThumbnailNavigationBar.WidthAndHeight(mIssue.getPages().get(0).getWidth() / 2L,
                    mIssue.getPages().get(0).getHeight());
        }
    }

    private float getExpandedHeight() {

        WindowManager wm = (WindowManager) mContext.get().getSystemService(Context.WINDOW_SERVICE);
        float expandedHeight = (float) mMaxScrubberHeight / (float) DisplayUtil.getHeight(wm.getDefaultDisplay());
        return expandedHeight;
    }


    /**
     * Returns whether the activity context is null or not.
     */
    public boolean isContextNull() {
        // Checks only the reference field, which destroy sets to null; it does not look at whether
        // the referenced Context is still alive.
        return mContext == null;
    }

    /**
     * Calculate the anchor height of sliding panel layout
     *
     * @return anchor height
     */
    public float getAnchorHeight() {
        // The minimum height, adjusted by fixed dp offsets for digital issues, is returned as a
        // fraction of the display height so it can serve as a panel offset. Example at 1 dp = 1 px
        // on a 2000 px display: non-digital 200 gives 0.1; digital multi-row 145 - 10 + 65 = 200
        // also gives 0.1; digital single-row 150 - 10 = 140 gives 0.07.
        int anchorHeight = mDefaultMinScrubberHeight + DisplayUtil.getPixelFromDP(mContext.get().getResources()
                .getDisplayMetrics(), mIssue.isDigital() ? -10 : 0);
        // digital issues with a multi row scrubber get an extra offset
        if (mIssue.isDigital() && !mIsSingleScrubber) {
            anchorHeight += DisplayUtil.getPixelFromDP(mContext.get().getResources()
                    .getDisplayMetrics(), 65);
        }
        WindowManager wm = (WindowManager) mContext.get().getSystemService(Context.WINDOW_SERVICE);
        return (float) anchorHeight / (float) DisplayUtil.getHeight(wm.getDefaultDisplay());
    }


    public void destroy() {
        // Clears the references so the controller holds no Context or views afterwards. The
        // navigation bar must have been set, because destroy is called on it before it is nulled.
        mContext = null;
        mThumbnailNavigationView.destroy();
        mSlidingUpPanelLayout = null;
        mThumbnailNavigationView = null;
    }


    public SlidingUpPanelLayout.PanelState getScrubberPanelState() {
        return mSlidingUpPanelLayout.getPanelState();
    }

    public void setScrubberPanelState(SlidingUpPanelLayout.PanelState panelState) {
        // Skips the call when the panel is already in the requested state.
        if (mSlidingUpPanelLayout.getPanelState() != panelState) {
            mSlidingUpPanelLayout.setPanelState(panelState);
        }
    }


    public void notifyInterstitialsUpdate(Page referencePage, Coordinates coordinates, boolean relayout, boolean isSpreadView) {
        if (coordinates != null && referencePage != null) {
            // A non-zero vertical coordinate keeps both values as given. A zero vertical converts
            // the horizontal row index through getPositionForLandscape and stores vertical 0.
            int horizontal = coordinates.horizontal;
            int vertical = 0;

            if (!(coordinates.vertical == 0)) {
                vertical = coordinates.vertical;
            } else {
                horizontal = this.getPositionForLandscape(getIssue().getSpans(), coordinates.horizontal, isSpreadView);
            }

            mCoordinates = new Coordinates(horizontal, vertical);
            mThumbnailNavigationView.notifyPagesChanged(referencePage, mCoordinates, relayout);
        } else if (mCoordinates != null) {
            // With no page or no coordinates, the last stored coordinates are sent once with a
            // null page and then dropped, so later null calls do nothing.
            mThumbnailNavigationView.notifyPagesChanged(null, mCoordinates, relayout);
            mCoordinates = null;
        }
    }

    /**
     * For non digital issues two normal pages share one row (the first page stands alone);
     * converts a row index into the number of pages up to that row.
     *
     * @param spans           all page spans of the issue
     * @param pageViewIndex   row index to convert
     * @param isLandscapeView if true the index is returned unchanged
     * @return the corresponding page position
     */
    private int getPositionForLandscape(List<PageSpan> spans, int pageViewIndex, boolean isLandscapeView) {
        if (mIssue.isDigital() || isLandscapeView) {
            return pageViewIndex;
        }
        int tablet_Index = 0;
        int digital_index = 0;
        int count = 0;
        for (int i = 0; i < spans.size(); i++) {
            // Example for a non-digital issue whose spans all start with normal pages, with
            // pageViewIndex 2: span 0 ends row 1 alone (digital_index 1), and spans 1 and 2 fill
            // row 2 (digital_index 3). The loop then stops at span 3 and returns 3. An index past
            // the last row returns the number of spans.
            if (tablet_Index == pageViewIndex) {
                break;
            }
            // Only the first page of each span decides its row type.
            Page page = spans.get(i).getPage(0);


            if (!page.isSpread() && !page.getPresentAsSingle() && !this.mIssue.isInterstitialPage(page.getIndex())) {
                // normal page, shares a row with the next normal page
                digital_index++;
                count++;
                if (count == 2 || i == 0) {
                    // row completed, or first page which stands alone
                    tablet_Index++;
                    count = 0;
                }
            } else {
                // page occupies a full row
                digital_index++;
                tablet_Index++;
                count = 0;
            }
        }
        return digital_index;
    }

    public void setThumbnailNavigationView(ThumbnailNavigationBar view) {
        mThumbnailNavigationView = view;
    }

    public Issue getIssue() {
        return mIssue;
    }

    public void slideUp(View view, final Runnable onAnimationEnd) {
        if(view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);

        // Starts the view shifted down by its own height and moves it to its laid-out position;
        // fill-after keeps that end position once the animation stops.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, view.getHeight(), 0.0f);
        animation.setDuration(SLIDING_ANIMATION_DURATION);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
        // The flag is set when the animation starts, not when it ends, so a slideDown that is
        // still running sees true and leaves the view visible.
        thumbnailViewsHasShown = true;
    }

    public void slideDown(View view) {
        if(view == null) {
            return;
        }

        final View slidingView = view;
        // Moves the view down by its own height; it is hidden at the end only if no slideUp has
        // run since, so the final visibility matches the last call.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, view.getHeight());
        animation.setDuration(SLIDING_ANIMATION_DURATION);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!thumbnailViewsHasShown) {
                    slidingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
        thumbnailViewsHasShown = false;
    }

    public boolean hasShown() {
        return thumbnailViewsHasShown;
    }

    /**
     * Package-private setter that changes the flag without starting an animation.
     */
    void setShown(boolean isShown) {
        this.thumbnailViewsHasShown = isShown;
    }

}
