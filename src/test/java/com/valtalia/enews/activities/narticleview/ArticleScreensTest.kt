/*
 * Runs the reader's article screens under Robolectric on the Chennai sample issue that
 * SampleIssueFixture downloads before each test. Two shadows replace platform classes:
 * RecordingWebView keeps every WebView that loads a URL and can finish a load at once, and
 * RecordingPrintManager records print job names instead of printing. Every activity goes through
 * start(), which keeps its controller so that tearDown can destroy the screens newest first, then
 * reset the bookmark database and stop the server. Tests tap views and menu items and idle the
 * main looper, then check the started intents, the issue's current article or page, and what the
 * shadows recorded.
 */
package com.valtalia.enews.activities.narticleview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.artifex.mupdf.viewer.DocumentContainer
import com.artifex.mupdf.viewer.HitLinkInfo
import com.artifex.mupdf.viewer.ReaderView
import com.valtalia.bookmark.repo.BookmarkRepository
import com.valtalia.bookmark.repo.resetBookmarkDatabase
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.enews.reader.SectionTabLayout
import com.valtalia.enews.reader.issue_overview.IssueOverviewActivity_
import com.valtalia.enews.activities.articleview.ArticleViewActivity_
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager
import com.valtalia.lib.enews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** The article screens on an issue downloaded from the content server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ArticleScreensTest.RecordingWebView::class, ArticleScreensTest.RecordingPrintManager::class])
class ArticleScreensTest {

    /**
     * Web views as Robolectric has them, remembered when they load a page (the print one is
     * off-screen); while [finishLoads] is set, a load ends at once with the client's callbacks.
     */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * When finishLoads is set, the client's success callbacks fire before the shadow's own
         * loadUrl runs; the view is added to loads only afterwards.
         */
        @Implementation
        public override fun loadUrl(url: String?) {
            if (finishLoads) performSuccessfulPageLoadClientCallbacks()
            super.loadUrl(url)
            loads += this
        }

