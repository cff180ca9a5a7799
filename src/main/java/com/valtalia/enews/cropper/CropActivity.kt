/*
 * Shows a page image passed in by URI so the user can rotate and crop it, then share, print or
 * email the cropped result. onCreate reads the intent extras (image URI, issue id, parent content
 * type and id) and starts loading the image into the crop view. onCreateOptionsMenu keeps
 * references to the menu items, which the crop-complete listener and cancelCropping switch between
 * a crop mode and a result mode. Cropping is asynchronous: the crop action calls
 * croppedImageAsync, and the listener swaps the crop view for the result image view. Sharing reads
 * the bitmap back from the result view, writes it to a cached PNG, and hands its FileProvider URI
 * to a sharing service; analytics go out through reportCropEvent only when an issue was found.
 */
package com.valtalia.enews.cropper

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import com.canhub.cropper.CropImageView
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.sharing.DefaultSharingService
import com.valtalia.enews.sharing.ISharingService
import com.valtalia.enews.sharing.SharingChannel
import com.valtalia.enews.sharing.SharingContentType
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.TimeUtil
import com.valtalia.enews.util.applyEdgeToEdge
import com.valtalia.lib.enews.R
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropActivity : AppCompatActivity()
{
    /**
     * Assigned in onCreate only when the intent carries the cropped image URI extra.
     */
    private lateinit var cropImageView: CropImageView
    private var cropImageUri : Uri? = null
    private var issue: Issue? = null
    private var parentContentId: String? = null
    /**
     * Stays "PAGE" unless the intent supplies a parent content type.
     */
    private var parentContentType: String = PARENT_CONTENT_TYPE_PAGE
    private lateinit var toolbar: Toolbar
    /**
     * Looked up on the first crop completion; sharePageCrop later reads its drawable back as a
     * BitmapDrawable.
     */
    private lateinit var resultImageView: AppCompatImageView
    /**
     * The menu item fields are null until onCreateOptionsMenu runs, so every visibility change
     * uses ?. and does nothing before the menu exists.
     */
    private var leftRotateMenuItem: MenuItem? = null
    private var rightRotateMenuItem: MenuItem? = null
    private var cropMenuItem: MenuItem? = null
    private var printMenuItem: MenuItem? = null
    private var emailMenuItem: MenuItem? = null
    private var shareMenuItem: MenuItem? = null
    private var cancelMenuItem: MenuItem? = null

    companion object
    {
        val TAG = "CropActivity"
        val CROPPED_IMAGE_URI_KEY = "CROPPED_IMAGE_URI"
        val PARENT_CONTENT_ID_KEY = "CONTENT_ID"
        val PARENT_CONTENT_TYPE_KEY = "PARENT_CONTENT_TYPE"
        val ISSUE_ID_KEY = "ISSUE_ID"
        val PARENT_CONTENT_TYPE_PAGE = "PAGE"
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Runs before super.onCreate so the window draws behind the system bars; applyEdgeToEdge
        // below is then applied to the content root view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_activity)

        window.applyEdgeToEdge(
            findViewById<View>(android.R.id.content).rootView,
            null,
            resources
        )

        // set the toolbar
        toolbar = findViewById(R.id.crop_toolbar)
        // The toolbar must be the support action bar before the menu is created, because
        // onCreateOptionsMenu configures supportActionBar.
        setSupportActionBar(toolbar)

        // With no extras nothing else is set: issue stays null, so sharing shows the error message
        // and no analytics are reported.
        intent?.extras?.let { bundle ->

            bundle.getString(CROPPED_IMAGE_URI_KEY)?.let { uri ->
                cropImageUri = Uri.parse(uri)

                cropImageView = findViewById<CropImageView>(R.id.crop_image_view).apply {
                    // Loading is asynchronous, so the image appears in the crop view once it has
                    // been decoded.
                    setImageUriAsync(cropImageUri)

                    // Called after croppedImageAsync finishes; switches to result mode, the mirror
                    // image of cancelCropping.
                    setOnCropImageCompleteListener { view, result ->
                        // get the cropped image
                        val croppedImage = view.croppedImage
                        cropMenuItem?.isVisible = false
                        // Print and email appear only when the embed kit settings enable them,
                        // while share and cancel are always shown.
                        printMenuItem?.isVisible = CCISettingsManager
                            .getCCIEmbedKitSettings()
                            .isShowPageCropPrintMenu
                        emailMenuItem?.isVisible = CCISettingsManager
                            .getCCIEmbedKitSettings()
                            .isShowPageCropEmailMenu
                        shareMenuItem?.isVisible = true
                        cancelMenuItem?.isVisible = true
                        leftRotateMenuItem?.isVisible = false
                        rightRotateMenuItem?.isVisible = false

                        // make the cropped image visible
                        view.visibility = View.GONE
                        // The first completion finds and fills the result view; later completions
                        // (after a cancel and a new crop) reuse it.
                        if (::resultImageView.isInitialized) {
                            resultImageView.visibility = View.VISIBLE
                            resultImageView.setImageBitmap(croppedImage)
                        } else {
                            // The activity's lookup: inside apply, a plain findViewById searches
                            // the crop view's own children, where the result view isn't.
                            resultImageView = this@CropActivity.findViewById<AppCompatImageView>(
                                R.id.result_image_view
                            ).apply {
                                visibility = View.VISIBLE
                                setImageBitmap(croppedImage)
                            }
                        }

                        reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropComplete)
                    }
                }
            }

            // issue is only looked up when the issue id extra is present; otherwise it stays null.
            bundle.getString(ISSUE_ID_KEY)
                ?.let { issueId ->
                    issue = IssueManager.getInstance().get( issueId)
                }

            bundle.getString(PARENT_CONTENT_TYPE_KEY)
                ?.let { contentType ->
                    parentContentType =  contentType
                }

            bundle.getString(PARENT_CONTENT_ID_KEY)
                ?.let { contentId ->
                    parentContentId = contentId
                }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean
    {
        super.onCreateOptionsMenu(menu)

        // init the crop menu
        menuInflater.inflate(R.menu.crop_menu, menu)

        supportActionBar?.run {
            // show back indicator and title in toolbar
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)

            // The custom home icon replaces the default up arrow only when the settings ask for
            // it.
            if (CCISettingsManager.getCCIEmbedKitSettings().isShowCustomHomeButton) {
                setHomeAsUpIndicator(R.drawable.home_icon_with_tint)
            }
        }

        // Keeping these references lets the crop listener and cancelCropping toggle the items
        // later without going through the menu again.
        menu?.let { ourMenu ->

            leftRotateMenuItem = ourMenu.findItem(R.id.rotate_left_image)
            rightRotateMenuItem = ourMenu.findItem(R.id.rotate_right_image)
            cropMenuItem = ourMenu.findItem(R.id.crop_image)
            printMenuItem = ourMenu.findItem(R.id.page_image_print)
            emailMenuItem = ourMenu.findItem(R.id.page_image_email)
            shareMenuItem = ourMenu.findItem(R.id.page_image_share)
            cancelMenuItem = ourMenu.findItem(R.id.cancel_crop_image)
        }

        // Returning true makes the menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The super result is ignored, and every item, including ids not matched below, is
        // reported as handled.
        super.onOptionsItemSelected(item)

        when (item.itemId) {
            R.id.crop_image -> {
                doCropImage()
            }

            R.id.page_image_share -> {
                sharePageCrop()
                // Only the share action reports an analytics event; print and email report none.
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropShareButtonClick)
            }

            R.id.page_image_print -> {
                sharePageCrop(
                    SharingChannel.PRINT,
                    R.string.not_able_to_print
                )
            }

            R.id.page_image_email -> {
                sharePageCrop(
                    SharingChannel.EMAIL,
                    R.string.not_able_to_email
                )
            }

            R.id.cancel_crop_image -> {
                cancelCropping()
            }

            R.id.rotate_left_image -> {
                rotateImage(false)
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropRotateCounterclockwiseButtonClick)
            }

            R.id.rotate_right_image -> {
                rotateImage(true)
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropRotateClockwiseButtonClick)
            }

            // Respond to the action bar's Home/Up button
            android.R.id.home -> {
                // The back event is reported after onBackPressed has been called.
                onBackPressed()
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropBackButtonClick)
            }
        }

        return true
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Drops the reference to the issue when the activity is destroyed.
        issue = null
    }

    /**
     * Cancel is only visible after a crop has completed, which is also when resultImageView gets
     * assigned.
     */
    private fun cancelCropping()
    {
        resultImageView.visibility = View.GONE
        cropImageView.visibility = View.VISIBLE
        cropMenuItem?.isVisible = true
        printMenuItem?.isVisible = false
        emailMenuItem?.isVisible = false
        shareMenuItem?.isVisible = false
        cancelMenuItem?.isVisible = false
        leftRotateMenuItem?.isVisible = true
        rightRotateMenuItem?.isVisible = true
    }

    private fun rotateImage(isClockwise: Boolean)
    {
        // Clockwise turns the image +90 degrees, counterclockwise -90, e.g. two left taps give
        // -180.
        cropImageView.rotateImage(if (isClockwise) 90 else -90)
    }

    private fun doCropImage()
    {
        // The cropped bitmap arrives in the listener set in onCreate, not through a return value.
        cropImageView.croppedImageAsync()
    }

    /**
     * Writes the bitmap as PNG to cacheDir/images/fileName and returns a content URI for it, or
     * null if writing throws an IOException; PNG is lossless, so the quality argument of 90 has no
     * effect.
     */
    private fun saveImage(
        image: Bitmap,
        fileName: String = "shared_image.png"
    ): Uri?
    {
        val imagesFolder = File(cacheDir, "images")

        try {
            // make sure the folder exists, create it if it doesn't
            if (!imagesFolder.exists()) {
                imagesFolder.mkdirs()
            }

            // create the file, and write the bitmap to it
            val file = File(imagesFolder, fileName)
            // use closes the stream even when compress or flush throws.
            FileOutputStream(file).use { stream ->
                image.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.flush()
            }

            // create the uri for sharing
            return FileProvider.getUriForFile(
                this,
                "$packageName.provider",
                file
            );
        } catch (e: IOException) {
            // After the log, execution falls through to return null, which callers treat as a
            // failed save.
            Log.d(TAG, "IOException while trying to write file for sharing: ${e.message}")
        }

        return null
    }

    private fun sharePageCrop(
        sharingChannel: SharingChannel = SharingChannel.ANDROID_DEFAULT_SHARING,
        errorStringId: Int = R.string.not_able_to_share
    )
    {
        // The file name is the current timestamp plus "_temp.png"; the cast needs the result view
        // to hold a bitmap, which setImageBitmap in the crop listener provides.
        val pageBmpUri = saveImage(
            image = (resultImageView.drawable as BitmapDrawable).bitmap,
            fileName = "${TimeUtil.currentTimeStamp}_temp.png"
        )

        if (pageBmpUri != null) {

            // Uses the first registered ISharingService and falls back to DefaultSharingService
            // when none is registered or the lookup returns null.
            val sharingService =
                ExternalLibServiceHandler.getLibServiceListOfType(ISharingService::class.java)
                    ?.firstOrNull()
                    ?: run { DefaultSharingService() }

            // A missing issue and a failed save both show the same channel-specific error string.
            issue?.let { openIssue ->
                sharingService.doShare(
                    this,
                    openIssue,
                    openIssue.currentPage,
                    pageBmpUri,
                    SharingContentType.PAGE_CROP,
                    sharingChannel
                )
            } ?: showErrorMessage(resources.getString(errorStringId))

        } else {
            showErrorMessage(resources.getString(errorStringId))
        }
    }

    fun showErrorMessage(msg: String)
    {
        // Shown on the window's root view, so it does not depend on which content view is visible.
        Snackbar.make(window.decorView.rootView, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun reportCropEvent(
        eventActionEnum: CCIEventActionEnum,
    ) {
        // Events are tied to the issue's page information, always with transaction "Crop" and page
        // percentage 0, and are skipped when no issue was loaded.
        issue?.let { openIssue ->
            AnalyticsHelper.reportEventWithPageInformation(
                issue = openIssue,
                eventContext = CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                eventAction = eventActionEnum,
                applicationContext = this,
                transactionNumber = "Crop",
                pagePercentage = 0.0f
            )
        }
    }
}
