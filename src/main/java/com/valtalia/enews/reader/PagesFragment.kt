package com.valtalia.enews.reader

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.valtalia.bookmark.data.BookmarkData
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.enews.activities.archive.BookmarkGenerator
import com.valtalia.enews.activities.archive.BookmarkHelper
import com.valtalia.enews.activities.pageview.NonInterceptingViewPager
import com.valtalia.enews.activities.pageview.digital.HorizontalPageViewPagerAdapter
import com.valtalia.enews.activities.pageview.digital.PhysicalIssue
import com.valtalia.enews.activities.pageview.digital.span.SpanFragment
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.events.notification.PageDownloadedListener
import com.valtalia.enews.features.ICropFeature
import com.valtalia.enews.features.SdkContextInfo
import com.valtalia.enews.features.internal.FeaturesController
import com.valtalia.enews.model.Bookmark
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.lib.enews.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reader's pages destination: the issue's columns in a horizontal pager (one SpanFragment per
 * column, see PhysicalIssue), opened at the issue's current page. A swipe makes the column's page
 * the current one, records the page left in the navigation history, selects its thumbnail and
 * reports the page view (a reading event and the span's analytics). Its menu toggles the thumbnail
 * scrubber, bookmarks the current page and, with enable_crop, crops it (the registered ICropFeature).
 *
 * Arguments: [ReaderActivity.ISSUE_ID_EXTRA], [ReaderActivity.PARENT_ACTIVITY_EXTRA].
 */
open class PagesFragment : Fragment(), PagesContainer, PageDownloadedListener, BookmarkGenerator {

    lateinit var issueId: String
    var parentActivity: String? = null
    lateinit var issue: Issue
    private lateinit var physicalIssue: PhysicalIssue
    private var pager: NonInterceptingViewPager? = null
    private var pagerAdapter: HorizontalPageViewPagerAdapter? = null
    private var bookmarkMenuItem: MenuItem? = null
    private var currentPageBookmarked = false

    /** Off while the reader moves the pager itself (a thumbnail tap reports its own event). */
    private var analyticOnPageChangeAllowed = true

    /** On around moves of the pager that are no swipe. */
    private var skipPageSelected = false

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.reader_pages_menu, menu)
            bookmarkMenuItem = menu.findItem(R.id.reader_page_bookmark)
            bookmarkMenuItem?.isVisible = CCISettingsManager.getCCIEmbedKitSettings().isBookmarkEnabled()
            updateBookmarkIcon()
            menu.findItem(R.id.reader_crop_page)?.isVisible = CCISettingsManager.getCCIEmbedKitSettings().isEnableCrop()
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.reader_toggle_thumbnails -> {
                    (activity as? IReaderView)?.toggleScrubber()
                    true
                }
                R.id.reader_page_bookmark -> {
                    generateBookmark()
                    true
                }
                R.id.reader_crop_page -> {
                    cropShownPage()
                    true
                }
                else -> false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reader_pages_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        issueId = arguments.getString(ReaderActivity.ISSUE_ID_EXTRA)!!
        parentActivity = arguments.getString(ReaderActivity.PARENT_ACTIVITY_EXTRA)
        issue = IssueManager.getInstance().get(issueId)

        // Opening another issue starts its history anew; coming back to the same one keeps it.
        val history = IssueManager.getInstance().getNavigationHistoryController()
        history.setOrientation(isPortrait())
        if (issueId != history.getNavigationHistoryIssueId()) {
            history.reset(issueId, CCISettingsManager.getCCIEmbedKitSettings().isNavigationHistoryEnabled())
        } else {
            history.init()
        }

        physicalIssue = PhysicalIssue(issue, isSinglePageViewMode())
        val adapter = HorizontalPageViewPagerAdapter(
            childFragmentManager, physicalIssue, (activity as? ReaderActivity)?.mThumbnailPageViewController
        )
        pagerAdapter = adapter
        val pagesPager: NonInterceptingViewPager = view.findViewById(R.id.reader_pages_pager)
        pager = pagesPager
        pagesPager.adapter = adapter
        pagesPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (!skipPageSelected) {
                    columnSelected(position)
                }
            }
        })
        issue.getCurrentPage()?.let { updatePager(it.getIndex()) }

        requireActivity().addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onStart() {
        super.onStart()
        Notifier.addPageDownloadedListener(this)
    }

    override fun onStop() {
        Notifier.removePageDownloadedListener(this)
        super.onStop()
    }

    override fun onDestroyView() {
        pager = null
        pagerAdapter = null
        bookmarkMenuItem = null
        super.onDestroyView()
    }

    /** The user swiped to another column: its page becomes the current one. */
    private fun columnSelected(position: Int) {
        updatePageNavigationHistoryItem()
        val change = physicalIssue.swipeTo(position, 0, PhysicalIssue.Axis.horizontal, isSinglePageViewMode())
        if (change.physicalUpdate) {
            notifyPagesChanged()
        }
        (activity as? ReaderActivity)?.selectThumbnail(position)
        if (analyticOnPageChangeAllowed) {
            notifyAnalyticsServiceForPageView()
            issue.getCurrentPage()?.let { page ->
                AnalyticsHelper.reportEventWithPageInformation(
                    issue, CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                    CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView, requireContext(),
                    eventString = page.getName(), pageNumberOfEvent = page.getIndex()
                )
            }
        }
        updateBookmarkIcon()
    }

    fun setAnalyticOnPageChangeAllowed(allowed: Boolean) {
        analyticOnPageChangeAllowed = allowed
    }

    /**
     * Starts the registered crop feature on the PDF of the page on screen (nothing while it is a
     * web page or not loaded yet).
     */
    private fun cropShownPage() {
        val pdfPath = currentSpanFragment()?.takeIf { it.view != null }?.getShownPagePdfUrl() ?: return
        val feature = FeaturesController.INSTANCE.getFeatureOfType(ICropFeature::class.java) as? ICropFeature ?: return
        AnalyticsHelper.reportEventWithPageInformation(
            issue, CCIEventContextEnum.CCIEventContextEmbedKitPageView,
            CCIEventActionEnum.CCIEventActionEmbedKitPagesCropButtonClick, requireContext(),
            eventString = issue.getCurrentPage()?.getName(), pageNumberOfEvent = issue.getCurrentPage()?.getIndex() ?: 0
        )
        feature.startFeatureFlow(
            requireActivity(),
            SdkContextInfo(issueId, issue.getCurrentPage()?.getId(), mapOf(ICropFeature.INPUT_FILE_PATH_KEY to pdfPath))
        )
    }

    private fun isPortrait(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    private fun currentSpanFragment(): SpanFragment? =
        pager?.let { pagerAdapter?.getFragment(it.currentItem) as? SpanFragment }

    override fun getPhysicalIssueFromContainer(): PhysicalIssue = physicalIssue

    override fun updatePageNavigationHistoryItem() {
        IssueManager.getInstance().getNavigationHistoryController().updateNavigationHistory()
    }

    override fun setBookmarkMenuItemEnable(enable: Boolean) {
        bookmarkMenuItem?.isEnabled = enable
    }

    override fun logicalPageSelected(verticalIndex: Int) {
        pager?.let { (activity as? ReaderActivity)?.selectThumbnail(it.currentItem) }
        updateBookmarkIcon()
    }

    override fun notifyPagesChanged() {
        pagerAdapter?.notifyPagesChanged()
    }

    /**
     * Shows the issue page with that index (its column, and its place in the column) without
     * counting it as a swipe.
     */
    override fun updatePager(index: Int) {
        val pagesPager = pager ?: return
        val coordinates = physicalIssue.getPhysicalCoordinatesOfPage(index) ?: return
        skipPageSelected = true
        pagesPager.setCurrentItem(coordinates.horizontal, false)
        skipPageSelected = false
        val change = physicalIssue.jumpTo(coordinates.horizontal, coordinates.vertical, isSinglePageViewMode())
        if (change.physicalUpdate) {
            notifyPagesChanged()
        }
        (pagerAdapter?.getFragment(coordinates.horizontal) as? SpanFragment)?.updatePager(coordinates.vertical)
        (activity as? ReaderActivity)?.selectThumbnail(coordinates.horizontal)
        updateBookmarkIcon()
    }

    /** Moves to the column as a swipe does (its page becomes current, the page view is reported). */
    override fun updatePagerWihoutSkipPageSelected(index: Int) {
        val pagesPager = pager ?: return
        if (pagesPager.currentItem != index) {
            pagesPager.setCurrentItem(index, false)
        } else {
            (pagerAdapter?.getFragment(index) as? SpanFragment)
                ?.updatePager(physicalIssue.getLastValidIndexInPhysicalSpan(index))
        }
    }

    override fun notifyAnalyticsServiceForPageView() {
        currentSpanFragment()?.takeIf { it.view != null }?.notifyAnalyticsServiceForPageView()
    }

    override fun needToInterceptTouchEvents(event: MotionEvent?): Boolean = false

    /** One page per column in portrait, or when pages fit the width. */
    override fun isSinglePageViewMode(): Boolean =
        isPortrait() || CCISettingsManager.getCCIEmbedKitSettings().isPageFitToWidth()

    override fun pageDownloaded(issueId: String?, pageIndex: Int) {
        if (issueId != this.issueId) return
        activity?.runOnUiThread {
            val coordinates = if (pager != null) physicalIssue.getPhysicalCoordinatesOfPage(pageIndex) else null
            coordinates ?: return@runOnUiThread
            pagerAdapter?.getFragment(coordinates.horizontal)
                ?.takeIf { it.view != null }
                ?.reloadPage(coordinates.vertical)
        }
    }

    /**
     * Shows whether the current page is bookmarked. The lookup runs off the main thread; the icon
     * follows once it is done.
     */
    fun updateBookmarkIcon() {
        if (bookmarkMenuItem == null || view == null) return
        val pageId = issue.getCurrentPage()?.getId() ?: return
        val repository = BookmarkRepository(requireContext().applicationContext)
        viewLifecycleOwner.lifecycleScope.launch {
            val bookmarked = withContext(Dispatchers.IO) {
                BookmarkHelper.checkIfAlreadyBookmarked(repository, pageId)
            }
            currentPageBookmarked = bookmarked
            bookmarkMenuItem?.apply {
                setIcon(if (bookmarked) R.drawable.reader_page_bookmark_added else R.drawable.reader_page_bookmark_add)
                setTitle(if (bookmarked) R.string.reader_remove_page_bookmark else R.string.reader_add_page_bookmark)
            }
        }
    }

    /**
     * Bookmarks the current page, with a snapshot of it as the thumbnail, or removes its bookmark
     * when it has one.
     */
    override fun generateBookmark() {
        val page = issue.getCurrentPage() ?: return
        val repository = BookmarkRepository(requireContext().applicationContext)
        // The fragment's own scope: the change is kept even when the user leaves the pages at once.
        if (currentPageBookmarked) {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    BookmarkHelper.deleteBookmark(repository, BookmarkHelper.getBookmarkData(repository, page.getId()))
                }
                updateBookmarkIcon()
            }
            return
        }
        val spanBookmark: BookmarkData? = currentSpanFragment()?.takeIf { it.view != null }?.prepareBookmarkData()
        val bookmark = spanBookmark
            ?: BookmarkHelper.prepareBookmarkData(requireView(), issue, page.getId(), Bookmark.Type.PAGE)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                BookmarkHelper.saveBookmarkData(repository, bookmark)
            }
            updateBookmarkIcon()
        }
    }
}
