/*
 * Base screen for reading an issue page by page: it loads the issue from its id, builds the action
 * bar, the sliding thumbnail panel and the option-menu actions, and leaves the pager content, the
 * thumbnail bar and page reloading to subclasses. On creation each instance broadcasts a random
 * token, and the receiver registered in setup finishes any instance that hears a token other than
 * its own. Page and file download notifications are filtered by issue id and turned into
 * reloadPage calls on the UI thread. For print (non-digital) issues in landscape, onPause stores
 * the current page as a portrait index and onResume converts it back, and thumbnail and history
 * jumps get the same conversion. The navigation history controller from IssueManager is shared
 * state that this class resets, updates and reads for the back button.
 */
package com.valtalia.enews.activities.pageview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtalia.enews.activities.archive.BookmarkGenerator;
import com.valtalia.enews.activities.articleview.ArticleViewActivity_;
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_;
import com.valtalia.enews.activities.narticleview.NewArticleViewActivity_;
import com.valtalia.enews.activities.pageview.digital.HorizontalPageViewPagerAdapter;
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer;
import com.valtalia.enews.cookiemanager.CookieManagerActivity;
import com.valtalia.enews.cropper.CropActivity;
import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.events.notification.FileDownloadedListener;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.events.notification.PageDownloadedListener;
import com.valtalia.enews.manager.AnalyticsServiceManager;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.manager.PageSharingManager;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.IssueDownloadState;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.model.PageSpan;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.PagesContainer;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.AnalyticsService;
import com.valtalia.enews.util.Device;
import com.valtalia.enews.util.FileBatchIO;
import com.valtalia.enews.util.KillableRunable;
import com.valtalia.lib.enews.R;

import org.androidannotations.annotations.OptionsItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Abstract page view that also acts as the container for pages and thumbnails, a listener for page
 * and file downloads, and a bookmark source for its subclasses.
 */
public abstract class AbstractPageViewActivity extends CookieManagerActivity implements PagesContainer, PageDownloadedListener, FileDownloadedListener, ThumbnailViewContainer, BookmarkGenerator {
    /**
     * Action of the local broadcast that carries each instance's token; the receiver created in
     * setup listens on the same action.
     */
    protected final static String BROADCAST_ACTION_STRING = "com.valtalia.enews.activities.pageview";
    protected final static String TAG = AbstractPageViewActivity.class.getCanonicalName();

    /**
     * Its adapter is cast to HorizontalPageViewPagerAdapter when fit-to-width is toggled, so it
     * must hold that adapter type when that menu item can be used.
     */
    protected NonInterceptingViewPager pager;
    protected MenuItem mContentShareMenuItem;
    protected boolean mTopMenuControlsMenu = true;
    protected boolean mIsActionbarShowing = true;
    /**
     * Restored from the saved state in onCreate, defaulting to true when nothing was saved.
     */
    protected boolean mIsScrubberShowing = true;
    protected SlidingUpPanelLayout mSlidingNavigationView;
    protected ThumbnailNavigationBar thumbnailNavigationBarView;
    protected Issue issue;
    protected LayoutInflater layoutInflater;
    protected String issueId;
    protected String parentActivity;
    protected boolean mHasArticleList;
    protected MenuItem mAddBookmarkMenuItem;
    protected MenuItem mNavigationHistoryBackButton;
    /**
     * Its touch listener is swapped by enableActionBarGestures and disableActionBarGestures
     * depending on whether the action bar is hidden.
     */
    protected View actionBarGestureView;
    /**
     * Must be set before setup runs when the single-row scrubber is enabled, because the sliding
     * panel is looked up inside it.
     */
    protected ViewGroup pageViewWrapper;
    /**
     * Becomes true once script.js is found to contain "isFitToWidth"; the check never sets it back
     * to false.
     */
    protected boolean hasFitToWidthScript = false;
    /**
     * Recorded by showFitToWidthMenu so a menu built later still shows the fit-to-width item.
     */
    protected boolean hasPdf = false;
    private ThumbnailPageViewController mThumbnailPageViewController;
    private MenuItem mToggleFitToWidthMenuItem;
    /**
     * One-shot flag set by showArticleView; the next onPause skips the landscape-to-portrait
     * conversion once, then clears it.
     */
    private boolean mSkipSetCurrentPage = false;
    private BroadcastReceiver mReceiver;
    /**
     * Random per instance; the broadcast receiver compares it with incoming tokens to decide
     * whether to finish.
     */
    private UUID mToken;
    /**
     * Created in onCreate; onDestroy drops every callback and message still queued on it.
     */
    private Handler mHandler;

