/*
 * Runs SearchActivity against a content server on a free loopback port that also serves as the
 * portal. The first test gives the user paid access and searches for a word. It taps the first of
 * two results, confirms the download of that result's issue, and expects the reader to open on
 * that issue with the matching article current. The second test checks that a blank search sends
 * no request and shows nothing. tearDown stops the server and restores the settings and Composer
 * state so the tests do not affect each other.
 */
package com.pelbevan.thehindu.android.app.activities

import com.pelbevan.thehindu.android.app.fragments.waitUntil
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.nativesearchkit.TestAndroidKeyStore
import contentserver.ContentServer
import io.piano.android.composer.Composer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The archive search: the search kit's SearchFragment asks the content server, a result opens in the reader. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val server = ContentServer()

    @Before
    fun setUp() {
        TestAndroidKeyStore.install()
        // Port 0 lets the server take any free port; the address it returns is used for both
        // epaper.server and the portal URL.
        val base = server.start(0)
        System.setProperty("epaper.server", base)
        // Issues are fetched from the portal, which is the content server here.
        CCISettingsManager.getCCIEmbedKitSettings().portalUrl = "$base/ccidist-ws/th/"
        // Every issue on the device is deleted, so a result's issue must be downloaded, which
        // brings up the confirm dialog that the first test clicks.
        IssueManager.getInstance().let { issues -> issues.issueDataStates.forEach { issues.delete(it.issueIdentifier) } }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("epaper.server")
        Composer.resetForTest()
        // Reinitialising the settings drops the portal URL set in setUp.
        CCISettingsManager.init(app)
    }


    private fun search(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.search_text).setText(text)
        activity.findViewById<View>(R.id.search_button).performClick()
    }

    private fun results(activity: Activity) = activity.findViewById<RecyclerView>(R.id.search_results)

    @Test
    fun aWordOfAnArticleFindsItAndATapOpensItInTheReader() {
        // A Piano token, PAIDUSER access and an access check are put in place before the screen
        // opens; the check's callback is left empty.
        SharedPreferencesUtil.getInstance(app).pianoToken = "token-reader"
        Composer.setAccessForTest("PAIDUSER")
        CommonUtils.checkIfUserHasAccess(app, "https://epaper.example/search") {}
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

        search(activity, "recipes")
        waitUntil("the results") { results(activity).childCount == 2 }

        // Index 0 of the sample issues of th_chennai-magazine is the issue that the first result
        // belongs to and the reader must open.
        val newest = server.sampleIssues().issuesOf("th_chennai-magazine")[0]
        val first = results(activity).getChildAt(0)
        assertEquals("Three recipes for the rainy season", first.findViewById<TextView>(R.id.search_item_headline).text.toString())
        assertEquals("2 results", activity.findViewById<TextView>(R.id.search_result_count).text.toString())
        first.performClick()
        // The issue isn't on the device: confirm its download.
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var reader: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in reader on
        // the poll that finds it.
        waitUntil("the reader") { shadowOf(activity).nextStartedActivity?.also { reader = it } != null }

        assertEquals(NewArticlePageActivity_::class.java.name, reader!!.component?.className)
        assertEquals(newest.number, reader!!.getStringExtra(NewArticlePageActivity_.ISSUE_ID_EXTRA))
        // The tapped result is article m2 of that issue, so it must be the issue's current article
        // once the reader opens.
        assertEquals(newest.articleId("m2"), IssueManager.getInstance().get(newest.number).currentArticle.id)
    }

    @Test
    fun anEmptySearchShowsNoResultsAndNoError() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

        search(activity, "   ")
        // Half a second of looper time lets any work the click posted run before the test checks
        // that no request was sent and no dialog was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(0, results(activity).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_message).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_result_count).visibility)
        assertFalse(server.requests().any { it.contains("/search") })
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
