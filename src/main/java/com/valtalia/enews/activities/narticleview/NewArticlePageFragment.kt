/*
 * Shows the articles of one issue in a swipeable pager, with a top bar or options menu for font
 * size, sharing, read-out-loud, bookmarking, printing and switching between text and cutout views,
 * and reports analytics events along the way. The host sets issueId, pager and articleTopBar and
 * then calls setupViews. setupViews loads the issue, prepares the text-to-speech playlist,
 * registers for download notifications and installs a page-change listener that drives the top
 * bar, bookmark icon and accessibility focus on each swipe. Shared state (issue, mRepository,
 * mMenu, lastLoadedHeader, lastViewedArticle) is read through `!!` in most methods, so they all
 * expect setupViews to have run. Bookmark and share UI goes to the options menu when the host is
 * NewArticlePageActivity_, and to articleTopBar otherwise.
 */
package com.valtalia.enews.activities.narticleview

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.enews.activities.archive.BookmarkGenerator
import com.valtalia.enews.activities.archive.BookmarkHelper
import com.valtalia.enews.activities.archive.BookmarkHelper.Companion.checkIfAlreadyBookmarked
import com.valtalia.enews.activities.archive.BookmarkHelper.Companion.deleteBookmark
import com.valtalia.enews.activities.archive.BookmarkHelper.Companion.getBookmarkData
import com.valtalia.enews.activities.archive.BookmarkHelper.Companion.saveBookmarkData
import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer
import com.valtalia.enews.activities.narticleview.mediafullscreen.FullScreenViewContainer
import com.valtalia.enews.activities.pageview.NonInterceptingViewPager
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.notification.ArticleDownloadedListener
import com.valtalia.enews.events.notification.FileDownloadedListener
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.manager.CCIArticleManager
import com.valtalia.enews.model.Article
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.CCIArticleJsonModel
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.IReaderView.ARTICLE_VIEW_TYPE
import com.valtalia.enews.readoutloud.DefaultTTSPlayer
import com.valtalia.enews.readoutloud.IPlayListContentProvider
import com.valtalia.enews.readoutloud.ITTSPlayer
import com.valtalia.enews.readoutloud.ReadableText
import com.valtalia.enews.readoutloud.ReadoutLoudPlayer
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.sharing.CCIArticleSharingHelper
import com.valtalia.enews.sharing.DefaultSharingService
import com.valtalia.enews.sharing.ISharingService
import com.valtalia.enews.sharing.SharingChannel
import com.valtalia.enews.sharing.SharingContentType
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.IssueUtil
import com.valtalia.enews.util.TimeUtil
import com.valtalia.lib.enews.R
import com.google.android.material.snackbar.Snackbar

import java.util.Objects