    /**
     * Non-null only while the full-screen progress overlay is attached.
     */
    private FrameLayout fullScreenProgressContainer;
    /**
     * Orientation captured once in onCreate; a rotation recreates the activity, so it is not
     * updated afterwards.
     */
    private boolean isPortrait;

    /**
     * The token is made at construction so it already exists when onCreate broadcasts it.
     */
    public AbstractPageViewActivity() {
        super();
        mToken = UUID.randomUUID();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Announces this instance: page views that already registered their receiver see a
        // different token and finish. If the broadcast reaches this instance's own receiver, the
        // equal token leaves it running.
        Intent intent = new Intent(BROADCAST_ACTION_STRING);
        intent.putExtra("token", mToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        AnalyticsServiceManager.INSTANCE.initiate();
        // Any orientation other than portrait, including undefined, is treated as landscape.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Adding Listener for new page
        // downloaded
        Notifier.addPageDownloadedListener(this);
        // The history controller needs the orientation so it can store page indexes consistently
        // across rotations.
        IssueManager.getInstance().getNavigationHistoryController().setOrientation(isPortrait);
        mHasArticleList = determineIfHasArticleList();

        // Only the visibility flags are restored; the current page comes from the issue object
        // itself.
        if (savedInstanceState != null) {
            mIsActionbarShowing = savedInstanceState.getBoolean("mIsActionbarShowing", true);
            mIsScrubberShowing = savedInstanceState.getBoolean("mIsScrubberShowing", true);
        }
    }

    /**
     * Requires issueId to be set. It loads the issue, prepares the article manager for print
     * issues with the previously selected group and article, reports the page-view event and
     * either resets or reuses the navigation history.
     */
    protected void afterGettingExtraValues() {
        PageSharingManager.INSTANCE.initiate(issueId);
        this.issue = IssueManager.getInstance().get(issueId);

        try {
            if (!this.issue.isDigital()) {
                CCIArticleManager.INSTANCE.initWithIssue(issue,
                        CCIArticleManager.INSTANCE.getSelectedGroupPos(),
                        CCIArticleManager.INSTANCE.getSelectedArticleIndex());
            }
        } catch (NullPointerException e) {
            // Builds a diagnostic message. With a null issueId it is "IssueId is null in <TAG>";
            // with an id of "42" but no issue it is "Issue42 is null in <TAG>"; with a loaded
            // issue the NullPointerException came from elsewhere and the message names the
            // publication and date.
            String subject = this.issueId == null ? "IssueId" : "Issue";
            String message = subject + (this.issue == null ? (this.issueId == null ? "" : this.issueId) : this.issue.getPublicationName() + " Date : " + issue.getDate()) + " is null in " +
                    TAG;
            Log.e(TAG, subject + " is null", e);
            AnalyticsService.INSTANCE.onCustomEventFromCCISdk("0",message,e);
            // Rethrown after being reported, so the activity still fails instead of running
            // without an issue.
            throw e;
        }

        reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView);

        // The history belongs to one issue: opening another issue resets it with the current
        // history setting, while reopening the same issue only reinitializes it and keeps its
        // entries.
        if (!this.issueId.equals(IssueManager.getInstance().getNavigationHistoryController().getNavigationHistoryIssueId())) {
            boolean enableNavigationHistory = CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isNavigationHistoryEnabled();
            IssueManager.getInstance().getNavigationHistoryController().reset(this.issueId, enableNavigationHistory);
        } else {
            IssueManager.getInstance().getNavigationHistoryController().init();
        }
    }

