/*
 * Starts CropActivity with an explicit intent carrying the current page image's file URI and the
 * issue id. The test then walks the screen through rotate, crop, share and cancel by calling its
 * menu items. Loading and cropping finish off the main thread, so waitFor polls while running
 * main-looper tasks. The test checks the rotation degrees, the swap of visibility between the crop
 * view and the result view, and that the share intent's content URI names a non-empty file under
 * the cache's images folder.
 */
package com.valtalia.enews.cropper

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.canhub.cropper.CropImageView
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.lib.enews.R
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

/**
 * The image crop screen, started with the intent the legacy page view's crop item builds (the
 * page image's URI and the issue id).
 */
@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    private val fixture = SampleIssueFixture()
    private val issue get() = fixture.issue

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() = fixture.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms, running queued main-thread tasks, and fails with the given message after
     * 10 s.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun thePageImageIsRotatedCroppedSharedAndTheCropCancelled() {
        val image = issue.getFile(issue.getCurrentPage().getPageImage())
        val intent = Intent().setClass(RuntimeEnvironment.getApplication(), CropActivity::class.java)
            .setAction("com.valtalia.enews.cropper.action.VIEW")
            .putExtra(CropActivity.CROPPED_IMAGE_URI_KEY, Uri.fromFile(image).toString())
            .putExtra(CropActivity.ISSUE_ID_KEY, issue.getId())
        // The cropper asks the GPU for its largest texture through EGL, which has no JVM build: a
        // device's common limit stands in.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 4096)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        val cropView = activity.findViewById<CropImageView>(R.id.crop_image_view)
        // Both must be set before the crop item has an image and bounds to work on.
        waitFor("page image shown") { cropView.imageUri != null && cropView.wholeImageRect != null }

        shadowOf(activity).clickMenuItem(R.id.rotate_right_image)
        // One turn to the right is 90 degrees.
        assertEquals(90, cropView.rotatedDegrees)

        shadowOf(activity).clickMenuItem(R.id.crop_image)
        val result = activity.findViewById<View>(R.id.result_image_view)
        // The crop is produced in the background, so the test waits until the result view is
        // shown.
        waitFor("crop shown") { result.visibility == View.VISIBLE }
        assertEquals(View.GONE, cropView.visibility)

        shadowOf(activity).clickMenuItem(R.id.page_image_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertNotNull(stream)
        // The authority of the app's file provider, through which the cropped image is shared.
        assertEquals("com.pelbevan.thehindu.android.provider", stream!!.authority)
        // The URI's last segment names the file written under cacheDir/images; a length above zero
        // shows the crop was actually written.
        assertTrue(java.io.File(activity.cacheDir, "images/" + stream.lastPathSegment).length() > 0)

        shadowOf(activity).clickMenuItem(R.id.cancel_crop_image)
        assertEquals(View.VISIBLE, cropView.visibility)
        assertEquals(View.GONE, result.visibility)
    }
}
