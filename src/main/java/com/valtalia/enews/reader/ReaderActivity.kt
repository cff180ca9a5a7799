/*
 * Hosts the reader screen for one issue. It reads the issue id, parent activity and view mode from
 * the launching intent, loads the Issue, and only then inflates a layout chosen by whether the
 * issue is digital. Setup then builds the toolbar, a thumbnail scrubber (a sliding panel for
 * digital issues, or a bar attached above the bottom navigation for replica issues) and a
 * navigation graph whose start destination depends on the view mode and on whether articles are
 * available. Fullscreen page-view state lives in pageViewHasShownInFullScreen, which the toggle
 * button, back handling and the accessibility listener all read. Thumbnail clicks and page jumps
 * reach the pager through the first child fragment of the last fragment in supportFragmentManager,
 * and bookmark clicks open, resume or download the bookmarked issue through IssueManager and
 * IssueViewManager.
 */
package com.valtalia.enews.reader

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController

import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.view.OnBookmarkListener
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_
import com.valtalia.enews.activities.pageview.PageViewIndexCalculationUtil
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel.SlidingUpPanelLayout
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.DigitalThumbnailNavigationBarView
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.replica.ReplicaThumbnailNavigationBarView
import com.valtalia.enews.authentication.AccessControllerActivity
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.EventIssueInformation
import com.valtalia.enews.events.EventPageInformation
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.exception.ContentNotFoundException
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.interstitial.InterstitialService
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.model.Page
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.AccessibilityUtil
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.applyEdgeToEdge
import com.valtalia.enews.util.SystemInformationUtil
import com.valtalia.enews.util.logger.TimberUtils
import com.valtalia.lib.enews.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.lang.ref.WeakReference

import timber.log.Timber

/**
 * Reader activity that also serves as the reader view, a closeable UI, the thumbnail container and
 * the bookmark listener. Most members read the lateinit issue, so they assume onCreate got a true
 * result from prepareData before any view work runs.
 */
