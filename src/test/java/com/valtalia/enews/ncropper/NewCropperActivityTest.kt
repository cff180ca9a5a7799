/*
 * Opens the reader on the sample issue and clicks its crop item until the crop activity's intent
 * is recorded. The test builds NewCropperActivity from that intent and drives it through crop,
 * share and cancel. The intent's input_file_path must end with the current page's PDF path. Both
 * the crop bitmap and the shared file must match the size of the starting selection, and after
 * cancel a second crop must add no result view. waitFor polls with 20 ms sleeps and main-looper
 * runs for up to 10 s, because starting the feature, setting the selection and cropping all finish
 * after background work.
 */
package com.valtalia.enews.ncropper

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The crop feature as the app registers it at start-up, started from the reader's pages menu on
 * the page PDF shown.
 */
@RunWith(RobolectricTestRunner::class)
class NewCropperActivityTest {
    private val fixture = SampleIssueFixture()
    private val issue get() = fixture.issue

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun theReadersCropItemOpensThePagePdfAndSharesACropOfTheSelectedSize() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        IssueViewManager.getInstance().showIssueInReaderView(issue, launcher, "com.example.host.action.VIEW")
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        var cropIntent: Intent? = null
        // The click is retried on each poll until it records an intent; nextStartedActivity stays
        // null until then.
        waitFor("crop feature started") {
            shadowOf(reader).clickMenuItem(R.id.reader_crop_page)
            cropIntent = shadowOf(reader).nextStartedActivity
            cropIntent != null
        }
        assertEquals(NewCropperActivity::class.java.name, cropIntent!!.component!!.className)
        assertTrue(cropIntent!!.getStringExtra("input_file_path")!!.endsWith(issue.getCurrentPage().getPagePdf()))

        val cropper = Robolectric.buildActivity(NewCropperActivity::class.java, cropIntent).setup().get()
        // The starting selection is set asynchronously, and its size is the size the crop should
        // have.
        waitFor("starting selection") { cropper.cropperRectangle.currentSelectionRect != null }
        val selection = cropper.cropperRectangle.currentSelectionRect!!

        shadowOf(cropper).clickMenuItem(R.id.crop_image)
        waitFor("crop shown") { cropper.displayResultView.drawable != null }
        val crop = (cropper.displayResultView.drawable as BitmapDrawable).bitmap
        // The crop bitmap is exactly the selection's width and height in pixels.
        assertEquals(selection.width(), crop.width)
        assertEquals(selection.height(), crop.height)

        shadowOf(cropper).clickMenuItem(R.id.page_image_share)
        val share = shadowOf(cropper).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelbevan.thehindu.android.provider", stream.authority)
        // The provider's file (Robolectric can't hand out its descriptor).
        val shared = BitmapFactory.decodeFile(java.io.File(cropper.cacheDir, "images/" + stream.lastPathSegment).path)
        assertNotNull(shared)
        assertEquals(selection.width(), shared.width)
        assertEquals(selection.height(), shared.height)

        // Cancel drops the selection and shows the page again; Crop before a new selection crops nothing.
        shadowOf(cropper).clickMenuItem(R.id.cancel_crop_image)
        shadowOf(cropper).clickMenuItem(R.id.crop_image)
        idle()
        // A null parent means no result view was put back into the hierarchy after cancel followed
        // by crop.
        assertNull(cropper.displayResultView.parent)
    }
}
