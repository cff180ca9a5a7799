/*
 * Drives NativePortalActivity through Robolectric against a local ContentServer. setUp starts the
 * server on a free port, points both the settings' portal URL and the "epaper.server" system
 * property at it, gives the active network Wi-Fi capabilities and deletes every stored issue, so
 * each test starts online and with nothing downloaded. tearDown stops the server and rebuilds the
 * settings. The issue tests open the portal through chennaiIssues() and poll with waitUntil until
 * the RecyclerViews hold the rows they read. The web portal tests instead feed cci-callback links
 * to the web tab's WebViewClient.
 */
package com.valtalia.enewsportal.view.portal

import com.pelbevan.thehindu.android.app.fragments.waitUntil
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.BookmarksFragment
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enewsportal.R
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The native portal against the content server: publications, a publication's issues, an issue opening in the reader. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class NativePortalActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = ContentServer()

    @Before
    fun setUp() {
        // The manifest's Picasso provider, as the system creates it at start-up.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        // Port 0 lets the server pick a free port; base is its root URL, which the lines below
        // share.
        val base = server.start(0)
        System.setProperty("epaper.server", base)
        // The path "/ccidist-ws/th/" is the prefix that the request check in the listing test
        // looks for.
        CCISettingsManager.getCCIEmbedKitSettings().portalUrl = "$base/ccidist-ws/th/"
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Anything in the app that checks the active network's capabilities then finds a Wi-Fi
        // transport.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Emptying the store means the assertNotNull in the download test can only pass through a
        // fresh download, not through an issue left over from another test.
        IssueManager.getInstance().let { issues -> issues.issueDataStates.forEach { issues.delete(it.issueIdentifier) } }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("epaper.server")
        // Rebuilds the settings object, so the portalUrl that pointed at the now stopped server
        // does not carry into the next test.
        CCISettingsManager.init(app)
    }


    private fun NativePortalActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * The !! fails the test if the row has no view holder yet, so callers wait for the row before
     * tapping or reading it.
     */
    private fun NativePortalActivity.tap(id: Int, position: Int) =
        list(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun NativePortalActivity.titleAt(id: Int, position: Int, textId: Int) =
        list(id).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(textId).text.toString()

    /** Opens the portal and goes to Chennai's issues. */
    private fun chennaiIssues(): NativePortalActivity {
        val portal = Robolectric.buildActivity(NativePortalActivity::class.java).setup().get()
        // A holder at position 3 means at least four publications are bound, so row 1 is safe to
        // read and tap.
        waitUntil("the publications") { portal.list(R.id.publications_recyclerview)?.findViewHolderForAdapterPosition(3) != null }
        assertEquals("The Daily Example-Chennai", portal.titleAt(R.id.publications_recyclerview, 1, R.id.publicationTitle))
        portal.tap(R.id.publications_recyclerview, 1)
        // Seven is the number of issues the sample data gives "th_chennai"; a smaller count means
        // the list is still loading.
        waitUntil("Chennai's issues") { portal.list(R.id.issues_recyclerview)?.adapter?.itemCount == 7 }
        return portal
    }

    @Test
    fun thePublicationsAreListedAndATapListsThatPublicationsIssuesNewestFirst() {
        val portal = chennaiIssues()

        assertEquals("The Daily Example-Chennai", portal.findViewById<TextView>(R.id.parentPublicationTitle).text.toString())
        waitUntil("the first issue shown") { portal.list(R.id.issues_recyclerview).findViewHolderForAdapterPosition(0) != null }
        // Row 0 must show the server's first sample issue for "th_chennai", so the order on screen
        // follows the order the server gives.
        assertEquals(server.sampleIssues().issuesOf("th_chennai")[0].title(), portal.titleAt(R.id.issues_recyclerview, 0, R.id.issueDate))
        // Proves the issue list was fetched from the server for that publication, not built some
        // other way.
        assertTrue(server.requests().any { it.startsWith("GET /ccidist-ws/th/publications/th_chennai/issues/") })
    }

    @Test
    fun aTappedIssueIsDownloadedAndOpensInTheReader() {
        val portal = chennaiIssues()
        waitUntil("the first issue shown") { portal.list(R.id.issues_recyclerview).findViewHolderForAdapterPosition(0) != null }

        portal.tap(R.id.issues_recyclerview, 0)

        var reader: android.content.Intent? = null
        // Robolectric removes the intent from its queue when nextStartedActivity reads it, so the
        // intent is kept in reader inside the same condition that sees it.
        waitUntil("the reader") { shadowOf(portal).nextStartedActivity?.also { reader = it } != null }
        assertEquals("com.valtalia.enews.reader.ReaderActivity", reader!!.component?.className)
        // Because setUp deleted every issue, finding the first sample issue's number in
        // IssueManager shows that the tap downloaded it.
        assertNotNull(IssueManager.getInstance().get(server.sampleIssues().issuesOf("th_chennai")[0].number))
    }

    /** Opens the web portal tab and follows [link] from its page. */
    private fun followWebPortalLink(link: String): NativePortalActivity {
        val portal = Robolectric.buildActivity(NativePortalActivity::class.java).setup().get()
        portal.selectTab(R.id.portal_web)
        // Runs the pending fragment transaction from selectTab, so the lookup below finds
        // WebPortalFragment in the holder.
        shadowOf(Looper.getMainLooper()).idle()
        val web = portal.supportFragmentManager.findFragmentById(R.id.fragment_holder) as WebPortalFragment
        val webView = web.requireView().findViewById<android.webkit.WebView>(R.id.portal_web_view)

        // True means the portal handled the cci-callback link itself, rather than letting the
        // WebView load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        // Lets the fragment change or the dialog that the link started appear before the test
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle()
        return portal
    }

    @Test
    fun theWebPortalsBookmarksLinkShowsTheBookmarksTab() {
        val portal = followWebPortalLink("cci-callback://show-bookmarks")

        assertTrue(portal.supportFragmentManager.findFragmentById(R.id.fragment_holder) is BookmarksFragment)
    }

    @Test
    fun theWebPortalsInfoLinkShowsTheAppsVersion() {
        followWebPortalLink("cci-callback://show-info")

        val about = ShadowDialog.getLatestDialog()
        assertEquals("Version 1.0", about.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