        companion object {
            /**
             * The companion lists are static and so survive from test to test; setUp empties them.
             */
            val loads = mutableListOf<RecordingWebView>()
            var finishLoads = false
        }
    }

    /** The print service: records the jobs it is handed. */
    @Implements(PrintManager::class)
    class RecordingPrintManager {
        /**
         * Records only the job name and returns null instead of a PrintJob.
         */
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            jobs += printJobName
            return null
        }

        companion object {
            val jobs = mutableListOf<String>()
        }
    }

    private val fixture = SampleIssueFixture()
    private val issue get() = fixture.issue
    /**
     * Controllers in start order; tearDown walks this list reversed.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        fixture.start()
        // Removes the stored article font size, so a size chosen in one test does not carry into
        // the next.
        FileManager.getInstance().delete("article_font_size.properties")
        RecordingWebView.loads.clear()
        // Only the print test turns instant loads on.
        RecordingWebView.finishLoads = false
        RecordingPrintManager.jobs.clear()
    }

    @After
    fun tearDown() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        resetBookmarkDatabase()
        fixture.stop()
    }

    /**
     * Runs only the tasks due now, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume. The controller is kept for
     * teardown, and the looper is idled so posted work has run before the test reads views.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        screens += controller
        idle()
        return controller.get()
    }

    /** The article screen at [articleId], started as the reader starts it. */
    private fun openArticle(articleId: String): NewArticlePageActivity_ {
        // The intent carries only the issue id, so the article to show must be set on the issue
        // beforehand.
        issue.setCurrentArticle(articleId)
        return start(NewArticlePageActivity_::class.java, NewArticlePageActivity_.intent(app).issueId(issue.id).get())
    }

    /**
     * Each pager page's WebView carries an accessibility tag formatted with its position. For
     * example, page 1 is found by the tag built from 1.
     */
    private fun Activity.bodyOfPage(position: Int): WebView =
        findViewById<View>(R.id.pager).findViewWithTag(getString(R.string.accessibility_article_webview_tag, position))

    /** The id the issue has the template's article under. */
    private fun id(templateId: String) = fixture.sample.articleId(templateId)

    private fun fileUrl(name: String) = "file://" + issue.getFile(name).absolutePath

    @Test
    fun fromAPageTheReaderOpensTheArticleWhichShowsItsTextAndSwipesToTheNext() {
        // A bare Activity acts as the launcher, so the reader intent it is asked to start can be
        // read back from its shadow.
        val launcher = start(Activity::class.java, Intent())
        IssueViewManager.getInstance().showIssueInReaderView(issue, launcher, "com.example.host.action.VIEW")
        val reader = start(ReaderActivity::class.java, shadowOf(launcher).nextStartedActivity)
        // The page's renderer reports a tap on the article a1, as it reports a link tap.
        fun renderer(view: View): ReaderView? = view as? ReaderView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { renderer(group.getChildAt(it)) } }
        (ReaderView::class.java.getDeclaredField("eventListener").apply { isAccessible = true }.get(renderer(reader.window.decorView))
                as DocumentContainer.DocumentEventListener).onLinkClicked(HitLinkInfo("cci-callback://article?id=${id("a1")}"))

        // A cci-callback article link must start the article page screen.
        val started = shadowOf(reader).nextStartedActivity
        assertEquals(NewArticlePageActivity_::class.java.name, started.component!!.className)
        val screen = start(NewArticlePageActivity_::class.java, started)

        val pager = screen.findViewById<ViewPager>(R.id.pager)
        // a1 opens at pager position 0, labelled Page 1.
        assertEquals(0, pager.currentItem)
        assertEquals("Page 1", screen.findViewById<TextView>(R.id.txt_page_label).text.toString())
        assertEquals(fileUrl(id("a1") + ".xhtml"), shadowOf(screen.bodyOfPage(0)).lastLoadedUrl)
        assertTrue(issue.getFile(id("a1") + ".xhtml").readText().contains("Harbour bridge opens to traffic"))

        // Moving the pager to 1 must make a2 the issue's current article.
        pager.currentItem = 1
        idle()
        assertEquals(id("a2"), issue.currentArticle.id)
        assertEquals(fileUrl(id("a2") + ".xhtml"), shadowOf(screen.bodyOfPage(1)).lastLoadedUrl)
    }

    @Test
    fun theSectionsIndexListsTheSectionsAndATapOpensThatArticle() {
        val index = start(NewArticleViewActivity_::class.java, NewArticleViewActivity_.intent(app).issueId(issue.id).get())

        val tabs = index.findViewById<SectionTabLayout>(R.id.articleListSectionTab)
        assertEquals(listOf("News", "Business", "Sport"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val sections = index.findViewById<ViewPager>(R.id.articleListPagerView)
        // The pager may hold only some of its section lists, so the News list is picked by its
        // adapter's groupPos 0.
        val news = (0 until sections.childCount).map { sections.getChildAt(it) as ListView }
            .single { (it.adapter as NewArticleListAdapter).groupPos == 0 }
        assertEquals(4, news.adapter.count)

        // Position 1 of News is a2, which must open the article screen at pager position 1.
        news.performItemClick(news.adapter.getView(1, null, news), 1, 1)

        val started = shadowOf(index).nextStartedActivity
        assertEquals(NewArticlePageActivity_::class.java.name, started.component!!.className)
        val screen = start(NewArticlePageActivity_::class.java, started)
        assertEquals(1, screen.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(id("a2"), issue.currentArticle.id)
    }

    @Test
    fun theTextSizeChangesAndIsKeptForTheNextArticleScreen() {
        val screen = openArticle(id("a1"))
        shadowOf(screen).clickMenuItem(R.id.textSizeController)
        // Slider step 4 is checked to give a text zoom of 130.
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.discreteSlider).progress = 4
        idle()
        assertEquals(130, screen.bodyOfPage(0).settings.textZoom)
        // The first screen is destroyed before the second opens, so the zoom must outlive it.
        screens.removeAt(screens.size - 1).pause().stop().destroy()

        val again = openArticle(id("a2"))
        // a2 sits at pager position 1, so its WebView is looked up under that position.
        assertEquals(130, again.bodyOfPage(1).settings.textZoom)
    }

    @Test
    fun shareBuildsTheChooserWithTheArticlesLink() {
        // With the print sharing type, the shared text is derived from the cciobjects URL. For
        // example, …/OPS/cciobjects.json becomes …/OPS/<a2 id>.xhtml?rev=1.
        CCISettingsManager.getCCIEmbedKitSettings().articleSharingType = app.getString(R.string.sharing_type_print)
        val screen = openArticle(id("a2"))

        shadowOf(screen).clickMenuItem(R.id.shareArticle)

        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed overload needs a newer API level, so the deprecated form is used.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(issue.cciObjectsJsonUrl.replace("cciobjects.json", "${id("a2")}.xhtml?rev=1"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anArticleWithoutLinkIsNotShared() {
        val screen = openArticle(id("a2")) // sharing type "online", and the sample articles have no online URL

        shadowOf(screen).clickMenuItem(R.id.shareArticle)
        idle()

        // Nothing is started, not even a chooser.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun bookmarkingAnArticleListsItAndTheSnackbarActionTakesItOut() {
        val screen = openArticle(id("a3"))
        val bookmarks = BookmarkRepository(app)

        shadowOf(screen).clickMenuItem(R.id.bookmarkArticle)
        idle()
        // The bookmark is stored under the article's id.
        assertEquals(listOf(id("a3")), bookmarks.getBookmarkById(id("a3")).map { it.refId })

        // The snackbar sits in the window's decor view, not in the content layout.
        screen.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertTrue(bookmarks.getBookmarkById(id("a3")).isEmpty())
    }

    @Test
    fun aSwipeToABookmarkedArticleShowsItsBookmarkInTheMenu() {
        val screen = openArticle(id("a4"))
        shadowOf(screen).clickMenuItem(R.id.bookmarkArticle)
        idle()
        // Position 4 holds a5, which has no bookmark; returning to 3 (a4) must show the filled
        // icon again.
        screen.findViewById<ViewPager>(R.id.pager).currentItem = 4
        idle()
        val menu = shadowOf(screen).optionsMenu
        // The menu icon is told apart by the drawable resource it was created from.
        assertEquals(R.drawable.article_top_menu_add_bookmark, shadowOf(menu.findItem(R.id.bookmarkArticle).icon).createdFromResId)

        screen.findViewById<ViewPager>(R.id.pager).currentItem = 3
        idle()
        assertEquals(R.drawable.article_top_filled_bookmark, shadowOf(menu.findItem(R.id.bookmarkArticle).icon).createdFromResId)
    }

    @Test
    fun printHandsTheArticleToThePrintManager() {
        val screen = openArticle(id("a1"))
        // Loads made while opening the screen are dropped, so only the print WebView's load
        // remains. Instant loads give that view the page-finished callback it waits for.
        RecordingWebView.loads.clear()
        RecordingWebView.finishLoads = true

        shadowOf(screen).clickMenuItem(R.id.printArticle)
        idle()

        assertEquals(fileUrl(id("a1") + ".xhtml"), RecordingWebView.loads.single().lastLoadedUrl)
        assertEquals(listOf("ePaper Document"), RecordingPrintManager.jobs)
    }

    @Test
    fun theIndexOpensTheIssueOverviewWhoseTapShowsThatPage() {
        val index = start(NewArticleViewActivity_::class.java, NewArticleViewActivity_.intent(app).issueId(issue.id).get())
        // The floating root button opens the menu that holds the thumbnail button.
        index.findViewById<View>(R.id.floating_root_button).performClick()
        index.findViewById<View>(R.id.floating_thumbnail).performClick()
        val started = shadowOf(index).nextStartedActivity
        assertEquals(IssueOverviewActivity_::class.java.name, started.component!!.className)
        val overview = start(IssueOverviewActivity_::class.java, started)

        val grid = overview.findViewById<GridView>(R.id.issueOverviewGrid)
        assertEquals(4, grid.adapter.count)
        // Grid position 2 is page p3, which must become the current page before the reader starts.
        grid.performItemClick(grid.adapter.getView(2, null, grid), 2, 2)

        assertEquals(ReaderActivity::class.java.name, shadowOf(overview).nextStartedActivity.component!!.className)
        assertEquals("p3", issue.currentPage.id)
    }

    @Test
    fun theOlderArticleViewsIndexShowsTheTappedArticle() {
        issue.setCurrentArticle(id("a1"))
        // The older article view is started with only the issue id, after a1 has been set as the
        // current article.
        val screen = start(ArticleViewActivity_::class.java, ArticleViewActivity_.intent(app).issueId(issue.id).get())
        val index = screen.findViewById<ExpandableListView>(R.id.articleIndexList)

        // Sections News (a1-a4), Business (a5), Sport (a6): a tap on Business' article.
        val business = index.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))
        // The child position is flattened first, because performItemClick takes flat list
        // positions.
        index.performItemClick(index.adapter.getView(business, null, index), business, 0)
        idle()

        // a1 to a4 fill pager positions 0 to 3, so a5 is at 4.
        assertEquals(4, screen.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals(id("a5"), issue.currentArticle.id)
    }
}