open class NewArticlePageFragment : Fragment(), ArticleDownloadedListener, FileDownloadedListener, BookmarkGenerator,
    IPlayListContentProvider {
    /**
     * Only moves the pager to the article's position in the json model. When that position differs
     * from the current one, the page-change listener installed in setupViews does the rest of the
     * selection work.
     */
    fun select(article: Article) {
        pager!!.currentItem = issue!!.cciArticleJsonModel.getPosByArticleId(article.id)
    }

    /**
     * Article shown before the latest page change, used as the subject of the swipe event. It is
     * set at the end of setupViews and at the end of every onPageSelected.
     */
    private var lastViewedArticle: Article? = null

    /**
     * Loaded from IssueManager in setupViews and null before that.
     */
    private var issue: Issue? = null
    /**
     * Set by the host before setupViews, which dereferences it with `!!`.
     */
    @JvmField
    var pager: NonInterceptingViewPager? = null
    /**
     * Resolved in onAttach and null when neither the parent fragment nor the activity implements
     * NewArticleEvents. onPageSelected still dereferences it with `!!`.
     */
    private var events: NewArticleEvents? = null

    @JvmField
    var issueId: String? = null

    /**
     * Index of the article whose group label, page label and button visibility were last applied
     * to the top bar. Starting at -1 makes the first loadArticleTopBar call always apply them,
     * because article indexes are compared against it.
     */
    private var lastLoadedHeader = -1
    @JvmField
    var articleTopBar: ArticleTopBarView? = null

    private var articleViewPagerAdapter: NewArticleViewPagerAdapter? = null
    /**
     * Without setHasOptionsMenu(true), onCreateOptionsMenu would never be called for this
     * fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment that implements NewArticleEvents takes precedence over the activity.
        events = when {
            parentFragment is NewArticleEvents -> parentFragment as NewArticleEvents
            activity is NewArticleEvents -> activity as NewArticleEvents
            else -> null
        }
    }

    /**
     * Turns a playlist index into an article id through the map's insertion order, which matches
     * the json model's article order. With a 3-entry map, index 3 or -1 is ignored, and index 1
     * reports the second article. An empty id is skipped.
     */
    private fun reportArticleEventByIndex(stoppedIndex: Int, readableTextHashMap: LinkedHashMap<String, ReadableText>, pActionEnum: CCIEventActionEnum) {
        if(stoppedIndex<=readableTextHashMap.size-1&&stoppedIndex>=0) {
            val artID = readableTextHashMap.keys.toList()[stoppedIndex]
            if(artID.isNotEmpty())
                reportEvent(issue!!.cciArticleJsonModel.getCCIArticleModelById(artID), 0, pActionEnum, -1.0f)
        }
    }

    /**
     * Keyed by article id in model order. If an id repeats, the later article's text replaces the
     * value but the entry keeps its first position, as LinkedHashMap does on re-insert.
     */
    private fun getArticlesToReadoutLoud() =
        LinkedHashMap<String, ReadableText>().also { articleMap ->
            issue!!.cciArticleJsonModel.articles.forEach { ar -> articleMap[ar.id] = ReadableText(ar.teaserText, ar.bodyText, ar.isFullyDownloaded) }
        }

    /**
     * Needs issueId, pager and articleTopBar set beforehand and a context to be available, since
     * it calls requireContext.
     */
    fun setupViews() {
        issue = IssueManager.getInstance().get(issueId)

        // NewArticlePageActivity_ shows these actions in its options menu, so the top bar's right
        // panel is hidden there.
        if (activity is NewArticlePageActivity_) {
            articleTopBar!!.hideRightPanel()
        } else {
            if (!CCISettingsManager.getCCIEmbedKitSettings().articleShareEnabled) {
                articleTopBar!!.setMenuVisibility(R.id.img_share_btn, View.GONE)
            }
        }

        // Set initial state of article view type buttons
        articleTopBar?.apply {
            // Each view-type button is enabled only when its mode is not the active one. In cutout
            // mode the text button is clickable and the cutout button is not, and text mode is the
            // reverse.
            findViewById<View>(R.id.img_article_text_view_btn)?.let {
                it.isEnabled = (CCISettingsManager.getCCIEmbedKitSettings().currentArticleViewType == ARTICLE_VIEW_TYPE.CUTOUT.ordinal)
            }
            findViewById<View>(R.id.img_article_cutout_view_btn)?.let {
                it.isEnabled = (CCISettingsManager.getCCIEmbedKitSettings().currentArticleViewType != ARTICLE_VIEW_TYPE.CUTOUT.ordinal)
            }
        }

        // Font size state is set up per issue before any page is built.
        NewArticleFontSizeHandler.init(issueId)

        // Created here if missing because loadArticleTopBar, onCreateOptionsMenu and the page
        // listener all use mRepository with `!!`.
        if (mRepository == null) {
            mRepository = BookmarkRepository(requireContext())
        }

        val readableTextHashMap = getArticlesToReadoutLoud()

        // A null or empty service list gives DefaultTTSPlayer. Otherwise every listed service gets
        // onDestroy, including the one that is then chosen, and the service whose serviceName
        // equals the name in settings is used. DefaultTTSPlayer is the fallback when no name
        // matches.
        val ttsPlayer: ITTSPlayer = ExternalLibServiceHandler.getLibServiceListOfType(ITTSPlayer::class.java)
            ?.run {
                if (isNotEmpty()) {
                    //INFO: We need to destroy the existing services because, if a new TTS service is
                    //to be set then the resources of the existing one needs to be released
                    val ttsServiceNameFromSettings = CCISettingsManager.getCCIEmbedKitSettings().selectedTTSServiceName
                    forEach { it.onDestroy() }
                    find { it.serviceName == ttsServiceNameFromSettings }
                        ?: DefaultTTSPlayer()
                } else null
            }
            ?: DefaultTTSPlayer()
        // The player starts at the current article's index and calls back into this fragment
        // through IPlayListContentProvider (getContentForId). The event listener captures the map
        // built above, so indexes reported by the player are resolved against that snapshot.
        ReadoutLoudPlayer.also {
            it.initialize(
                requireContext().applicationContext,
                issueId!!,
                ttsPlayer,
                readableTextHashMap,
                issue!!.currentArticle.index,
                this
            )
            it.readoutPlayerEventListener = object : ReadoutLoudPlayer.EventListener {
                override fun onPlayButtonClick(playingIndex: Int) {
                    reportArticleEventByIndex(playingIndex, readableTextHashMap, CCIEventActionEnum.CCIEventActionEmbedKitReadOutLoudPlay)
                }

                override fun onStopButtonClick(stoppedIndex: Int) {
                    reportArticleEventByIndex(stoppedIndex, readableTextHashMap, CCIEventActionEnum.CCIEventActionEmbedKitReadOutLoudStop)
                }

                override fun onNextButtonClick(nextIndex: Int) {
                    reportArticleEventByIndex(nextIndex, readableTextHashMap, CCIEventActionEnum.CCIEventActionEmbedKitReadOutLoudNext)
                }

                override fun onPrevButtonClick(prevIndex: Int) {
                    reportArticleEventByIndex(prevIndex, readableTextHashMap, CCIEventActionEnum.CCIEventActionEmbedKitReadOutLoudPrev)
                }


                override fun onPlayThisReadableClicked(clickedIndex: Int) {
                    reportArticleEventByIndex(clickedIndex, readableTextHashMap, CCIEventActionEnum.CCIEventActionEmbedKitReadOutLoudPlayThisArticle)
                }
            }
        }
        // Registrations are removed again in onDestroyView.
        Notifier.addArticleDownloadedListener(this)
        Notifier.addFileDownloadListener(this)
        articleViewPagerAdapter = NewArticleViewPagerAdapter(issue, activity)
        pager!!.adapter = articleViewPagerAdapter
        // The pager does not save and restore its own page, so the start position always comes
        // from issue.currentArticle on the next line.
        pager!!.isSaveEnabled = false

        val model: CCIArticleJsonModel = issue!!.cciArticleJsonModel

        // This is set before the page-change listener is added, so it fires no onPageSelected. The
        // initial top bar, view event and lastViewedArticle are therefore handled at the end of
        // setupViews.
        pager!!.currentItem = model.getPosByArticleId(issue!!.currentArticle.id)

        // The host activity is tried first, then the parent fragment; if neither is a
        // FullScreenViewContainer, no full-screen controller is set up.
        if (activity is FullScreenViewContainer) {
            (activity as FullScreenViewContainer).setUpFullScreenController()
        } else if (parentFragment is FullScreenViewContainer) {
            (parentFragment as FullScreenViewContainer).setUpFullScreenController()
        }

        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Last reported scroll state, used to tell a resting pager from one being dragged or
            // settling.
            var currentState = ViewPager.SCROLL_STATE_IDLE
            var prevPos = pager!!.currentItem

            // prevPos is only updated while the pager is idle, so during a swipe it keeps the page
            // the swipe started from. If the swipe starts on page 4 and ends on page 5, prevPos is
            // still 4 when onPageSelected runs.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (currentState == ViewPager.SCROLL_STATE_IDLE) {
                    prevPos = position
                }
            }

            override fun onPageSelected(position: Int) {
                // Records the selection, notifies the host and adapter, refreshes the top bar and
                // reports a view event for the current article.
                val selectedArticle = issue!!.cciArticleJsonModel.getCCIArticleModelByIndex(position)
                CCIArticleManager.setLastSelectedArticleInfo(selectedArticle.id)
                events!!.onArticleSelected(selectedArticle, true);
                articleViewPagerAdapter!!.notifySelectedArticleView(position)
                loadArticleTopBar()
                reportCurrentArticleEvent(0, CCIEventActionEnum.CCIEventActionEmbedKitArticleView)
                // The swipe event goes against the article being left, not the new one. Within
                // this branch prevPos differs from position, so the direction is "right" when the
                // new position is higher and "left" when it is lower. From page 3 to page 4 the
                // direction is "right".
                if (prevPos != position && lastViewedArticle != null && lastViewedArticle!!.id != selectedArticle.id) {
                    reportEvent(lastViewedArticle, 0, CCIEventActionEnum.CCIEventActionEmbedKitArticleeSwipe, -1.0f, mapOf("direction" to if (prevPos != position) if (position > prevPos) "right" else "left" else "right"))
                }
                lastViewedArticle = selectedArticle

                // Redraw the bookmark image when changing article
                if (activity != null && !activity!!.isFinishing && activity is NewArticlePageActivity_) {
                    if (checkIfAlreadyBookmarked(mRepository!!, issue!!.currentArticle!!.id)) {
                        mMenu?.let { menu ->
                            menu.findItem(R.id.bookmarkArticle)?.let { menuItem ->
                                menuItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.article_top_filled_bookmark)
                            }
                        }
                    } else {
                        mMenu?.let { menu ->
                            menu.findItem(R.id.bookmarkArticle)?.let { menuItem ->
                                menuItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.article_top_menu_add_bookmark)
                            }
                        }
                    }

                    // Share Article
                    mMenu?.findItem(R.id.shareArticle)?.also { shareMenuItem ->
                        shareMenuItem.isVisible = CCIArticleSharingHelper.shouldShowArticleSharingMenu(requireContext(), issue!!, issue!!.currentArticle)
                    }
                } else {
                    if (checkIfAlreadyBookmarked(mRepository!!, issue!!.currentArticle.id)) {
                        articleTopBar?.setBookmarkImage(R.drawable.article_top_filled_bookmark)
                    } else {
                        articleTopBar?.setBookmarkImage(R.drawable.article_top_menu_add_bookmark)
                    }

                    // Share Article
                    articleTopBar?.setMenuVisibility(R.id.img_share_btn, if (CCIArticleSharingHelper.shouldShowArticleSharingMenu(requireContext(), issue!!, issue!!.currentArticle)) View.VISIBLE else View.INVISIBLE)
                }
                // Updated after handling, so a later programmatic select compares against this
                // page.
                prevPos = position

                // Accessibility: focus the current web view and lock all others
                updatePagerAccessibility(pager!!.currentItem)
            }

            // Lets onPageScrolled tell whether the pager is idle.
            override fun onPageScrollStateChanged(state: Int) {
                currentState = state
            }
        })

        // The top bar's callback view is asserted non-null before being dispatched by id.
        articleTopBar?.setActionListener { handleArticleTopBarItemAction(it!!) }
        loadArticleTopBar()
        reportCurrentArticleEvent(0, CCIEventActionEnum.CCIEventActionEmbedKitArticleView)
        lastViewedArticle = issue!!.currentArticle
    }

    /**
     * First marks the web view of every page as not important for accessibility, then finds the
     * web view tagged with the formatted tag string for this position and makes it important and
     * focused. If no view carries that tag, nothing gets focus.
     */
    fun updatePagerAccessibility(position: Int) {
        pager?.also {
            disabledAccessibilityOfPagerElements(it)
            it.findViewWithTag<NewArticlePageWebView>(getString(R.string.accessibility_article_webview_tag, position))?.let { webView ->
                webView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                webView.requestFocus()
            }
        }
    }

    private fun disabledAccessibilityOfPagerElements(pager: NonInterceptingViewPager) {
        // This walks a fixed hierarchy: scroll view, then two ViewGroups, then the web view, which
        // comes last (after the media, if any). Children with any other layout are left unchanged.
        for (i in 0 until pager.childCount) {
            (pager.getChildAt(i) as? NonInterceptingScrollView)?.let {
                (it.getChildAt(0) as? ViewGroup)?.let {
                    (it.getChildAt(0) as? ViewGroup)?.let {
                        (it.getChildAt(it.childCount - 1) as? NewArticlePageWebView)?.let {
                            it.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        }
                    }
                }
            }
        }

    }

    /**
     * Options menu captured in onCreateOptionsMenu. It is null until then, and generateBookmark
     * dereferences it with `!!` when hosted in NewArticlePageActivity_.
     */
    private var mMenu: Menu? = null
    private var mRepository: BookmarkRepository? = null

    /**
     * Expects setupViews to have run, because issue and mRepository are used with `!!`. Generic
     * content descriptions are set first, so the bookmark item's add or remove description
     * replaces the generic one when hosted in NewArticlePageActivity_.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val sharingMenuItem = menu.findItem(R.id.shareArticle)
        val article = issue!!.currentArticle
        sharingMenuItem?.apply {
            isVisible = CCIArticleSharingHelper.shouldShowArticleSharingMenu(requireContext(), issue!!, article)
        }
        setupAccessibilityForMenuItems(menu)

        mMenu = menu
        if (activity is NewArticlePageActivity_) {
            if (checkIfAlreadyBookmarked(mRepository!!, article.id)) {
                mMenu?.findItem(R.id.bookmarkArticle)?.let { menuItem ->
                    menuItem.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.article_top_filled_bookmark)
                    MenuItemCompat.setContentDescription(menuItem, getString(R.string.accessibility_str_bookmark_menu_remove))
                    menuItem.title = getString(R.string.accessibility_str_bookmark_menu_remove)
                }
            } else {
                mMenu?.findItem(R.id.bookmarkArticle)?.let { menuItem ->
                    menuItem.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.article_top_menu_add_bookmark)
                    MenuItemCompat.setContentDescription(menuItem, getString(R.string.accessibility_str_bookmark_menu_add))
                    menuItem.title = getString(R.string.accessibility_str_bookmark_menu_add)
                }
            }
        }

    }

    /**
     * Known items get a dedicated accessibility string, and every other item falls back to its own
     * title.
     */
    private fun setupAccessibilityForMenuItems(menu: Menu) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            val accessibilityText = when (menuItem.itemId) {
                R.id.textSizeController -> getString(R.string.accessibility_str_text_size_menu)
                R.id.readoutLoud -> getString(R.string.accessibility_str_readout_loud_menu)
                R.id.shareArticle -> getString(R.string.accessibility_str_share_menu)
                R.id.printArticle -> getString(R.string.accessibility_str_print_menu)
                else -> menuItem.title.toString()
            }
            MenuItemCompat.setContentDescription(menuItem, accessibilityText)
        }
    }

    /**
     * Reports against whichever article the issue currently marks as current. A value of -1 is
     * passed when the event carries no value.
     */
    private fun reportCurrentArticleEvent(readTimeInMiliSec: Long, eventActionEnum: CCIEventActionEnum, value: Float = -1.0f, extraInfos: Map<String, String?> = emptyMap<String, String?>()) {
        reportEvent(issue?.currentArticle, readTimeInMiliSec, eventActionEnum, value, extraInfos)
    }

    /**
     * Nothing is reported when the fragment has no activity or is detached, when the article is
     * null or a dummy, or when no issue is loaded. The read time is formatted by TimeUtil, and
     * every call here passes 0.
     */
    private fun reportEvent(article: Article?, readTimeInMiliSec: Long, eventActionEnum: CCIEventActionEnum, value: Float, extraInfos: Map<String, String?> = emptyMap<String, String?>()) {
        if (activity != null && !isDetached && article != null && !article.isDummy && issue != null) {
            AnalyticsHelper.reportArticleEvent(CCIEventContextEnum.CCIEventContextEmbedKitArticleView,
                    eventActionEnum,
                    article,
                    issue!!,
                    value,
                    extraInfos,
                    requireContext(),
                    TimeUtil.getFormattedTimeFromMillis(readTimeInMiliSec))
        }
    }

    /**
     * Routes top-bar clicks by view id; ids not listed here are ignored.
     */
    private fun handleArticleTopBarItemAction(pView: View) {
        if (pView.id == R.id.img_font_size_btn) {
            showFontSizeController()
        } else if (pView.id == R.id.img_share_btn) {
            shareArticle()
        } else if (pView.id == R.id.img_readout_loud_btn) {
            showReadoutLoudPlayer(pView)
        } else if (pView.id == R.id.img_bookmark_btn) {
            generateBookmark()
        } else if (pView.id == R.id.img_print_btn) {
            printArticleSelected()
        } else if (pView.id == R.id.img_article_cutout_view_btn || pView.id == R.id.img_article_text_view_btn) {
            handleArticleViewModeRequest(pView.id)
        }
    }

    /**
     * Disables the button of the newly chosen mode, enables the other, stores the mode's ordinal
     * in settings and calls notifyDataSetChanged so the adapter can rebuild its pages for the new
     * mode. The buttons are looked up in the fragment's own view.
     */
    private fun handleArticleViewModeRequest(i: Int) {
        if (i == R.id.img_article_cutout_view_btn) {
            view?.findViewById<View>(R.id.img_article_cutout_view_btn)?.isEnabled = false
            view?.findViewById<View>(R.id.img_article_text_view_btn)?.isEnabled = true
            CCISettingsManager.getCCIEmbedKitSettings().currentArticleViewType = ARTICLE_VIEW_TYPE.CUTOUT.ordinal
        } else if (i == R.id.img_article_text_view_btn) {
            view?.findViewById<View>(R.id.img_article_cutout_view_btn)?.isEnabled = true
            view?.findViewById<View>(R.id.img_article_text_view_btn)?.isEnabled = false
            CCISettingsManager.getCCIEmbedKitSettings().currentArticleViewType = ARTICLE_VIEW_TYPE.TEXT.ordinal
        }
        articleViewPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * The slider position is the font size index. Its progress is set before the listener is
     * attached, so opening the dialog does not itself trigger a font change or an analytics event.
     */
    private fun showFontSizeController() {
        val fontSizeView = requireActivity().layoutInflater.inflate(R.layout.font_size_dialog, null)
        val fontSizeDialog = Dialog(requireContext())
        val discreteSlider = fontSizeView.findViewById<SeekBar>(R.id.discreteSlider)
        // Anchors the dialog at the top right and leaves the article behind it undimmed.
        fontSizeDialog.window?.let {
            // Set the position of dialog in win window
            it.attributes.gravity = Gravity.TOP or Gravity.RIGHT
            // Disable background dimming
            it.setDimAmount(0f)
            it.setTitle(requireContext().getString(R.string.accessibility_str_text_size_title))
        }
        discreteSlider.progress = NewArticleFontSizeHandler.getCurrentFontSizeIndex()

        discreteSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Each change applies the new size, reloads the pages the adapter considers active,
            // reports the resulting size and updates the spoken state.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                NewArticleFontSizeHandler.changeFontSize(progress)
                reloadActiveArticles()
                // Report Font Size change
                reportCurrentArticleEvent(0, CCIEventActionEnum.CCIEventActionEmbedKitArticleTextSizeChange, NewArticleFontSizeHandler.currentFontSize.toFloat())
                setSeekBarStateDescription(discreteSlider)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        setSeekBarStateDescription(discreteSlider)

        fontSizeDialog.setContentView(fontSizeView)
        fontSizeDialog.show()
        discreteSlider.requestFocus()
    }

    /**
     * Announces the size with a percent sign, so a currentFontSize of 120 is read out as "120%".
     */
    private fun setSeekBarStateDescription(seekBar: SeekBar) {
        ViewCompat.setStateDescription(seekBar, "${NewArticleFontSizeHandler.currentFontSize}%")
    }

    /**
     * Does nothing when CCIArticleManager has no selected article index (-1). The online URL wins
     * when the article has one and online articles are enabled. Otherwise the configured sharing
     * type picks the print, online or custom-website URL, and a type matching none of them leaves
     * the URL null.
     */
    private fun shareArticle() {
        if (CCIArticleManager.getSelectedArticleIndex() != -1) {
            var sharingURL: String? = null
            // Use the online URL when the article has one and online articles are enabled
            if (issue!!.currentArticle.onlineURL.isNotEmpty() && CCISettingsManager.getCCIEmbedKitSettings().isEnableOnlineArticle) {
                sharingURL = CCIArticleSharingHelper.getOnlineURL(issue!!.currentArticle)
            } else {
                // Otherwise, depending on the sharingType try to get sharing URL
                val articleSharingType = CCISettingsManager.getCCIEmbedKitSettings().articleSharingType
                if (articleSharingType == requireContext().getString(R.string.sharing_type_print)) {
                    // Get the PRINT URL of the article
                    sharingURL = CCIArticleSharingHelper.getPrintArticleURL(issue!!, issue!!.currentArticle)
                } else if (articleSharingType == requireContext().getString(R.string.sharing_type_online)) {
                    sharingURL = CCIArticleSharingHelper.getOnlineURL(issue!!.currentArticle)
                } else if (articleSharingType == requireContext().getString(R.string.sharing_type_custom_website)) {
                    // custom domain sharing is configured, try to get the sharing URL based on issue and article properties
                    sharingURL = CCIArticleSharingHelper.getCustomWebsiteSharingUrl(issue!!, issue!!.currentArticle)
                }
            }

            // A non-empty lastRev is appended as a "rev" query parameter, so a revision "7" turns
            // the URL into the same URL with rev=7 added. A null or empty revision shares the URL
            // unchanged.
            sharingURL?.let { shareURL ->
                var revision: String? = null
                issue?.let {
                    revision = it.currentArticle?.let {
                        it.lastRev?.let { rev ->
                            if (rev.isNotEmpty()) rev else null
                        }
                    }
                }
                doShareArticle(revision?.let {
                    Uri.parse(shareURL).buildUpon().appendQueryParameter("rev", it).build().toString()
                } ?: shareURL)
            } ?: run {
                // No URL could be built, so a short snackbar shows the error text together with
                // the article id.
                val articleId = issue!!.currentArticle.id
                Snackbar.make(requireView(), "${resources.getString(R.string.article_share_article_url_error)} : $articleId", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Uses the first externally registered ISharingService, or DefaultSharingService when none is
     * listed. The share-click event is reported after doShare returns.
     */
    private fun doShareArticle(contentUrlToShare: String) {
        val sharingService: ISharingService = ExternalLibServiceHandler.getLibServiceListOfType(ISharingService::class.java)?.takeIf {
            it.isNotEmpty()
        }?.firstOrNull() ?: DefaultSharingService()

        sharingService.doShare(requireContext(), issue!!, issue!!.currentArticle, Uri.parse(contentUrlToShare).buildUpon().build(), SharingContentType.ARTICLE, SharingChannel.ANDROID_DEFAULT_SHARING)
        reportEvent(issue!!.currentArticle, 0, CCIEventActionEnum.CCIEventActionEmbedKitArticleShareButtonClick, -1.0f)
    }

    /**
     * The anchor may be null when opened from the options menu rather than the top bar.
     */
    fun showReadoutLoudPlayer(anchorView: View?) {
        ReadoutLoudPlayer.showReadoutLoudView(anchorView, requireView(), requireActivity(), issue!!.currentArticle.index,issue!!.currentArticle.teaserText)
        reportCurrentArticleEvent(0, CCIEventActionEnum.CCIEventActionEmbedKitArticleReadOutLoudButtonClick, -1.0f)
    }

    /**
     * These public entry points let the host's options menu trigger the same actions as the top
     * bar; the MenuItem arguments are unused.
     */
    fun textSizeControllerSelected(pMenuItem: MenuItem) {
        showFontSizeController()
    }

    fun shareArticleSelected() {
        shareArticle()
    }

    fun readoutLoudSelected(pMenuItem: MenuItem) {
        showReadoutLoudPlayer(null)
    }

    fun bookmarkArticleSelected() {
        generateBookmark()
    }
    
    /**
     * Prints either the online page or the local body file of the current article, then reports a
     * print event.
     */
    fun printArticleSelected() {
        val article = issue!!.currentArticle!!
        // Offline articles are printed from the issue's unpacked files: a file URL of the issue
        // path + "OPS/" + the html file name with "_body" removed. For example, htmlFile
        // "a12_body.xhtml" becomes "file://<issue path>OPS/a12.xhtml". The issue path is joined
        // with no separator, so it must already end with one.
        val printUrl = if (IssueUtil.shouldShowOnlineArticle(article.onlineURL))
            issue!!.currentArticle.onlineURL
        else
            "file://${issue!!.path}OPS/${issue!!.currentArticle.htmlFile!!.replace("_body","")}"

        // The print job is started asynchronously once the page has loaded, so the event below is
        // reported before printing begins.
        doWebViewPrintWithUrl(printUrl)

        reportEvent(article, 0, CCIEventActionEnum.CCIEventActionEmbedKitArticlePrintButtonClick, -1.0f)
    }

    /**
     * The job is named after the app name plus " Document" and uses default print attributes.
     */
    private fun createWebPrintJob(webView: WebView) {
        // Get a PrintManager instance
        val printManager = requireActivity().getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = "${getString(R.string.app_name)} Document"
        val printAdapter = webView.createPrintDocumentAdapter(jobName)
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }

    private fun doWebViewPrintWithUrl(htmlDocumentUrl: String) {
        val webView = WebView(requireActivity())
        webView.settings.allowFileAccess = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.i(TAG, "page finished loading $url")
                createWebPrintJob(view)
            }
        }
        webView.loadUrl(htmlDocumentUrl)
    }

    /**
     * Unregisters the download listeners and reports that the article was closed. If the current
     * article was reached through a jump and the issue still has the original article, the jump
     * marker is cleared and the original article is made current again. An unknown id leaves
     * everything as it is.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Notifier.removeArticleDownloadedListener(this)
        Notifier.removeFileDownloadListener(this)
        reportCurrentArticleEvent(0, CCIEventActionEnum.CCIEventActionEmbedKitArticleClose, -1.0f)

        // If the current article was opened from a jump, reset to the original one
        issue?.currentArticle?.openedFromJumpArticleId?.also { articleId ->
            val article = issue?.getArticleById(articleId)
            article?.also { art ->
                issue?.currentArticle?.openedFromJumpArticleId = null
                issue?.currentArticle = art
                CCIArticleManager.setLastSelectedArticleInfo(articleId)
            }
        }
    }

    /**
     * Runs only for this fragment's issue. The top bar and page refresh are posted to the UI
     * thread and skipped if the activity is finishing. The read-out-loud playlist update happens
     * immediately on the calling thread, and only while the player has a content listener.
     */
    override fun articleDownloaded(issueId: String, articleIndex: Int) {
        if (issueId == issue!!.id) {
            requireActivity().let {
                it.runOnUiThread {
                    if (!it.isFinishing) {
                        loadArticleTopBar()
                        articleViewPagerAdapter!!.reloadPage(articleIndex)
                    }
                }
            }
            ReadoutLoudPlayer.contentStateListener?.let { listener ->
                try {
                    // Builds the article's HTML string before its teaser and body text are posted
                    // to the playlist as fully downloaded. An index with no article in the model
                    // is skipped.
                    issue!!.cciArticleJsonModel.getCCIArticleModelByIndex(articleIndex).also { ar ->
                        ar.createArticleHtmlString()
                        ReadoutLoudPlayer.playList.postUpdate(ar.id,
                            ReadableText(ar.teaserText, ar.bodyText, true))
                        listener.onContentTextAvailable(ar.id)
                    }
                } catch(e:IndexOutOfBoundsException){
                    // Ignored: no article at this index
                }
            }
        }
    }

    /**
     * The null-safe checks let this run harmlessly before setupViews or after the fragment loses
     * its activity. The downloaded file name is passed to the adapter to decide which active pages
     * to reload.
     */
    override fun fileDownloaded(issueId: String, downloadedFile: String) {
        if (issueId == issue?.id) {
            activity?.let { activity ->
                activity.runOnUiThread {
                    articleViewPagerAdapter?.requestReloadActiveArticles(downloadedFile)
                }
            }
        }
    }

    /**
     * The top bar is made invisible until the current article is fully downloaded. Button
     * visibility and labels are re-applied only when the article index differs from
     * lastLoadedHeader: if both are 4, that part is skipped. The bookmark image is refreshed on
     * every call.
     */
    private fun loadArticleTopBar() {
        articleTopBar?.also { topBar ->
            issue!!.currentArticle?.also { article ->
                if (article.isFullyDownloaded) {
                    topBar.visibility = View.VISIBLE

                    if (article.index != lastLoadedHeader) {
                        lastLoadedHeader = article.index
                        // Online articles get no read-out-loud or font size buttons. Offline ones
                        // show font size always and read-out-loud only when it is enabled in
                        // settings.
                        if (IssueUtil.shouldShowOnlineArticle(issue!!.currentArticle.onlineURL)) {
                            topBar.setMenuVisibility(R.id.img_readout_loud_btn, View.GONE)
                            topBar.setMenuVisibility(R.id.img_font_size_btn, View.GONE)
                        } else {
                            topBar.setMenuVisibility(R.id.img_readout_loud_btn, if (CCISettingsManager.getCCIEmbedKitSettings().isReadoutLoudEnabled) View.VISIBLE else View.GONE)
                            topBar.setMenuVisibility(R.id.img_font_size_btn, View.VISIBLE)
                        }
                        // Share is shown only when sharing is enabled and the article has an
                        // online URL, overriding what setupViews set.
                        topBar.setMenuVisibility(R.id.img_share_btn, if (!CCISettingsManager.getCCIEmbedKitSettings().articleShareEnabled || article.onlineURL.isEmpty()) View.GONE else View.VISIBLE)

                        topBar.setGroupLabelText(article.group!!.name)
                        // The page label shows the logical index of the article's parent page in
                        // the thumbnail page format.
                        topBar.setPageLabelText(String.format(getString(R.string.thumbnail_page_info), article.calculateParentPageLogicalIndex().toString()))
                    }
                } else {
                    topBar.visibility = View.INVISIBLE
                }
            }
            if (checkIfAlreadyBookmarked(mRepository!!, issue!!.currentArticle.id)) {
                topBar.setBookmarkImage(R.drawable.article_top_filled_bookmark)
            } else {
                topBar.setBookmarkImage(R.drawable.article_top_menu_add_bookmark)
            }
        }
    }

    /**
     * Reloads only the pages the adapter treats as active, for example after a font size change.
     */
    protected fun reloadActiveArticles() {
        articleViewPagerAdapter!!.reloadActivePages()
    }

    /**
     * The pager adapter itself acts as the container for normal-size article components.
     */
    fun getNormalSizeViewContainer(): ArticleViewComponentContainer? {
        return articleViewPagerAdapter
    }

    /**
     * Toggles the bookmark of the current article. When it already exists, it is deleted and the
     * snackbar's Undo re-saves the same data prepared before the deletion. Otherwise it is saved
     * and the snackbar's Delete removes it again. The icon in the menu or top bar is switched to
     * match after each step, and a bookmark-click event is reported in both cases.
     */
    override fun generateBookmark() {
        val bookmarkData = prepareBookmarkData(Bookmark.Type.ARTICLE)
        if (mRepository == null) {
            mRepository = BookmarkRepository(requireContext())
        }
        if (checkIfAlreadyBookmarked(mRepository!!, bookmarkData.refId!!)) {
            deleteBookmark(mRepository!!, Objects.requireNonNull(getBookmarkData(mRepository!!, bookmarkData.refId!!)))
            if (activity is NewArticlePageActivity_) {
                mMenu!!.findItem(R.id.bookmarkArticle).icon = ContextCompat.getDrawable(requireActivity(), R.drawable.article_top_menu_add_bookmark)
            } else {
                articleTopBar!!.setBookmarkImage(R.drawable.article_top_menu_add_bookmark)
            }

            Snackbar.make(pager!!, getString(R.string.text_bookmark_removed), Snackbar.LENGTH_SHORT)
                .setActionTextColor(ContextCompat.getColor(requireActivity(), R.color.snackbar_action_text_color))
                .setAction("Undo") {
                    saveBookmarkData(mRepository!!, bookmarkData)
                    if (activity is NewArticlePageActivity_) {
                        mMenu!!.findItem(R.id.bookmarkArticle).icon = ContextCompat.getDrawable(requireActivity(), R.drawable.article_top_filled_bookmark)
                    } else {
                        articleTopBar!!.setBookmarkImage(R.drawable.article_top_filled_bookmark)
                    }
                }.show()
        } else {
            saveBookmarkData(mRepository!!, bookmarkData)
            if (activity is NewArticlePageActivity_) {
                mMenu!!.findItem(R.id.bookmarkArticle).icon = ContextCompat.getDrawable(requireActivity(), R.drawable.article_top_filled_bookmark)
            } else {
                articleTopBar!!.setBookmarkImage(R.drawable.article_top_filled_bookmark)
            }
            Snackbar.make(pager!!, getString(R.string.text_bookmark_added), Snackbar.LENGTH_SHORT)
                .setActionTextColor(ContextCompat.getColor(requireActivity(), R.color.snackbar_action_text_color))
                .setAction("Delete") {
                    deleteBookmark(mRepository!!, getBookmarkData(mRepository!!, bookmarkData.refId!!))
                    if (activity is NewArticlePageActivity_) {
                        mMenu!!.findItem(R.id.bookmarkArticle).icon = ContextCompat.getDrawable(requireActivity(), R.drawable.article_top_menu_add_bookmark)
                    } else {
                        articleTopBar!!.setBookmarkImage(R.drawable.article_top_menu_add_bookmark)
                    }
                }.show()
        }
        reportCurrentArticleEvent(0, CCIEventActionEnum.CCIEventActionEmbedKitArticleBookmarkButtonClick, -1.0f)
    }

    /**
     * Built from the pager's root view together with the current article's id and the given
     * bookmark type.
     */
    private fun prepareBookmarkData(type: Bookmark.Type): BookmarkData {
        return BookmarkHelper.prepareBookmarkData(pager!!.rootView, issue!!, issue!!.currentArticle.id, type)
    }

    /**
     * Supplies playlist text to ReadoutLoudPlayer. A null bodyText triggers
     * createArticleHtmlString and is read again afterwards. With no issue or no article for the
     * id, an empty teaser, a null body and not-downloaded are returned.
     */
    override fun getContentForId(id: String): ReadableText =
        issue?.cciArticleJsonModel?.getCCIArticleModelById(id)?.let { ar ->
            var bodyText = ar.bodyText
            if (bodyText == null) {
                ar.createArticleHtmlString()
                bodyText = ar.bodyText
            }
            ReadableText(ar.teaserText, bodyText, ar.isFullyDownloaded)
        } ?: ReadableText("", null, false)


    /**
     * TAG is used when logging finished print page loads.
     */
    companion object {
        private val TAG = NewArticlePageFragment::class.java.name
        private const val MINIMUM_TIME_TO_CONSIDER_AS_ARTICLE_READ = 5L
    }
}