    /**
     * Determine whether the issue has an article list to show
     */
    private boolean determineIfHasArticleList() {
        // True only when the issue has articles and either the article index is enabled on a
        // non-tablet screen, or the issue is a print issue. For example, a digital issue with
        // articles and the index enabled gives false in tablet screen mode and true otherwise.
        if (issue.getArticles().size() > 0) {
            if (issue.enabledArticleIndex() && !Device.tabletScreenMode(this)) {
                return true;
            }

            if (!issue.isDigital()) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Create menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // The menu is inflated on every call, so the cached MenuItem fields always point at the
        // current menu.
        inflater.inflate(R.menu.n_pageview, menu);

        mAddBookmarkMenuItem = menu.findItem(R.id.addBookmark);
        MenuItem cropItem = menu.findItem(R.id.cropPageImage);
        cropItem.setVisible(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isEnableCrop());
        mAddBookmarkMenuItem.setVisible(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isBookmarkEnabled());
        mNavigationHistoryBackButton = menu.findItem(R.id.backButton);
        // The back button is visible only while history exists; onResume and backButtonSelected
        // refresh it later.
        mNavigationHistoryBackButton.setVisible(IssueManager.getInstance().getNavigationHistoryController().hasHistory());

        mContentShareMenuItem = menu.findItem(R.id.contentShare);
        mContentShareMenuItem.setVisible(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isContentShareEnabled());

        mToggleFitToWidthMenuItem = menu.findItem(R.id.toggleFitToWidthMenu);
        // The item shows when the page script supports fit-to-width or a PDF was reported. Its
        // title names the mode it would switch to: with fit-to-width on, it reads "fit to height".
        if (issueHasJSMethodForFitToWidth() || hasPdf) {
            mToggleFitToWidthMenuItem.setVisible(true);
            if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPageFitToWidth()) {
                mToggleFitToWidthMenuItem.setTitle(getResources().getString(R.string.fit_to_height));
                mToggleFitToWidthMenuItem.setIcon(R.drawable.menu_fit_to_height);

            } else {
                mToggleFitToWidthMenuItem.setTitle(getResources().getString(R.string.fit_to_width));
                mToggleFitToWidthMenuItem.setIcon(R.drawable.menu_fit_to_width);
            }
        } else {
            mToggleFitToWidthMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * Reads script.js on each call and looks for the plain substring "isFitToWidth". A missing,
     * unreadable or empty file leaves the earlier result unchanged.
     */
    private boolean issueHasJSMethodForFitToWidth() {
        File jsFile = issue.getFile("script.js");
        if (jsFile != null && jsFile.exists()) {
            String jsString = FileBatchIO.readText(jsFile);
            if (jsString != null && !jsString.isEmpty()) {
                hasFitToWidthScript = jsString.contains("isFitToWidth");
            }
        }

        return hasFitToWidthScript;
    }

    /**
     * Stores the PDF flag for later menu builds. If the menu already exists, its visibility now
     * follows hasPdf alone, replacing the script check made in onCreateOptionsMenu.
     */
    public void showFitToWidthMenu(boolean hasPdf) {
        this.hasPdf = hasPdf;
        if (mToggleFitToWidthMenuItem != null) mToggleFitToWidthMenuItem.setVisible(hasPdf);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so nothing posted on this
        // handler runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // The controller is only created when the single-row scrubber is enabled, so it is only
        // torn down under the same setting.
        if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isSingleRowOverviewScrubberEnabled()) {
            if (this.mThumbnailPageViewController != null) {
                this.mThumbnailPageViewController.destroy();
                this.mThumbnailPageViewController = null;
            }
        }

        // mReceiver stays null if setup never ran, so unregistering is guarded.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }

        Notifier.removeFileDownloadListener(this);
        Notifier.removePageDownloadedListener(this);
    }

    /**
     * Subclass hook called from setup after the receiver is registered and after the sliding
     * panel, if any, is built, but before the thumbnail bar is attached.
     */
    protected abstract void furtherSetup();

    /**
     * Order matters: the action bar and title come first, then the sliding panel, which fetches
     * the thumbnail bar, then the token receiver, the subclass setup, and finally attaching the
     * bar to the panel.
     */
    protected void setup() {
        prepareActionBar();
        String customPageViewTitle = CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getCustomPageViewTitle();
        // A custom title made only of whitespace counts as absent, so the publication name is
        // used.
        setTitle(customPageViewTitle == null || customPageViewTitle.trim().isEmpty() ? issue.getPublicationName() : customPageViewTitle);
        if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isSingleRowOverviewScrubberEnabled()) {
            setupSlidingThumbnailNavigationView();
        }
        // Every new page view broadcasts its token on creation; any other page view
        // receiving a different token finishes itself, as it is no longer needed.

        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_STRING);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("token") && !mToken.equals(intent.getSerializableExtra("token"))) {
                    Log.d(TAG, "clearing the pageview activity from stack.....");
                    AbstractPageViewActivity.this.finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        furtherSetup();
        // The bar is attached only if getThumbnailNavigationBar returned one and the scrubber
        // setting is on.
        if (this.thumbnailNavigationBarView != null && CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isSingleRowOverviewScrubberEnabled()) {
            addThumbnailNavigationBarToLayout();
        }
    }

    /**
     * Looks up the sliding panel inside pageViewWrapper, creates the thumbnail controller for the
     * issue and wires panel events to the thumbnail bar and the action bar.
     */
    private void setupSlidingThumbnailNavigationView() {
        mSlidingNavigationView = pageViewWrapper.findViewById(R.id.sliding_layout);
        if (!this.issue.isDigital()) {
            // For print issues the panel gets a top padding of the section tab height plus 4
            // pixels.
            mSlidingNavigationView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.n_article_section_tab_height) + 4, 0, 0);
        }
        mSlidingNavigationView.setEnableDragViewTouchEvents(true);
        // Only the application context is handed over, held weakly, so the controller does not
        // keep this activity alive.
        this.mThumbnailPageViewController = new ThumbnailPageViewController(this.issue, new WeakReference<Context>(getApplicationContext()), mSlidingNavigationView);
        mSlidingNavigationView.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Offsets at or below the anchor point are not forwarded. For example, with an
                // anchor of 0.3 an offset of 0.5 reaches the bar and 0.2 does not.
                if (slideOffset > mSlidingNavigationView.getAnchorPoint()) {
                    thumbnailNavigationBarView.navigationPanelScrolled(slideOffset);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.d(TAG, "onPanelCollapsed");
                // On collapse the bar is reset to the anchor position and the action bar is hidden
                // along with the panel.
                thumbnailNavigationBarView.navigationPanelScrolled(mSlidingNavigationView.getAnchorPoint());
                hideActionBar();
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.d(TAG, "onPanelExpanded");
                Button slidingButtonImage = panel.findViewById(R.id.slider_button_image);
                // An expanded panel shows a down arrow; onPanelAnchored switches it back to an up
                // arrow.
                slidingButtonImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_down));
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.d(TAG, "onPanelAnchored");
                thumbnailNavigationBarView.navigationPanelScrolled(mSlidingNavigationView.getAnchorPoint());
                Button slidingButtonImage = panel.findViewById(R.id.slider_button_image);
                slidingButtonImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_up));
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG, "onPanelHidden");
            }
        });
        // The panel starts collapsed; showThumbnailNavigationView anchors it later.
        mSlidingNavigationView.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // The bar comes from the subclass and is handed to the controller; the panel callbacks
        // above use this same field.
        thumbnailNavigationBarView = getThumbnailNavigationBar();
        this.mThumbnailPageViewController.setThumbnailNavigationView(thumbnailNavigationBarView);
    }

    /**
     * Installs the toolbar as the action bar, decides whether it starts hidden, and sets up the
     * home button without a title.
     */
    private void prepareActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // hide the top bar unless it is shown at opening and, for digital issues,
        // is always visible
        if (!CCISettingsManager.INSTANCE.getCCIEmbedKitIssueSettings(this, issue).isShowTopMenuAtOpening()) {
            getSupportActionBar().hide();
        } else if (!(issue.isTopBarAlwaysVisible() || !issue.isDigital())) {
            getSupportActionBar().hide();
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isShowCustomHomeButton()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_icon_with_tint);
        }
        // The title set in setup is not shown inside the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public void onPause() {
        super.onPause();

        // In landscape a print issue's current page is stored as a portrait index, so the saved
        // position does not depend on orientation; onResume converts it back.
        if (!issue.isDigital() && !isPortrait()) {
            // Save the portrait current page index temporarily
            if (!this.mSkipSetCurrentPage) {
                int index = issue.getCurrentPage().getIndex();
                int portraitIndex = PageViewIndexCalculationUtil.portraitPageIndexForLandscapePageIndex(issue, index);
                issue.setCurrentPage(portraitIndex);
            }
        }

        this.mSkipSetCurrentPage = false;

        // The history controller records the current index, which after the conversion above is a
        // portrait index unless the conversion was skipped.
        IssueManager.getInstance().getNavigationHistoryController().setCurrentPageIndex(issue.getCurrentPage().getIndex());
    }

    @Override
    protected void onResume() {
        super.onResume();

        NavigationHistoryController navigationHistoryController = IssueManager.getInstance().getNavigationHistoryController();
        navigationHistoryController.setOrientation(isPortrait);
        // The history is brought up to date with the orientation set just before.
        navigationHistoryController.updateNavigationHistoryIfNedded();
        // Reverses the conversion from onPause: the stored portrait index becomes the landscape
        // index the pager uses.
        if (!issue.isDigital() && !isPortrait()) {
            int index = issue.getCurrentPage().getIndex();
            int landscapeIndex = PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(issue, index);
            issue.setCurrentPage(landscapeIndex);
        }

        if (mNavigationHistoryBackButton != null) {
            mNavigationHistoryBackButton.setVisible(navigationHistoryController.hasHistory());
        }

        // Moves the pager to the current page, which may have changed while the activity was
        // paused.
        updatePager(issue.getCurrentPage().getIndex());
        // make the window touchable again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Re-enables the sliding panel; it is null when the single-row scrubber is disabled.
        if (mSlidingNavigationView != null) {
            mSlidingNavigationView.setEnabled(true);
        }
    }

    @OptionsItem(R.id.showArticleView)
    protected void showArticleViewSelected() {
        // Menu entry: opens the article view without skipping the page conversion and without the
        // smart layout.
        showArticleView(false, false);
    }

    @OptionsItem(R.id.addBookmark)
    protected void addBookmarkSelected() {
        generateBookmark();
        reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, CCIEventActionEnum.CCIEventActionEmbedKitArticleBookmarkButtonClick);
    }

    /**
     * Flips the stored fit-to-width setting and tells the adapter. The menu title is switched by
     * comparing its current text, not by reading the new setting.
     */
    @OptionsItem(R.id.toggleFitToWidthMenu)
    protected void toggleFitToWidthMenuSelected() {
        CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().setPageFitToWidth(!CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPageFitToWidth());
        HorizontalPageViewPagerAdapter adapter = (HorizontalPageViewPagerAdapter) pager.getAdapter();
        adapter.toggleFitToWidth();
        if (mToggleFitToWidthMenuItem != null) {
            if (mToggleFitToWidthMenuItem.getTitle().equals(getString(R.string.fit_to_height))) {
                mToggleFitToWidthMenuItem.setIcon(R.drawable.menu_fit_to_width);
                mToggleFitToWidthMenuItem.setTitle(getString(R.string.fit_to_width));

            } else {
                mToggleFitToWidthMenuItem.setIcon(R.drawable.menu_fit_to_height);
                mToggleFitToWidthMenuItem.setTitle(getString(R.string.fit_to_height));
            }
        }
    }

    @OptionsItem(R.id.cropPageImage)
    protected void cropPageImageSelected() {
        // The overlay blocks touches while the page image URI is prepared on an IO thread; the
        // result is handled on the main thread.
        showProgressBar(true);
        Log.d(TAG, "cropPageImageSelected: ");
        final Intent intent = new Intent();
        intent.setClass(getContext(), CropActivity.class);
        intent.setAction("com.valtalia.enews.cropper.action.VIEW");
        Observable.fromCallable(() -> populatePageImageUri())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        showProgressBar(false);
                        // Only a non-null URI starts CropActivity, with the URI and the issue id
                        // as extras.
                        if (s != null) {
                            intent.putExtra(CropActivity.Companion.getCROPPED_IMAGE_URI_KEY(), s);
                            intent.putExtra(CropActivity.Companion.getISSUE_ID_KEY(), issueId);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgressBar(false);
                    }

                    @Override
                    public void onComplete() {
                        // Hiding again after onNext does nothing, because the overlay field is
                        // already null.
                        showProgressBar(false);
                    }
                });
    }

    /**
     * Showing builds a dimmed full-screen container with a 200x200 pixel centered spinner inside
     * pageview_wrapper. Hiding detaches it and clears the field, and does nothing when no overlay
     * is shown.
     */
    public void showProgressBar(boolean show) {
        if (show) {
            fullScreenProgressContainer = new FrameLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullScreenProgressContainer.setBackgroundColor(getResources()
                    .getColor(R.color.transparent_black_percent_50));
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
            FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(200, 200);
            progressBarLayoutParams.gravity = Gravity.CENTER;
            ViewGroup parentLayout = (ViewGroup) findViewById(R.id.pageview_wrapper);
            fullScreenProgressContainer.addView(progressBar, progressBarLayoutParams);
            fullScreenProgressContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes every touch so the page underneath cannot be used while the overlay
                    // is up.
                    return true;
                }
            });
            parentLayout.addView(fullScreenProgressContainer, layoutParams);
        } else if (fullScreenProgressContainer != null) {
            fullScreenProgressContainer.setVisibility(View.GONE);
            ((ViewGroup) fullScreenProgressContainer.getParent()).removeView(fullScreenProgressContainer);
            fullScreenProgressContainer = null;
        }

    }

    /**
     * Runs on an IO thread; the string it returns is passed to CropActivity as the cropped-image
     * URI.
     */
    protected abstract String populatePageImageUri();

    @OptionsItem(R.id.contentShare)
    protected void contentShareSelected() {
        Log.d(TAG, "content share selected");
        // Runs on the thread pool executor instead of AsyncTask's default serial executor.
        new ScaleImageContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OptionsItem(R.id.toggleThumbnails)
    protected void toggleThumbnailsSelected() {
        // Any state other than collapsed (anchored, expanded or hidden) counts as open and is
        // collapsed; both calls act only on digital issues.
        if (mSlidingNavigationView.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            hideThumbnailNavigationView();
        } else {
            showThumbnailNavigationView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a parent activity every item reaching this method triggers back navigation. With
        // one, only the home button starts an intent whose action is the parent's name, limited to
        // this app's package and reusing an existing instance. It always returns true.
        if (this.parentActivity == null || this.parentActivity.isEmpty()) {
            onBackPressed();
        } else {
            if (item.getItemId() == android.R.id.home) {
                Intent upIntent = new Intent();
                upIntent.setAction(this.parentActivity);
                upIntent.setPackage(this.getApplicationContext().getPackageName());
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(upIntent);
            }
        }
        return true;
    }

    @OptionsItem(R.id.backButton)
    protected void backButtonSelected() {
        NavigationHistoryController navigationHistoryController = IssueManager.getInstance().getNavigationHistoryController();
        // Takes the most recent history index, which is treated as a portrait index and converted
        // for landscape print issues, then refreshes the button's visibility.
        if (navigationHistoryController.hasHistory()) {
            int index = navigationHistoryController.getLastHistory();
            updatePagerWithIndex(index);
        }
        mNavigationHistoryBackButton.setVisible(navigationHistoryController.hasHistory());

    }

    protected ThumbnailPageViewController getThumbnailPageViewController() {
        return mThumbnailPageViewController;
    }

    protected void showThumbnailNavigationView() {
        // Thumbnail panel show and hide act only on digital issues and only when the panel is not
        // already in the target state.
        if (issue.isDigital() && mSlidingNavigationView.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED) {
            mSlidingNavigationView.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
    }

    protected void hideThumbnailNavigationView() {
        if (issue.isDigital() && mSlidingNavigationView.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mSlidingNavigationView.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Both bar helpers do nothing until the issue is loaded.
     */
    protected void showScrubberAndMenubar() {
        if (issue != null) {
            showThumbnailNavigationView();
            showActionBar();
        }
    }

    protected void hideScrubberAndMenubar() {
        if (issue != null) {
            hideThumbnailNavigationView();
            hideActionBar();
        }
    }

    /**
     * Uses the action bar's visibility as the state of the whole pair; with no action bar it
     * always tries to show.
     */
    protected void toggleScrubberAndMenubar() {
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            hideScrubberAndMenubar();
        } else {
            showScrubberAndMenubar();
        }
    }

    /**
     * After hiding, touches on the gesture view bring the bars back.
     */
    protected void hideActionBar() {
        if (issue != null && getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
            enableActionBarGestures();
        }
    }

    /**
     * Any touch event on the gesture view shows the scrubber and the menu bar and is consumed; on
     * ACTION_UP performClick is also called so accessibility click handling still fires.
     */
    public void enableActionBarGestures() {
        if (actionBarGestureView != null) {
            actionBarGestureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.performClick();
                    }
                    showScrubberAndMenubar();
                    return true;
                }
            });
        }
    }

    /**
     * Returning false lets touches pass through the gesture view to whatever lies beneath it.
     */
    private void disableActionBarGestures() {
        if (actionBarGestureView != null) {
            actionBarGestureView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.performClick();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Gestures are disabled first, so the gesture view stops consuming touches while the bar is
     * visible.
     */
    protected void showActionBar() {
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            disableActionBarGestures();
            getSupportActionBar().show();
        }
    }

    /**
     * Print issues open the new article page screen when the isSmart resource and smartLayout are
     * both true, and the new article view otherwise; digital issues open ArticleViewActivity_.
     * Every choice uses clear-top and single-top flags, and skipSetCurrentPage affects only the
     * next onPause.
     */
    public void showArticleView(boolean skipSetCurrentPage, boolean smartLayout) {
        this.mSkipSetCurrentPage = skipSetCurrentPage;
        if (!this.issue.isDigital()) {
            if (getResources().getBoolean(R.bool.isSmart) && smartLayout) {
                NewArticlePageActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).issueId(this.issue.getId()).parentActivity(this.parentActivity).start();
            } else {
                NewArticleViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).issueId(this.issue.getId()).parentActivity(this.parentActivity).start();
            }
        } else {
            ArticleViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).issueId(this.issue.getId()).parentActivity(this.parentActivity).start();
        }
    }

    /**
     * Reflects the orientation at creation time, which the index conversions and
     * isSinglePageViewMode rely on.
     */
    public boolean isPortrait() {
        return this.isPortrait;
    }

    public boolean isLandscape() {
        return !this.isPortrait;
    }

    @Override
    public void pageDownloaded(String issueId, final int pageIndex) {
        // Download notifications may come from any thread, so the work is passed to the UI thread.
        reloadPage(issueId, pageIndex);
    }

    private void reloadPage(String issueId, final int pageIndex) {
        // Notifications for other issues are ignored; isFinishing is checked only when the posted
        // work runs, since the activity may have started finishing after the post.
        if (issueId.equals(issue.getId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        reloadPage(pageIndex);
                    }
                }
            });
        }
    }

    /**
     * Called with a page index for this issue; from pageDownloaded it always runs on the UI
     * thread.
     */
    protected abstract void reloadPage(int pageIndex);

    /**
     * Maps a downloaded file name to the first page whose thumbnail has that name and reloads that
     * page. For example, if page 5's thumbnail name matches, reloadPage(5) runs; a name that
     * matches no thumbnail reloads nothing.
     */
    @Override
    public void fileDownloaded(String issueId, String fileName) {
        if (!issueId.equals(issue.getId())) {
            return;
        }

        int position = -1;

        for (Page page : issue.getPages()) {
            if (fileName.equals(page.getThumbnail())) {
                position = page.getIndex();
                break;
            }
        }

        if (position != -1) {
            if (!isFinishing()) {
                reloadPage(position);
            }
        }

        // Once the whole issue is downloaded, no more file notifications are needed, so the
        // listener removes itself.
        if (this.issue.getDataState().getDownloadState() == IssueDownloadState.DOWNLOADED) {
            Notifier.removeFileDownloadListener(this);
        }
    }

    protected abstract void reportEvent(CCIEventContextEnum context, CCIEventActionEnum action);

    protected abstract void reportEvent(Issue issue, CCIEventContextEnum context, CCIEventActionEnum action);

    /**
     * Records the current page in the history before jumping, then reports the page view.
     */
    @Override
    public void onThumbnailClicked(int position) {
        updatePageNavigationHistoryItem();
        updatePagerWithIndex(position);
        notifyAnalyticsServiceForPageView();
    }

    /**
     * Thumbnail and history positions are portrait indexes; in landscape, print issues convert
     * them to the pager's landscape index first.
     */
    private void updatePagerWithIndex(int position) {
        if (!issue.isDigital() && !isPortrait) {
            position = PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(issue, position);
        }
        updatePager(position);
    }

    @Override
    public void onThumbnailImageSet() {

    }

    /**
     * Called once from setupSlidingThumbnailNavigationView; the result must also be a View,
     * because it is cast to one when added to the panel.
     */
    protected abstract ThumbnailNavigationBar getThumbnailNavigationBar();

    public void slidingButtonClicked() {
        if (mSlidingNavigationView != null) {
            SlidingUpPanelLayout.PanelState state = mSlidingNavigationView.getPanelState();
            Log.d(TAG, "sliding button state:" + state.name());
            // Toggles only between anchored and expanded; a collapsed or hidden panel is left
            // unchanged.
            if (state == SlidingUpPanelLayout.PanelState.ANCHORED) {
                mSlidingNavigationView.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
                mSlidingNavigationView.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        }
    }

    public void goToPage(String pageId) {
        // Linear search through every page of every span; the first page with a matching id is
        // opened, and an unknown id does nothing.
        for (int i = 0; i < issue.getSpans().size(); i++) {
            PageSpan span = issue.getSpans().get(i);

            for (int k = 0; k < span.size(); k++) {
                final Page page = span.getPage(k);
                if (pageId.equals(page.getId())) {
                    doJump(page);
                    return;
                }
            }
        }
    }

    public void doJump(final Page page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and updates the history before moving the pager, so the
                // page being left becomes the entry the back button returns to.
                IssueManager.getInstance().getNavigationHistoryController().updateNavigationHistory();
                updatePager(page.getIndex());
            }
        });
    }

    private void addThumbnailNavigationBarToLayout() {
        LinearLayout container = mSlidingNavigationView.findViewById(R.id.sliding_content);
        // The bar is cast to View, so a bar that is not a View fails here.
        container.addView((View) this.thumbnailNavigationBarView);
    }

    protected void removeRunnableCallback(KillableRunable runnable, ViewGroup viewToRemoveCallback) {
        // Marks the runnable as killed before removing the posts still pending on the view.
        runnable.setIsKilled(true);
        viewToRemoveCallback.removeCallbacks(runnable);
    }

    /**
     * Builds the share URIs in the background and opens the system chooser with them on the main
     * thread.
     */
    private class ScaleImageContentTask extends AsyncTask<Void, Void, ArrayList<Uri>> {
        @Override
        protected ArrayList<Uri> doInBackground(Void... params) {
            return AbstractPageViewActivity.this.populateImageUrls();
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> uris) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            if (!uris.isEmpty()) {
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, issue.getPublicationName());
            // The share_text format receives the publication date first, then the publication
            // name.
            final String shareText = String.format(AbstractPageViewActivity.this.getString(R.string.share_text), issue.getPublicationDate(), issue.getPublicationName());
            final String finalShareText = shareText + "\n" + CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getShareContentCustomLink();
            shareIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, AbstractPageViewActivity.this.getString(R.string.share)));
        }
    }

    private ArrayList<Uri> populateImageUrls() {
        Log.d(TAG, "creating scaled image task started....");
        ArrayList<Uri> tempImages = new ArrayList<>();
        for (int selectedPageIndex : PageSharingManager.INSTANCE.getSelectedPageIndexes()) {
            // Each selected index must be a valid position in the issue's pages. Pages without a
            // temporary image are left out. The file goes out through the app's FileProvider.
            Page page = issue.getPages().get(selectedPageIndex);
            Uri tempImageUri = PageSharingManager.INSTANCE.getTempImageUri(issue, page);
            if (tempImageUri != null) {
                // The URI is built with the authority "<package name>.provider", which has to
                // match a FileProvider declared for the app.
                tempImages.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(tempImageUri.getPath())));
            }
        }
        return tempImages;
    }

    @Override
    public boolean needToInterceptTouchEvents(MotionEvent event) {
        // This page view never asks to intercept touch events.
        return false;
    }

    @OptionsItem(R.id.openArchive)
    protected void openArchiveSelected() {
    }

    /**
     * Portrait shows one page at a time; landscape reports false.
     */
    @Override
    public boolean isSinglePageViewMode() {
        return isPortrait;
    }

    @Override
    public Context getContext() {
        // The activity itself is the context handed to the panel listeners and the crop intent.
        return this;
    }
}