open class ReaderActivity : AccessControllerActivity(),
    IReaderView, ICloseableUI, ThumbnailViewContainer,
    OnBookmarkListener {

    /**
     * Log tag used by the panel listener callbacks and by openBookmarkContent.
     */
    val TAG: String = ReaderActivity::class.simpleName!!
    /**
     * prepareData reads this even when the extra was absent, so the launching intent is expected
     * to carry ISSUE_ID_EXTRA. It is also passed as a navigation argument to every reader
     * destination.
     */
    lateinit var issueId: String
    /**
     * Manager and listener are kept as fields so onDestroy can remove exactly the listener
     * instance that setupForAccessibility added, then clear both.
     */
    private var accessibilityManager: AccessibilityManager? = null
    private var accessibilityStateChangeListener: AccessibilityManager.AccessibilityStateChangeListener? =
        null
    /**
     * Scrubber controller created by whichever thumbnail setup runs. Many methods treat null as
     * "no scrubber", and onDestroy nulls it.
     */
    var mThumbnailPageViewController: ThumbnailPageViewController? = null
    var thumbnailNavigationBarView: ThumbnailNavigationBar? = null
    /**
     * Assigned only in setupSlidingThumbnailNavigationView, which runs for digital issues.
     * toggleScrubber reads it only in its digital branch, and setupThumbnailNavigationView checks
     * isInitialized before using it.
     */
    lateinit var mSlidingNavigationView: SlidingUpPanelLayout
    lateinit var navView: BottomNavigationView
    lateinit var issue: Issue
    /**
     * Optional view mode from the intent. setupNavigations checks isInitialized before reading it,
     * and an uninitialized value is treated like "PAGE".
     */
    lateinit var readerViewMode: String
    /**
     * Put into the navigation arguments and the article intent without an initialization check, so
     * the intent is expected to carry PARENT_ACTIVITY_EXTRA.
     */
    lateinit var parentActivity: String
    /**
     * Only showPageViewInFullScreen sets this to true and only showPageViewInNormal sets it to
     * false. The toggle click, back press and accessibility listener branch on it.
     */
    private var pageViewHasShownInFullScreen: Boolean = false
    /**
     * Looked up in prepareData. While it is null, the issue keeps its existing interstitial string
     * and page spans.
     */
    var interstitialService: InterstitialService? = null
    /**
     * The receiver holds the activity only through a WeakReference. It is registered in onCreate
     * on the success path and unregistered in onDestroy.
     */
    private val finishReceiver: ICloseableUI.FinishBroadcastReceiver =
        ICloseableUI.FinishBroadcastReceiver(WeakReference(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window lays out behind the system bars.
        // applyEdgeToEdge later supplies the inset handling for the wrapper and the bottom
        // navigation.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because the layout choice and all later setup read
        // issue.
        val preparedData = prepareData()
        if (preparedData) {
            registerFinishReceiver(finishReceiver, this)
            setupForAccessibility()
            // Digital issues use reader_view and all others use new_reader_view. Both layouts must
            // contain readerview_wrapper and reader_bottom_navigation, because the next call looks
            // them up without null checks.
            setContentView(if (issue.isDigital()) R.layout.reader_view else R.layout.new_reader_view)
            applyEdgeToEdge(
                window,
                findViewById<View>(R.id.readerview_wrapper).rootView,
                findViewById(R.id.reader_bottom_navigation),
                resources
            )

            // Runs after the content view exists, because it finds the toolbar, navigation host
            // and toggle button by id.
            setupViews()
        } else {
            // Failure path: the issue could not be loaded, so the user gets a short toast and the
            // activity finishes without inflating any views.
            Toast.makeText(
                applicationContext,
                R.string.error_opening_issue,
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * Watches accessibility state. When accessibility turns on while the page view is fullscreen,
     * the toggle button is shown again with false as the second argument. This ensures the button
     * is present when a user switches accessibility on mid-session.
     */
    private fun setupForAccessibility() {
        accessibilityManager =
            getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityStateChangeListener =
            AccessibilityManager.AccessibilityStateChangeListener { enabled ->
                findViewById<View>(R.id.full_screen_toggle_button)?.let {
                    if (it is FullScreenToggleButton) {
                        if (enabled && pageViewHasShownInFullScreen) {
                            it.setVisibilityWithAutoDisappearance(View.VISIBLE, false)
                        }
                    }
                }
            }
        // The non-null assertion holds because the listener was assigned just above.
        accessibilityManager?.addAccessibilityStateChangeListener(accessibilityStateChangeListener!!)
    }

    /**
     * Runs after setupViews, so these settings-driven flags replace the unconditional true values
     * set there.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(CCISettingsManager.getCCIEmbedKitSettings().isShowBackButtonInReader())
            setDisplayHomeAsUpEnabled(CCISettingsManager.getCCIEmbedKitSettings().isShowBackButtonInReader())
            setDisplayShowTitleEnabled(CCISettingsManager.getCCIEmbedKitSettings().isShouldShowTitleInReader())
        }
        // With top-menu navigation enabled, the bookmark item follows its setting. The articles
        // item also needs the issue to have at least one article. The current destination id is
        // then passed to MenuHelper.disableMenu, which is skipped when there is no back stack
        // entry.
        if (CCISettingsManager.getCCIEmbedKitSettings().isEnableReaderNavigationInTopMenu()) {
            val toolbar: Toolbar = findViewById(R.id.reader_toolbar)
            toolbar.inflateMenu(R.menu.reader_bottom_navigation_menu)

            menu?.findItem(R.id.navigation_bookmark)?.isVisible =
                CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabledInReaderView()

            menu?.findItem(R.id.navigation_articles)?.isVisible =
                CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled() && !issue.getArticles().isNullOrEmpty()
            val navController = findNavController(R.id.reader_nav_host_fragment)
            navController.currentBackStackEntry?.destination?.id?.let {
                MenuHelper.disableMenu(
                    getContext()!!,
                    menu,
                    it
                )
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * setSupportActionBar must precede the supportActionBar non-null assertions below, which would
     * otherwise fail. The navigation menu is inflated into the toolbar only when top-menu
     * navigation is enabled.
     */
    fun setupViews() {
        val toolbar: Toolbar = findViewById(R.id.reader_toolbar)
        toolbar.setNavigationIcon(R.drawable.home_icon_with_tint)
        setSupportActionBar(toolbar)
        if (CCISettingsManager.getCCIEmbedKitSettings().isEnableReaderNavigationInTopMenu()) {
            toolbar.inflateMenu(R.menu.reader_bottom_navigation_menu)
        }
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        // Navigation is set up before the fullscreen toggler. setupNavigations decides whether the
        // toggle button starts visible.
        setupNavigations()

        setupPageViewFullScreenToggler()
    }

    /**
     * The click listener flips between modes based on the current flag. It then sets the content
     * description to announce the next action and reports analytics with the current page index.
     * For example, with the flag false it enters fullscreen, sets the description to the exit
     * string and reports "Full screen on".
     */
    private fun setupPageViewFullScreenToggler() {
        findViewById<View>(R.id.full_screen_toggle_button)?.let {
            it.setOnClickListener { view ->
                val viewContentDescription: Int
                val eventActionEnum: CCIEventActionEnum
                val screenMode: String

                if (pageViewHasShownInFullScreen) {
                    showPageViewInNormal(view)
                    viewContentDescription = R.string.accessibility_str_page_full_screen
                    eventActionEnum = CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick
                    screenMode = "Full screen off"
                } else {
                    showPageViewInFullScreen(view)
                    viewContentDescription = R.string.accessibility_str_page_full_screen_exit
                    eventActionEnum = CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick
                    screenMode = "Full screen on"
                }
                view.contentDescription = this.getString(viewContentDescription)
                AnalyticsHelper.reportEventWithPageInformation(
                    issue,
                    CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                    eventActionEnum,
                    this,
                    eventString = screenMode,
                    pageNumberOfEvent = issue.getCurrentPage().getIndex()
                )
            }
        }
    }

    /**
     * Restores the chrome hidden by showPageViewInFullScreen. The section tab follows its setting
     * rather than always showing. The toggle button is restyled only when it is passed in;
     * onBackPressed passes nothing and restyles the button itself.
     */
    open fun showPageViewInNormal(fullScreenViewController: View? = null) {
        supportActionBar?.let {
            it.show()
        }

        findViewById<View>(R.id.pageViewSectionTab)?.let {
            it.visibility =
                if (CCISettingsManager.getCCIEmbedKitSettings().isDisplayPageViewSectionBar()) View.VISIBLE else View.GONE
        }

        findViewById<View>(R.id.reader_bottom_navigation)?.let {
            it.visibility = View.VISIBLE
        }

        // Auto-disappear is switched off in normal mode, so the button stays on screen until the
        // next toggle.
        pageViewHasShownInFullScreen = false
        (fullScreenViewController as? FullScreenToggleButton)?.let {
            it.setAutoDisappearEnabled(false)
            it.setBackgroundResource(R.drawable.full_screen_open)
        }
    }

    /**
     * Auto-disappear is decided before anything is hidden. An open scrubber is slid down first, so
     * it does not stay above the fullscreen page.
     */
    open fun showPageViewInFullScreen(fullScreenViewController: View? = null) {
        val shouldAutoDisappear =
            getFullscreenToggleButtonAutoDisappear()
        mThumbnailPageViewController?.let {
            if (it.hasShown()) {
                it.slideDown(thumbnailNavigationBarView as? View)
            }
        }
        supportActionBar?.let {
            it.hide()
        }

        findViewById<View>(R.id.pageViewSectionTab)?.let {
            it.visibility = View.GONE
        }

        findViewById<View>(R.id.reader_bottom_navigation)?.let {
            it.visibility = View.GONE
        }

        pageViewHasShownInFullScreen = true
        (fullScreenViewController as? FullScreenToggleButton)?.let {
            it.setAutoDisappearEnabled(shouldAutoDisappear)
            it.setBackgroundResource(R.drawable.full_screen_close)
        }
    }

    /**
     * Auto-disappear applies only when accessibility is off and the embed-kit setting enables it.
     * A screen reader user therefore never loses the button.
     */
    private fun getFullscreenToggleButtonAutoDisappear(): Boolean {
        return !AccessibilityUtil.isAccessibilityEnabled(
            applicationContext
        ) && CCISettingsManager.getCCIEmbedKitSettings().isFullScreenButtonAutoDisappear()
    }

    /**
     * Digital issues get the sliding panel scrubber and all others get the bar attached to the
     * bottom navigation.
     */
    private fun setupNavigations() {
        if (issue.isDigital()) {
            setupSlidingThumbnailNavigationView()
        } else {
            setupThumbnailNavigationView()
        }

        navView = findViewById(R.id.reader_bottom_navigation)

        val navController = findNavController(R.id.reader_nav_host_fragment)

        // The top-level destinations from appBarConfiguration decide where the toolbar shows an Up
        // arrow instead of the home icon.
        val appBarConfiguration = appBarConfiguration()
        setupActionBarWithNavController(navController, appBarConfiguration)

        val navInflater = navController.navInflater

        val navGraph = navInflater.inflate(R.xml.mobile_navigation)
        // Pages is the start destination when the mode is missing, empty or "PAGE", articles are
        // disabled, or the issue has no articles. Otherwise Articles is the start destination and
        // the fullscreen toggle starts hidden. For example, mode "ARTICLE" with articles enabled
        // and five articles starts on Articles.
        if (!::readerViewMode.isInitialized || readerViewMode.length == 0 || readerViewMode == "PAGE" || (!CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled() || issue.getArticles().isEmpty())) {

            navGraph.setStartDestination(R.id.navigation_pages)
            val fullScreenToggleButton = findViewById<View>(R.id.full_screen_toggle_button)
            fullScreenToggleButton?.visibility = View.VISIBLE

        } else {
            navGraph.setStartDestination(R.id.navigation_articles)
            val fullScreenToggleButton = findViewById<View>(R.id.full_screen_toggle_button)
            fullScreenToggleButton?.visibility = View.GONE
        }
        // The same argument bundle goes to the start destination and is reused for every
        // bottom-navigation navigate call.
        val args = Bundle()
        args.putString(ISSUE_ID_EXTRA, issueId)
        args.putString(PARENT_ACTIVITY_EXTRA, parentActivity)
        navController.setGraph(navGraph, args)
        // The bottom bar appears only when its setting is on. Its item visibility follows the same
        // rules as the top menu in onCreateOptionsMenu.
        if (CCISettingsManager.getCCIEmbedKitSettings().isShowBottomNavigation()) {
            navView.visibility = View.VISIBLE
            navView.menu.findItem(R.id.navigation_articles).isVisible =
                CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled() && !issue.getArticles().isNullOrEmpty()
            navView.menu.findItem(R.id.navigation_bookmark).isVisible =
                CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabledInReaderView()

            // Each selection navigates single-top and pops back to that destination inclusively,
            // so repeated taps do not stack copies. Returning true keeps the tapped item selected.
            navView.setOnItemSelectedListener { item ->
                val navigationOptionsBuilder: NavOptions.Builder = NavOptions.Builder()
                navigationOptionsBuilder.setLaunchSingleTop(true)
                    .setPopUpTo(item.itemId, true)
                val navigationOptions: NavOptions = navigationOptionsBuilder.build()
                navController.navigate(item.itemId, args, navigationOptions)
                reportNavigationEvent(item.itemId)

                true
            }
            // On the pages destination the fullscreen toggle is shown. On any other destination an
            // open replica scrubber is slid down, and after 700 ms its elevation drops to -1,
            // undoing the raise applied in toggleScrubber. This listener is registered only when
            // the bottom bar is shown.
            navController.addOnDestinationChangedListener { _, destination, arguments ->

                if (destination.id == R.id.navigation_pages) {
                    findViewById<View>(R.id.full_screen_toggle_button)?.let {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    mThumbnailPageViewController?.let {
                        if (it.hasShown()) {
                            it.slideDown(thumbnailNavigationBarView as? View)
                            (thumbnailNavigationBarView as? View)?.apply {
                                postOnAnimationDelayed({
                                    elevation = -1f
                                }, 700)
                            }
                        }
                    }
                }
            }
        } else {
            navView.visibility = View.GONE
        }
    }

    /**
     * Replica scrubber setup. The controller gets the sliding layout only when one was
     * initialized, otherwise null. The bar is added invisible to readerview_wrapper and
     * constrained so its bottom meets the top of the bottom navigation.
     */
    private fun setupThumbnailNavigationView() {
        mThumbnailPageViewController =
            ThumbnailPageViewController(
                issue, WeakReference(applicationContext),
                if (this::mSlidingNavigationView.isInitialized){ this.mSlidingNavigationView} else {null}
            )

        thumbnailNavigationBarView =
            if (issue.isDigital()) DigitalThumbnailNavigationBarView(
                issue,
                this,
                mThumbnailPageViewController
            ) else
                ReplicaThumbnailNavigationBarView(
                    issue,
                    this,
                    mThumbnailPageViewController
                )

        (thumbnailNavigationBarView as View).id = View.generateViewId()
        (thumbnailNavigationBarView as View).layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // The controller and the bar are linked before the bar is attached. Slide calls later
        // receive the bar view directly.
        mThumbnailPageViewController?.setThumbnailNavigationView(thumbnailNavigationBarView as ThumbnailNavigationBar)
        val constraintLayout = findViewById<ConstraintLayout>(R.id.readerview_wrapper)
        constraintLayout.addView(thumbnailNavigationBarView as View)
        (thumbnailNavigationBarView as View).visibility = View.INVISIBLE
        // The set is cloned after addView, so it already includes the new bar. applyTo then writes
        // the bottom-to-top connection back into the layout.
        val set = ConstraintSet()
        set.clone(constraintLayout)
        val bottomNavigation = findViewById<View>(R.id.reader_bottom_navigation)
        set.connect(
            (thumbnailNavigationBarView as View).id,
            ConstraintSet.BOTTOM,
            bottomNavigation.id,
            ConstraintSet.TOP,
            0
        )
        set.applyTo(constraintLayout)
    }

    /**
     * Maps the tapped destination to an analytics action, and sends the raw item id as the event
     * value. Destinations without their own action, such as navigation_articles, fall back to the
     * generic bottom-menu click.
     */
    private fun reportNavigationEvent(itemId: Int) {
        val eventAction: CCIEventActionEnum = when (itemId) {
            R.id.navigation_pages -> CCIEventActionEnum.CCIEventActionEmbedKitShowAllPages
            R.id.navigation_overview -> CCIEventActionEnum.CCIEventActionEmbedKitShowOverview
            R.id.navigation_bookmark -> CCIEventActionEnum.CCIEventActionEmbedKitShowBookmarkList
            else -> CCIEventActionEnum.CCIEventActionEmbedKitBottomMenuClick
        }
        AnalyticsHelper.reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitReaderView, eventAction, SystemInformationUtil.getEnvironmentInformation(this), label = "Reader navigation", eventValue = itemId)
    }

    /**
     * Pages and Overview are always top-level. Bookmark is added when bookmarks are enabled, and
     * Articles is added when articles are enabled and the issue has any. For example, bookmarks on
     * with articles off gives {pages, overview, bookmark}. The fallback listener returns false
     * when Up cannot be handled.
     */
    private fun appBarConfiguration(): AppBarConfiguration {
        val appBarConfiguration =
            if (CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabledInReaderView()) {
                if (CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled() && !issue.getArticles()
                        .isNullOrEmpty()
                ) {

                    AppBarConfiguration(
                        setOf(
                            R.id.navigation_pages,
                            R.id.navigation_articles,
                            R.id.navigation_overview,
                            R.id.navigation_bookmark
                        ),
                        fallbackOnNavigateUpListener = { false  })
                } else {
                    AppBarConfiguration(
                        setOf(
                            R.id.navigation_pages, R.id.navigation_overview,
                            R.id.navigation_bookmark
                        ),
                        fallbackOnNavigateUpListener = { false })
                }
            } else {
                if (CCISettingsManager.getCCIEmbedKitSettings().isArticlesEnabled() && !issue.getArticles()
                        .isNullOrEmpty()
                ) {
                    AppBarConfiguration(
                        setOf(
                            R.id.navigation_pages, R.id.navigation_articles,
                            R.id.navigation_overview
                        ),
                        fallbackOnNavigateUpListener = { false })
                } else {
                    AppBarConfiguration(
                        setOf(
                            R.id.navigation_pages, R.id.navigation_overview
                        ),
                        fallbackOnNavigateUpListener = { false })
                }
            }
        return appBarConfiguration
    }

    /**
     * Digital scrubber setup on the sliding_layout panel. The panel's slide callbacks drive the
     * thumbnail bar, which is inserted into the panel's sliding_content LinearLayout.
     */
    private fun setupSlidingThumbnailNavigationView() {
        mSlidingNavigationView = findViewById(R.id.sliding_layout)

        // replica issues leave room for the section tab above the panel
        if (!issue.isDigital()) {
            // The top padding is the section tab height plus 4 px. For example, a 48 px tab gives
            // 52 px.
            mSlidingNavigationView.setPadding(
                0,
                resources.getDimensionPixelSize(R.dimen.n_article_section_tab_height) + 4, 0, 0
            )
        }


        // Enables touch events on the drag view.
        mSlidingNavigationView.setEnableDragViewTouchEvents(true)

        mThumbnailPageViewController =
            ThumbnailPageViewController(
                issue, WeakReference(applicationContext),
                mSlidingNavigationView
            )

        mSlidingNavigationView.setPanelSlideListener(object :
            SlidingUpPanelLayout.PanelSlideListener {
            // Slide offsets are forwarded only above the anchor point, so the bar reacts only
            // while the panel moves beyond its anchored position.
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                if (slideOffset > mSlidingNavigationView.anchorPoint) {
                    thumbnailNavigationBarView?.navigationPanelScrolled(slideOffset)
                }
            }

            override fun onPanelCollapsed(panel: View) {
                Log.d(TAG, "onPanelCollapsed")
                // Collapsing delegates to hideActionBar.
                hideActionBar()
            }

            // An expanded panel shows the down icon on the slider button, and an anchored one
            // shows the up icon. The anchored case also forwards the anchor point itself as the
            // offset.
            override fun onPanelExpanded(panel: View) {
                Log.d(TAG, "onPanelExpanded")
                (panel.findViewById(R.id.slider_button_image) as Button).background =
                    ContextCompat.getDrawable(this@ReaderActivity, R.drawable.ic_down)
            }

            override fun onPanelAnchored(panel: View) {
                Log.d(TAG, "onPanelAnchored")

                thumbnailNavigationBarView?.navigationPanelScrolled(
                    mSlidingNavigationView.anchorPoint
                )

                (panel.findViewById(R.id.slider_button_image) as Button).background =
                    ContextCompat.getDrawable(this@ReaderActivity, R.drawable.ic_up)
            }

            override fun onPanelHidden(panel: View) {
                Log.d(TAG, "onPanelHidden")
            }
        })
        // The panel starts collapsed. toggleScrubber later switches it between anchored and
        // collapsed.
        mSlidingNavigationView.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED

        thumbnailNavigationBarView = if (issue.isDigital()) {
            DigitalThumbnailNavigationBarView(
                issue,
                thumbnailContainer = this,
                mThumbnailPageViewController
            )
        } else {
            ReplicaThumbnailNavigationBarView(
                issue,
                this,
                mThumbnailPageViewController
            )
        }

        // The controller is linked to the bar before the bar is added into the panel's content.
        mThumbnailPageViewController?.setThumbnailNavigationView(thumbnailNavigationBarView)
        val slideScrubber: View = mSlidingNavigationView.findViewById(R.id.sliding_content)
        (slideScrubber as LinearLayout).addView(thumbnailNavigationBarView as View)
    }

    /**
     * retrieve Issue object and set attributes
     */
    fun prepareData(): Boolean {
        // Intent extras fill only the lateinit fields whose keys are present; missing extras leave
        // them uninitialized.
        val arguments = intent.extras

        arguments?.let {
            if (it.containsKey(ISSUE_ID_EXTRA)) {
                issueId = it.getString(ISSUE_ID_EXTRA)!!
            }
            if (it.containsKey(PARENT_ACTIVITY_EXTRA)) {
                parentActivity = it.getString(PARENT_ACTIVITY_EXTRA)!!
            }
            if (it.containsKey(READER_VIEW_MODE_EXTRA)) {
                readerViewMode = it.getString(READER_VIEW_MODE_EXTRA)!!
            }
        }
        interstitialService =
            ExternalLibServiceHandler.getLibServiceOfType(InterstitialService::class.java)
        // If IssueManager returns null, the non-null assertion throws and the handler logs the id
        // with the current issue count. issue then stays uninitialized and the method returns
        // false.
        try {
            issue = IssueManager.getInstance().get(issueId)!!
        } catch (nullPointerException: NullPointerException) {
            TimberUtils.logExceptionWithMessage(
                nullPointerException, "Got NullPointerException for issue : $issueId - " +
                        "Count : ${IssueManager.getInstance().getNumberOfCurrentIssues()}"
            )
        }
        var flagResults = false
        if (this::issue.isInitialized) {
            // When an interstitial service exists, its string is stored on the issue, or an empty
            // string if it returns null. The page spans are then rebuilt for the current
            // orientation.
            interstitialService?.let {
                issue.setInterstitialString(interstitialService?.getInterstitialString() ?: "")
                Timber.w(TimberUtils.processTimberLogMessage("ReaderActivity : Interstitial String : ${issue.getInterstitialString()}"))
                issue.resetPageSpansWithInterstitials(
                    resources.configuration.orientation
                )
            }
            flagResults = true
        }

        return flagResults
    }

    /**
     * Forwards to the bar, and does nothing when no bar exists.
     */
    fun selectThumbnail(horizontalIndex: Int) {
        thumbnailNavigationBarView?.selectThumbnail(horizontalIndex)
    }

    fun selectSubThumbnail(verticalIndex: Int) {

    }

    /**
     * Linear scan over every page of every span. The first page whose id matches is jumped to, and
     * an unknown id does nothing.
     */
    override fun gotoPage(pageId: String) {
        for (index in 0 until issue.getSpans().size) {
            val pageSpan = issue.getSpans()[index]
            for (pageIndex in 0 until pageSpan.size()) {
                val page = pageSpan.getPage(pageIndex)
                if (pageId == page.getId()) {
                    doJump(page)
                    return
                }
            }
        }
    }

    /**
     * Runs on the UI thread. It records a navigation history entry before moving the pager to the
     * page index. The pager is found as the first child fragment of the last top-level fragment,
     * and nothing moves unless that child is a PagesContainer.
     */
    override fun doJump(page: Page) {
        runOnUiThread {
            IssueManager.getInstance().getNavigationHistoryController()
                .updateNavigationHistory()
            val fragment = supportFragmentManager.fragments.last()
            var fragmentChild: Fragment? = null
            if (fragment != null) {
                fragmentChild = fragment.childFragmentManager.fragments.firstOrNull()
            }
            (fragmentChild as? PagesContainer)?.updatePager(page.getIndex())
        }
    }

    override fun hideActionBar() {

    }

    override fun tapOnNonClickableArea() {
        /**
         * if the full screen button has disappeared, make it visible again
         */
        findViewById<View>(R.id.full_screen_toggle_button)?.let {
            // Only a hidden button is reshown. The second argument is the current fullscreen flag,
            // whereas the accessibility listener and onBackPressed pass false.
            if (it.visibility != View.VISIBLE) {
                (it as FullScreenToggleButton).setVisibilityWithAutoDisappearance(
                    View.VISIBLE,
                    pageViewHasShownInFullScreen
                )
            }
        }
    }

    override fun hideScrubberAndMenubar() {

    }

    /**
     * Digital issues toggle the panel between anchored and collapsed, reporting an event only when
     * anchoring. Replica issues slide the bar down and lower it after 700 ms, or make it visible
     * and slide it up. When it slides up, its elevation is set one above the toggle button, for
     * example 6 becomes 7, so it draws over the button.
     */
    override fun toggleScrubber() {
        if (issue.isDigital()) {
            if (mSlidingNavigationView.panelState != SlidingUpPanelLayout.PanelState.ANCHORED) {
                mSlidingNavigationView.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
                AnalyticsHelper.reportEvent(
                    issue,
                    CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                    CCIEventActionEnum.CCIEventActionEmbedKitShowScrubber,
                    getContext()!!
                )
            } else {
                mSlidingNavigationView.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        } else {
            mThumbnailPageViewController?.let {
                if (it.hasShown()) {
                    it.slideDown(thumbnailNavigationBarView as? View)
                    (thumbnailNavigationBarView as? View)?.apply {
                        postOnAnimationDelayed({
                            elevation = -1f
                        }, 700)
                    }

                } else {
                    (thumbnailNavigationBarView as? View)?.visibility = View.VISIBLE
                    it.slideUp((thumbnailNavigationBarView as? View),
                        {
                            getFirstScrubberElementForAccesibilityFocus()
                        })
                    val fullScreenToggleButton = findViewById<View>(R.id.full_screen_toggle_button)
                    fullScreenToggleButton?.let {
                        (thumbnailNavigationBarView as? View)?.elevation =
                            (fullScreenToggleButton.elevation + 1)
                    }
                }
            }
        }
    }

    /**
     * Gives focus to the bar's current item and sends TYPE_VIEW_FOCUSED so accessibility services
     * move to it. It is passed to slideUp as the completion callback, and nothing happens when the
     * bar or the item is null.
     */
    private fun getFirstScrubberElementForAccesibilityFocus() {
        thumbnailNavigationBarView?.let {
            it.accesibilityFocusActualItem()?.let { viewItem ->
                viewItem.requestFocus()
                viewItem.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }

    override fun showScrubberAndMenubar() {

    }

    override fun toggleScrubberAndMenubar() {

    }

    /**
     * With no controller, the scrubber counts as not shown.
     */
    override fun scrubberHasShown(): Boolean {
        return mThumbnailPageViewController?.hasShown() ?: false
    }

    /**
     * called to start article activity
     */
    override fun showArticleView(pSkipSetCurrentPage: Boolean, pHasArticleId: Boolean) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing article activity on the back stack and
        // removes the activities above it, instead of stacking a new one.
        NewArticlePageActivity_.intent(this)
            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .issueId(issue.getId())
            .parentActivity(parentActivity)
            .start()
    }

    /**
     * To keep track of the resources is downloaded or not for two pages on landscape layout
     */
    override fun hasResourcesForLandscapePage(landscapePageIndex: Int): Boolean {
        // Converts the landscape sheet index to the portrait index of its left page. A left page
        // that fills the whole sheet needs only its own resources; otherwise the next portrait
        // page is the right half and both must be present. For example, if the util maps sheet 2
        // to portrait 3, pages 3 and 4 are checked.
        val portraitIndex =
            PageViewIndexCalculationUtil.portraitPageIndexForLandscapePageIndex(
                issue,
                landscapePageIndex
            )

        val pageForIndexLeft = issue.getPages()[portraitIndex]

        if (PageViewIndexCalculationUtil.fillsWholeLandscapeSheet(issue, pageForIndexLeft)) {
            return issue.hasResourcesForPage(pageForIndexLeft)
        } else {
            val pageForIndexRight = issue.getPages()[portraitIndex + 1]
            return issue.hasResourcesForPage(pageForIndexLeft) && issue.hasResourcesForPage(
                pageForIndexRight
            )
        }
    }

    /**
     * Returns the activity itself. Callers in this class assert it non-null.
     */
    override fun getContext(): Context? {
        return this
    }

    /**
     * Finds the pager through the last fragment's first child and maps the thumbnail index to a
     * physical span. The span's first page becomes the current page unless it is null, a dummy or
     * an interstitial. Because the current page is set first, the click event reported below
     * describes the clicked page.
     */
    override fun onThumbnailClicked(thumbnailIndex: Int) {
        val fragment = supportFragmentManager.fragments.last()
        var fragmentChild: Fragment? = null
        if (fragment != null) {
            fragmentChild = fragment.childFragmentManager.fragments.firstOrNull()
        }
        val physicalSpan =
            (fragmentChild as? PagesContainer)?.getPhysicalIssueFromContainer()
                ?.getPhysicalSpan(thumbnailIndex)
        val page = physicalSpan?.getPage(0)
        if (page != null && !page.isDummy() && !issue.isInterstitialPage(page)) {
            issue.setCurrentPage(page)
        }
        // Page-change analytics are off while the history entry is updated and the pager is moved,
        // then turned back on. This leaves the explicit scrubber click as the only report.
        if (fragmentChild is PagesFragment) {
            fragmentChild.setAnalyticOnPageChangeAllowed(false)
            reportThumbnailClickEvent(
                CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                CCIEventActionEnum.CCIEventActionEventKitScrubberViewPageClicked
            )
            fragmentChild.updatePageNavigationHistoryItem()
            updatePagerWithIndex(thumbnailIndex)
            fragmentChild.setAnalyticOnPageChangeAllowed(true)
        } else {
            Log.e("PagesFragment", "fragmentchild is not a PagesFragment Class")
        }


    }

    /**
     * Builds a page event from the current page and the issue metadata, with timeSpend -1 and an
     * empty source map, and sends it through Notifier. The issue id fills both issueId and
     * numericalIssueId.
     */
    private fun reportThumbnailClickEvent(
        contextEnum: CCIEventContextEnum,
        actionEnum: CCIEventActionEnum
    ) {
        val eventPageInformation = getEventPageInformation()
        val eventAction = CCIPageEvent(
            contextEnum = contextEnum,
            actionEnum = actionEnum,
            page = eventPageInformation.mPage,
            timeSpend = -1f,
            sourceDataDict = emptyMap(),
            environmentInformation = SystemInformationUtil.getEnvironmentInformation(
                getContext()!!
            ),
            eventIssueInformation = EventIssueInformation(
                publicationName = issue.getPublicationName(),
                issueName = issue.getIssueName(),
                zoneCont = issue.getZoneCont(),
                editionCont = issue.getEditionCont(),
                date = issue.getDate(),
                objectUrl = issue.getDataState().getCCIObjectsJsonUrl(),
                issueId = issue.getId(),
                numericalIssueId = issue.getId(),
                uniqueIdentifier = issue.getIssueInternalId()
            ),
            eventPageInformation = eventPageInformation
        )
        Notifier.readingEventOccurred(eventAction)
    }

    /**
     * With no current page, every field is an empty string.
     */
    private fun getEventPageInformation(): EventPageInformation {
        val currentPage = issue.getCurrentPage()
        val eventPageInformation: EventPageInformation
        if (currentPage != null) {
            eventPageInformation = EventPageInformation(
                mSection = currentPage.getSectionName(),
                mLayoutDesk = currentPage.getLayoutDesk(),
                mPageId = currentPage.getId(),
                mPage = currentPage.getPageNo(),
                mPageName = currentPage.getName()
            )
        } else {
            eventPageInformation = EventPageInformation("", "", "", "", "")
        }
        return eventPageInformation
    }

    fun updatePageNavigationHistoryItem() {
        IssueManager.getInstance().getNavigationHistoryController()
            .updateNavigationHistory()
    }

    /**
     * Replica issues shown in a non-portrait orientation without fit-to-width pair pages on
     * sheets, so the thumbnail's portrait index is converted to its landscape sheet index. Other
     * cases use the thumbnail index directly. The bookmark icon is refreshed afterward only when
     * bookmarks are enabled.
     */
    private fun updatePagerWithIndex(thumbnailIndex: Int) {
        var indexValue = thumbnailIndex
        if (!issue.isDigital() && !CCISettingsManager.getCCIEmbedKitSettings()
                .isPageFitToWidth() && resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
        ) {
            indexValue =
                PageViewIndexCalculationUtil.landscapePageIndexForPortraitPageIndex(
                    issue,
                    thumbnailIndex
                )
        }
        (supportFragmentManager.fragments.last().childFragmentManager.fragments.firstOrNull() as? PagesContainer)?.updatePagerWihoutSkipPageSelected(
            indexValue
        )
        if (CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabled()) {
            (supportFragmentManager.fragments.last().childFragmentManager.fragments.firstOrNull() as? PagesFragment)?.updateBookmarkIcon()
        }
    }

    /**
     * Delegates the download and opening, holding this activity only weakly while the download
     * runs.
     */
    override fun startIssueDownloadAndOpenIssue(issueUrl: String?) {
        IssueViewManager.getInstance().startIssueDownloadAndShowIssueInReaderView(
            issueUrl,
            WeakReference(this),
            "com.valtalia.enewsportal.action.VIEW"
        )
    }

    /**
     * Home closes the reader. Top-menu navigation items repeat the destination handling that the
     * bottom-bar listener performs: they show the toggle for pages or slide the scrubber down
     * otherwise, then navigate with the same single-top, pop-inclusive options and report the
     * event. The item still falls through to super afterward.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                finish()
                return true
            }
        }

        if (CCISettingsManager.getCCIEmbedKitSettings()
                .isEnableReaderNavigationInTopMenu() && isNavigationMenu(item.itemId)
        ) {
            if (item.itemId == R.id.navigation_pages) {
                findViewById<View>(R.id.full_screen_toggle_button)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                mThumbnailPageViewController?.let {
                    if (it.hasShown()) {
                        it.slideDown((thumbnailNavigationBarView as? View))
                        (thumbnailNavigationBarView as? View)?.apply {
                            postOnAnimationDelayed({
                                elevation = -1f
                            }, 700)
                        }
                    }
                }
            }

            val navController = findNavController(R.id.reader_nav_host_fragment)
            val args = Bundle()
            args.putString(ISSUE_ID_EXTRA, issueId)
            args.putString(PARENT_ACTIVITY_EXTRA, parentActivity)

            val navigationOptionsBuilder: NavOptions.Builder = NavOptions.Builder()
            navigationOptionsBuilder.setLaunchSingleTop(true)
                .setPopUpTo(item.itemId, true)

            val navigationOptions: NavOptions = navigationOptionsBuilder.build()
            navController.navigate(item.itemId, args, navigationOptions)

            reportNavigationEvent(item.itemId)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The four ids that belong to the reader navigation menu.
     */
    private fun isNavigationMenu(itemId: Int): Boolean =
        itemId == R.id.navigation_pages || itemId == R.id.navigation_overview || itemId == R.id.navigation_articles || itemId == R.id.navigation_bookmark

    /**
     * A known issue whose download is suspended resumes downloading, and any other known issue
     * opens directly. An unknown issue prompts for download. With access control on, the download
     * starts only if getAccess grants access; otherwise a toast appears. Cancel does nothing.
     */
    override fun onBookmarkClicked(item: BookmarkData) {
        val issue = IssueManager.getInstance().get(item.getIssueId())

        if (issue != null) {
            if (issue.getDataState().getDownloadState() == IssueDownloadState.SUSPENDED) {
                resumeDownloading(item)
            } else {
                openBookmarkContent(item, issue)
            }
        } else {
            MaterialAlertDialogBuilder(this).setTitle(R.string.download)
                .setMessage(R.string.download_confirmation_message)
                .setPositiveButton(R.string.download) { _, _ ->
                    if (CCISettingsManager.getCCIEmbedKitSettings().isAccessControlEnabled()) {
                        getAccess(item.getIssueURL()!!) { gotAccess, issueUrl ->
                            if (gotAccess) {
                                downloadAndShowBookmarkContent(item)
                            } else {
                                Toast.makeText(
                                    this,
                                    "Logged in not successfull",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        downloadAndShowBookmarkContent(item)
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
        }
    }

    override fun shouldShowBookmarkSelectionView(shouldShow: Boolean) {
        CCISettingsManager.getCCIEmbedKitSettings().isShowBottomNavigation()
    }

    /**
     * A bookmark whose type is null or anything other than PAGE is treated as an article. A
     * missing article shows a toast and is logged. Page bookmarks set the current page by
     * reference id and open page view mode.
     */
    private fun openBookmarkContent(bookmark: BookmarkData, issue: Issue) {
        if (bookmark.getType() == null || bookmark.getType() != Bookmark.Type.PAGE.ordinal) {
            try {
                issue.setCurrentArticle(bookmark.getRefId())
                IssueViewManager.getInstance().showArticleInReader(
                    bookmark.getRefId(),
                    issue, this,
                    "$packageName.activities.bookmarkViewActivity.action.VIEW"
                )
            } catch (e: ContentNotFoundException) {
                Toast.makeText(
                    this,
                    R.string.bookmarked_article_not_found,
                    Toast.LENGTH_SHORT
                ).show()
                Log.e(
                    TAG,
                    "openBookmarkContent: ${e.message}", e
                )
            }
        } else {
            issue.setCurrentPage(issue.getPageById(bookmark.getRefId()))
            IssueViewManager.getInstance().showIssueInPageViewMode(
                issue, this,
                "$packageName.activities.bookmarkViewActivity.action.VIEW"
            )
        }
    }

    /**
     * Open dialogs are dismissed before the download starts. The same type rule as
     * openBookmarkContent picks the article or page download.
     */
    private fun downloadAndShowBookmarkContent(bookmark: BookmarkData) {
        dismissProgressDialog()
        dismissAllAccessDialog()

        if (bookmark.getType() == null || bookmark.getType() != Bookmark.Type.PAGE.ordinal) {
            IssueViewManager.getInstance()
                .startIssueDownloadAndShowArticleInReaderView(
                    bookmark.getIssueURL(),
                    WeakReference(this),
                    "$packageName.activities.bookmarkViewActivity.action.VIEW",
                    bookmark.getRefId()
                )
        } else {
            IssueViewManager.getInstance()
                .startIssueDownloadAndShowPageInReaderView(
                    bookmark.getIssueURL(),
                    WeakReference(this),
                    "$packageName.activities.bookmarkViewActivity.action.VIEW",
                    bookmark.getRefId()
                )
        }
    }

    /**
     * The bookmark content opens as soon as the resumed download reports that it started, without
     * waiting for completion. The completed, failed and open callbacks are ignored.
     */
    private fun resumeDownloading(bookmark: BookmarkData) {
        IssueManager.getInstance().resumeDownloading(
            bookmark.getIssueId(),
            object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {
                    val issue = IssueManager.getInstance().get(issueId)
                    openBookmarkContent(bookmark, issue)
                }

                override fun downloadCompleted(issue: Issue) {
                    // do nothing
                }

                override fun downloadFailed(
                    issueId: String?,
                    errorInformation: CCIeNewsErrorInformation?
                ) {
                    // do nothing
                }

                override fun openIssue(issue: Issue) {
                    // do nothing
                }
            }
        )
    }

    /**
     * In fullscreen, Back returns to normal mode instead of leaving. showPageViewInNormal gets no
     * view here, so the toggle button is restyled and reshown directly.
     */
    override fun onBackPressed() {
       if (pageViewHasShownInFullScreen) {
           showPageViewInNormal()
           findViewById<FullScreenToggleButton>(R.id.full_screen_toggle_button)?.let {
               it.setBackgroundResource(R.drawable.full_screen_open)
               it.setVisibilityWithAutoDisappearance(
                   View.VISIBLE,
                   false
               )
           }
       } else {
           super.onBackPressed()
       }
    }

    /**
     * Close request from ICloseableUI, handled by finishing the activity.
     */
    override fun closeUI() {
        finish()
    }

    /**
     * True only while the activity is neither finishing nor destroyed.
     */
    override fun isNotClosingNow(): Boolean {
        return !isFinishing && !isDestroyed
    }

    /**
     * Removes the same accessibility listener that was added and unregisters the finish receiver.
     * It then drops the controller and bar references before the superclass teardown.
     */
    override fun onDestroy() {
        accessibilityManager?.let { manager ->
            accessibilityStateChangeListener?.let {
                manager.removeAccessibilityStateChangeListener(it)
            }
        }
        unregisterFinishReceiver(finishReceiver, this)
        accessibilityStateChangeListener = null
        accessibilityManager = null
        mThumbnailPageViewController = null
        thumbnailNavigationBarView = null
        super.onDestroy()
    }

    override fun onThumbnailImageSet() {
    }

    /**
     * Intent extra keys. The issue id and parent activity keys also serve as navigation argument
     * keys for the reader destinations.
     */
    companion object {
        const val ISSUE_ID_EXTRA = "issueId"
        const val PARENT_ACTIVITY_EXTRA = "parentActivity"
         const val READER_VIEW_MODE_EXTRA = "readerViewMode"
    }
}
