/*
 * Runs a crop screen that shows a PDF page in a MuPDF ReaderView, with a draggable selection
 * overlay stacked above it in a container. The selected region is rendered to a bitmap on an IO
 * thread, and the page is then swapped for the result image, which can be shared as a PNG through
 * a FileProvider URI. onCreate reads the intent extras into the cfg fields before any views are
 * built, so the overlay, menu and DocumentContainer are set up with those values. The crop, rotate
 * and share menu items and the overlay's touch stay blocked until the reader reports its first
 * page loaded. Cancel restores the reader, the overlay and the menu.
 */
package com.valtalia.enews.ncropper

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.toColorInt
import androidx.core.view.WindowCompat

import com.artifex.mupdf.viewer.DocumentContainer
import com.artifex.mupdf.viewer.PageView
import com.artifex.mupdf.viewer.ReaderView
import com.valtalia.enews.cropper.CropActivity
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.sharing.DefaultSharingService
import com.valtalia.enews.sharing.ISharingService
import com.valtalia.enews.sharing.SharingChannel
import com.valtalia.enews.sharing.SharingContentType
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.applyEdgeToEdge
import com.valtalia.lib.enews.R
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The activity is the overlay's interaction callback. It is registered through setOnUpCallback in
 * initView and again in resetCropState, so drag-end and out-of-bounds events arrive in
 * onRectFinished and onPushedOutOfBounds.
 */
class NewCropperActivity : AppCompatActivity(), OverlayDragRectView.OnInteractionCallback {

    /**
     * The container stacks the reader first and the overlay above it. While a crop runs, the
     * progress overlay sits on top. After a crop, the result image replaces both the reader and
     * the overlay.
     */
    lateinit var container: CropContainerView
    lateinit var cropperRectangle: OverlayDragRectView
    lateinit var displayResultView: ImageView
    lateinit var documentContainer: DocumentContainer

    /**
     * Set from the "input_file_path" extra, by parseIntentExtras and again by
     * setupOverlayDragRectView. It must be assigned before initView parses it, because reading a
     * lateinit that was never set throws.
     */
    lateinit var fileUri: String

    /**
     * Built from the parsed URI's path. Its absolute path is what DocumentContainer opens.
     */
    private lateinit var pdfFile: File
    private lateinit var uri: Uri

    /**
     * The menu items stay null until onCreateOptionsMenu runs, so every access is a safe call.
     * Code that runs earlier simply changes nothing.
     */
    private var cropMenuItem: MenuItem? = null
    private var leftRotateMenuItem: MenuItem? = null
    private var rightRotateMenuItem: MenuItem? = null
    private var shareMenuItem: MenuItem? = null
    private var cancelMenuItem: MenuItem? = null

    /**
     * Null when the issue-id extra is absent. In that case analytics events are skipped and
     * sharing shows an error instead.
     */
    private var issue: Issue? = null

    /**
     * Created on the first crop and reused afterwards.
     */
    private var progressOverlay: FrameLayout? = null
    /**
     * Disposed on cancel and in onDestroy, so a late result never touches views that were removed.
     */
    private var cropDisposable: Disposable? = null
    private lateinit var readerView: ReaderView
    /**
     * True from the start of a crop until doFinally runs. A second tap on Crop during that time
     * only shows a toast.
     */
    private var croppingInProgress = false

    /**
     * Set once by the reader's initial-page listener. It gates overlay touch, the menu styling and
     * the blocked menu actions.
     */
    private var initialPageReady = false

    /**
     * These defaults apply whenever an extra is missing; readConfig overwrites them.
     */
    private var cfgAllowShare = true
    private var cfgAllowRotate = false
    private var cfgEnforcePortrait = true
    private var cfgInitialMarginPct = 0.1f
    private var cfgMaxZoom = 5.0f
    private var cfgSelectionStrokeColor = Color.WHITE
    private var cfgSelectionOuterColor = "#AA000000".toColorInt()
    private var cfgSelectionStrokeWidth = 10
    private var cfgDrawSelectionGridLines = true
    private var cfgDrawCornerResizingArrows = false

    /**
     * Order matters here. readConfig runs before the layout so that the orientation lock and the
     * overlay settings are in place. parseIntentExtras must also run before initView, which reads
     * fileUri.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)

        // Read extras
        intent?.let { readConfig(it) }
        // Portrait vs free orientation
        if (cfgEnforcePortrait) {
            // With portrait enforced, the landscape check in initView reflects whatever
            // configuration is current when it runs.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_new_cropper)
        window.applyEdgeToEdge(this.findViewById<View>(android.R.id.content).rootView, null, resources)
        parseIntentExtras(intent)

        val toolbar: Toolbar = findViewById(R.id.cropToolbar)
        // The toolbar becomes the action bar, so crop_menu is inflated into it by
        // onCreateOptionsMenu.
        setSupportActionBar(toolbar)
        initView()
    }

    /**
     * A null intent leaves fileUri unassigned, and the later read in initView would throw.
     */
    private fun parseIntentExtras(intent: Intent?) {
        intent?.let {
            fileUri = it.getStringExtra("input_file_path") ?: ""
            it.getStringExtra(CropActivity.ISSUE_ID_KEY)?.let { issueId ->
                issue = IssueManager.getInstance()[issueId]
            }
        }
    }

    /**
     * Each extra falls back to a default. For the outer color, grid lines and corner arrows, the
     * fallback is the field's own initializer value.
     */
    private fun readConfig(intent: Intent) {
        cfgAllowShare =
            intent.getBooleanExtra("crop_extra_allow_share", true)
        cfgAllowRotate =
            intent.getBooleanExtra("crop_extra_allow_rotate", false)
        cfgEnforcePortrait =
            intent.getBooleanExtra("crop_extra_enforce_portrait", true)
        cfgInitialMarginPct =
            intent.getFloatExtra("crop_extra_initial_margin_pct", 0.10f)
        // Passed to DocumentContainer as the reader's zoom limit.
        cfgMaxZoom = intent.getFloatExtra(
            "crop_extra_max_zoom", 5.0f
        )

        cfgSelectionStrokeColor = intent.getIntExtra(
            "crop_extra_selection_stroke_color", Color.WHITE
        )

        cfgSelectionStrokeWidth =
            intent.getIntExtra("crop_extra_selection_stroke_width", 10)

        cfgSelectionOuterColor = intent.getIntExtra(
            "crop_extra_selection_outer_color", cfgSelectionOuterColor
        )

        cfgDrawSelectionGridLines = intent.getBooleanExtra(
            "crop_extra_draw_selection_grid_lines",
            cfgDrawSelectionGridLines
        )

        cfgDrawCornerResizingArrows = intent.getBooleanExtra(
            "crop_extra_draw_corner_resizing_arrows",
            cfgDrawCornerResizingArrows
        )

    }

    /**
     * Builds the overlay as a subclass whose onDraw first copies the displayed PageView's current
     * bounds into parentViewRect. This keeps the selection aligned with the page after every pan
     * or zoom. When the displayed view is not a PageView, the previous bounds are kept.
     */
    private fun setupOverlayDragRectView() {
        cropperRectangle =
            object : OverlayDragRectView(this) {
                override fun onDraw(canvas: Canvas) {
                    val pv = readerView.displayedView
                    if (pv is PageView) {
                        parentViewRect.set(pv.left, pv.top, pv.right, pv.bottom)
                    }
                    // Runs after parentViewRect is refreshed, so the rects it prepares use this
                    // frame's page bounds.
                    setupRectsToDraw()
                    super.onDraw(canvas)
                }
            }.apply {
                // Relies on readConfig having already filled the cfg fields.
                initialSelectionMarginPercent = cfgInitialMarginPct
                selectionStrokeColor = cfgSelectionStrokeColor
                setSelectionStrokeWidth(cfgSelectionStrokeWidth)
                setSelectionOuterColor(cfgSelectionOuterColor)
                setShouldDrawSelectionGridLines(cfgDrawSelectionGridLines)
                setShouldDrawCornerResizingArrows(cfgDrawCornerResizingArrows)
            }

        displayResultView = ImageView(this).also {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        fileUri = intent.getStringExtra("input_file_path") ?: ""
        intent.getStringExtra(CropActivity.ISSUE_ID_KEY)?.let {
            issue = IssueManager.getInstance()[it]
        }
    }

    /**
     * Opens the file in a DocumentContainer and stacks its reader and the overlay in the
     * container. Both reader interaction and overlay touch stay off until the initial-page
     * listener enables them.
     */
    private fun initView() {
        container = findViewById(R.id.cropper_view_container)
        container.setBackgroundColor(
            ContextCompat.getColor(
                baseContext,
                R.color.page_view_background_color
            )
        )

        setupOverlayDragRectView()

        displayResultView = ImageView(this).also {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        uri = Uri.parse(fileUri)
        pdfFile = File(uri.path ?: "")

        // The document opens at the display's density DPI with reflow, reader mode, auto-column
        // and dual landscape pages all off, and maxZoom taken from the extras.
        documentContainer = DocumentContainer(
            activity = this,
            issueId = "dummy_issue_url",
            contentId = "dummy_content_id",
            displayDPI = getDisplayDpi(this),
            uri = pdfFile.absolutePath,
            flags = 0,
            reflowEnabled = false,
            readerMode = false,
            cciAutoColumnEnabled = false,
            landscapeModeDualPages = false,
            maxZoom = cfgMaxZoom,
            words = emptyList()
        )

        // Shows two pages when the current configuration is landscape and one otherwise.
        documentContainer.core.setDisplayPages(
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
        )

        readerView = documentContainer.docView
        readerView.tapDisabled = false

        // The reader and the overlay both ignore input until the first page has loaded.
        readerView.setBlockUserInteractionUntilInitialLoad(true)
        cropperRectangle.enableTouch(false)

        readerView.setOnInitialPageLoadListener {
            // The shown page is the base CropContainerView insets for the starting selection.
            readerView.displayedView?.tag = "viewB"
            container.requestLayout()
            initialPageReady = true
            // The menu may not exist yet at this point. onCreateOptionsMenu applies
            // initialPageReady too, so the result is the same whichever runs first.
            updateMenuForInitialLoadState(true)
            cropperRectangle.enableTouch(true)
            showToast(R.string.ready_to_crop)

        }

        // Adding the reader first and the overlay second places the overlay on top, so it draws
        // over the page and sees touches first. A size of -1 means MATCH_PARENT.
        container.apply {
            addView(readerView, ViewGroup.LayoutParams(-1, -1))
            addView(cropperRectangle, ViewGroup.LayoutParams(-1, -1))
            // Routes the overlay's drag-end and edge-push events to this activity.
            cropperRectangle.setOnUpCallback(this@NewCropperActivity)
        }
    }

    /**
     * Writes the selection's left, top, right and bottom plus the container size to the debug log.
     * It is called from onRectFinished.
     */
    fun printLog(rect: Rect) {
        Log.d("OK :  rect_ltrb", "${rect.left} ${rect.top} ${rect.right} ${rect.bottom}")

        Log.d(
            "rect_ltrb",
            "${container.width} ${container.height}"
        )
    }

    /**
     * Only changes how items look: disabled items get a grey title span and an icon alpha of 80
     * out of 255, and enabled items go back to a plain title and alpha 255. The real blocking
     * happens in onOptionsItemSelected. The cancel item is not included.
     */
    private fun updateMenuForInitialLoadState(enabled: Boolean) {
        val items =
            listOf(leftRotateMenuItem, rightRotateMenuItem, cropMenuItem, shareMenuItem)
        for (item in items) {
            val disabledColor = ContextCompat.getColor(this, android.R.color.darker_gray)
            if (item != null) {
                // Title styling via SpannableString
                item.title?.let { t ->
                    if (!enabled) {
                        val spanned = SpannableString(t.toString()).apply {
                            setSpan(
                                ForegroundColorSpan(disabledColor), 0, length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        // Re-enabling converts the title back to a plain string, which drops the
                        // grey span.
                        item.title = spanned
                    } else {
                        // Reset title to plain string
                        item.title = t.toString()
                    }
                }
                // Icon alpha
                item.icon?.mutate()?.let { icon ->
                    icon.alpha = if (enabled) 255 else 80 // ~30% opacity
                }
            }
        }
    }

    /**
     * Rotate items are visible only when the extras allow them. Share stays hidden until a crop
     * result exists. The current ready state is applied at the end, which covers a page that
     * finished loading before the menu was created.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.crop_menu, menu)

        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        menu?.let {
            leftRotateMenuItem = it.findItem(R.id.rotate_left_image)
            rightRotateMenuItem = it.findItem(R.id.rotate_right_image)
            cropMenuItem = it.findItem(R.id.crop_image)
            shareMenuItem = it.findItem(R.id.page_image_share)
            cancelMenuItem = it.findItem(R.id.cancel_crop_image)

            leftRotateMenuItem?.isVisible = cfgAllowRotate
            rightRotateMenuItem?.isVisible = cfgAllowRotate
            shareMenuItem?.isVisible = false // don't show share at startup
        }

        updateMenuForInitialLoadState(initialPageReady)

        return true
    }

    /**
     * Returns the window's default display density DPI, which is used as the document's display
     * DPI.
     */
    private fun getDisplayDpi(activity: Activity): Int {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.densityDpi
    }

    /**
     * Converts the selection's top-left and bottom-right corners into normalized document
     * coordinates through the displayed PageView, which must be a PageView or the cast throws. The
     * reader then zooms to that region, and the returned rect is drawn scaled on the overlay.
     */
    override fun onRectFinished(rect: Rect) {
        printLog(rect)
        val start: FloatArray =
            (readerView.displayedView as PageView).getNormalizedDocRelXY(
                rect.left.toFloat(),
                rect.top.toFloat()
            )
        val end: FloatArray =
            (readerView.displayedView as PageView).getNormalizedDocRelXY(
                rect.right.toFloat(),
                rect.bottom.toFloat()
            )

        // start holds the top-left corner and end the bottom-right, both in normalized page
        // coordinates.
        val rectF1 = RectF(start[0], start[1], end[0], end[1])
        val zoomRect = readerView.zoomToLinkRect2(
            rectF1, RectF(
                rect.left.toFloat(),
                rect.top.toFloat(),
                rect.right.toFloat(),
                rect.bottom.toFloat()
            )
        )
        // Overlay touch stays off after the zoom. Only resetCropState or a failed crop turns it
        // back on.
        cropperRectangle.enableTouch(false)
        cropperRectangle.drawScaledRect(zoomRect)
    }

    /**
     * Pans the reader by half of the push. For example, a push of (40, -20) moves the page by (20,
     * -10). Posting the move runs it on a later pass of the UI loop rather than inside the
     * overlay's touch handling.
     */
    override fun onPushedOutOfBounds(deltaX: Int, deltaY: Int) {
        readerView.post {
            readerView.movePositionBy(deltaX * 0.5f, deltaY * 0.5f)
        }
    }

    /**
     * Until the first page loads, rotate, crop and share only show a loading toast and consume the
     * tap. Home and cancel are handled at any time.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val blockedIds = setOf(
            R.id.rotate_left_image,
            R.id.rotate_right_image,
            R.id.crop_image,
            R.id.page_image_share
        )

        if (!initialPageReady && item.itemId in blockedIds) {
            showToast(R.string.page_loading)
            return true
        }

        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                // Navigates back first, then reports the back-button event (only when an issue is
                // set).
                onBackPressed()
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropBackButtonClick)
                return true
            }
            R.id.cancel_crop_image -> {
                resetCropState()
                return true
            }
            R.id.crop_image -> {
                // A crop that is still running blocks a new one.
                if (croppingInProgress) {
                    showToast(R.string.page_loading)
                    return true
                }
                startAsyncCrop()
                return true
            }
            R.id.page_image_share -> {
                sharePageCrop()
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropShareButtonClick)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Cancels any crop still running, then restores the reader and overlay if the result is
     * showing, and finally clears the selection. After it runs, the screen is back in selection
     * mode whatever state it started from.
     */
    private fun resetCropState() {
        // The cancel item is hidden in every path.
        cancelMenuItem?.isVisible = false
        // Cancel in-flight crop if needed
        if (croppingInProgress) {
            // Disposing the subscription stops its success and error callbacks. The flag and the
            // progress view are also reset right here.
            cropDisposable?.dispose()
            cropDisposable = null
            croppingInProgress = false
            hideCropProgress()
        }

        // If result view currently displayed, restore PageView + rectangle
        if (displayResultView.parent != null) {
            // The view is detached before its bitmap is recycled, so the ImageView never draws a
            // recycled bitmap.
            container.removeView(displayResultView)

            // Release previous bitmap to free memory
            clearResultBitmap()

            // Re-add reader view if it was removed
            if (readerView.parent == null) {
                // Index 0 puts the reader back below the overlay and any progress view.
                container.addView(readerView, 0, ViewGroup.LayoutParams(-1, -1))
                readerView.lightRefresh()
            }

            // Re-add overlay rectangle if it was removed
            if (cropperRectangle.parent == null) {
                container.addView(cropperRectangle, ViewGroup.LayoutParams(-1, -1))
                // The callback is registered again for the re-added overlay.
                cropperRectangle.setOnUpCallback(this)
            }

            // Menu adjustments
            shareMenuItem?.isVisible = false
            cropMenuItem?.isVisible = true
            leftRotateMenuItem?.isVisible = cfgAllowRotate
            rightRotateMenuItem?.isVisible = cfgAllowRotate

        }

        // Reset selection
        cropperRectangle.enableTouch(initialPageReady)
        cropperRectangle.setCurrentSelectionRect(null)

        // Fresh layout + draw
        container.requestLayout()
        cropperRectangle.invalidate()
    }

    /**
     * Converts the selection into page coordinates, disables touch and shows progress, then
     * renders on an IO thread and delivers the bitmap on the main thread. doFinally clears the
     * flag and the spinner after both success and failure.
     */
    private fun startAsyncCrop() {
        // A PageView must be displayed, or this throws. Without a selection nothing is cropped.
        val pageView = readerView.displayedView as PageView
        val overlaySelection = cropperRectangle.getCurrentSelectionRect() ?: return

        // Crop the exact visible selection.
        val visibleRectOnPage = translateOverlayToPageView(
            overlaySelection,
            cropperRectangle,
            pageView
        )

        cropperRectangle.enableTouch(false)
        showCropProgress()
        croppingInProgress = true

        // Captures this pageView. The render works on the page that was displayed when Crop was
        // tapped.
        cropDisposable = Single.fromCallable {
            pageView.renderVisibleSelection(visibleRectOnPage)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                croppingInProgress = false
                hideCropProgress()
            }
            .subscribe({ bmp ->
                container.addView(displayResultView, ViewGroup.LayoutParams(-1, -1))
                (displayResultView.layoutParams as FrameLayout.LayoutParams).gravity =
                    Gravity.CENTER
                displayResultView.setImageBitmap(bmp)
                // Both removed views are kept in fields, and resetCropState re-adds them.
                container.removeView(cropperRectangle)
                container.removeView(readerView)
                // Show Share and Cancel, hide Rotate-Left / Rotate-Right and Crop.
                shareMenuItem?.isVisible = cfgAllowShare

                cancelMenuItem?.isVisible = true
                leftRotateMenuItem?.isVisible = false
                rightRotateMenuItem?.isVisible = false
                cropMenuItem?.isVisible = false

                // Reported only when an issue is set, as reportCropEvent checks.
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropComplete)

            }, { e ->
                cropperRectangle.enableTouch(true)
                // Show localized message if available, else generic fallback.
                val msg = e.localizedMessage?.takeIf { it.isNotBlank() }
                if (msg != null) showToast(msg) else showToast(R.string.crop_failed)
            })
    }

    /**
     * Builds a transparent full-size frame with a centered spinner. It is added last, so it draws
     * above the other children. The parent check keeps the same view from being added twice.
     */
    private fun showCropProgress() {
        if (progressOverlay == null) {
            progressOverlay = FrameLayout(this).apply {
                setBackgroundColor(Color.TRANSPARENT)
                addView(ProgressBar(context), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
            }
        }
        if (progressOverlay?.parent == null) {
            container.addView(progressOverlay, FrameLayout.LayoutParams(-1, -1))
        }
    }

    private fun hideCropProgress() {
        // Has no effect when the overlay is not attached.
        progressOverlay?.let { container.removeView(it) }
    }

    /** Translate rect coords from overlay local space to page view coordinate space. */
    fun translateOverlayToPageView(sel: Rect, overlay: View, pageView: View): Rect {
        // Example: with the overlay at screen (0, 200) and the page at (30, 150), dx = -30 and dy
        // = 50, so a selection of (100, 100, 300, 400) becomes (70, 150, 270, 450).
        val overlayLoc = IntArray(2)
        val pageLoc = IntArray(2)
        overlay.getLocationOnScreen(overlayLoc)
        pageView.getLocationOnScreen(pageLoc)
        val dx = overlayLoc[0] - pageLoc[0]
        val dy = overlayLoc[1] - pageLoc[1]
        return Rect(sel.left + dx, sel.top + dy, sel.right + dx, sel.bottom + dy)
    }

    /**
     * Reads the bitmap from the result view, which needs a BitmapDrawable; share is only visible
     * after a successful crop. It saves the bitmap as a PNG, then shares it for the issue's
     * current page. A failed save or a missing issue shows a snackbar instead.
     */
    private fun sharePageCrop(
        sharingChannel: SharingChannel = SharingChannel.ANDROID_DEFAULT_SHARING,
        @StringRes errorStringId: Int = R.string.not_able_to_share
    ) {
        val bitmap = (displayResultView.drawable as BitmapDrawable).bitmap
        val imageUri = saveImage(bitmap)
        if (imageUri != null) {
            val services: ArrayList<ISharingService?>? =
                ExternalLibServiceHandler.getLibServiceListOfType(ISharingService::class.java)
            // The list may contain null entries. A null first element, an empty list or a null
            // list all fall back to DefaultSharingService.
            val sharingService =
                services?.firstOrNull() ?: DefaultSharingService()

            this.issue?.let { issue ->
                sharingService.doShare(
                    this,
                    issue,
                    issue.currentPage,
                    imageUri,
                    SharingContentType.PAGE_CROP,
                    sharingChannel
                )
            } ?: run { showErrorMessage(getString(errorStringId)) }
        } else {
            showErrorMessage(getString(errorStringId))
        }
    }

    /**
     * Save bitmap locally and return a FileProvider URI
     *
     * @param image the bitmap to store
     * @param name the name of the file (without extension)
     *
     * @return the FileProvider URI of the generated image, null in case of error
     */
    private fun saveImage(image: Bitmap, name: String = "temp_cropped_image"): Uri? {
        // Every save uses the same name under cacheDir/images, so each crop overwrites the
        // previous file.
        val imagesFolder = File(cacheDir, "images")
        var contentUri: Uri? = null
        try {
            imagesFolder.let {
                if (!it.exists()) it.mkdirs()
                val file = File(it, "$name.png")
                FileOutputStream(file).use { stream ->
                    image.compress(Bitmap.CompressFormat.PNG, 90, stream)
                    stream.flush()
                }
                // The authority must match a FileProvider declared for this package.
                contentUri =
                    FileProvider.getUriForFile(this, "$packageName.provider", file)
            }
        } catch (e: IOException) {
            Log.d(
                CropActivity.TAG,
                "IOException while trying to write file for sharing: " + e.message
            )
            // The caller treats null as a failure and shows its error message.
            return null
        }
        return contentUri
    }

    /**
     * Show an error message
     *
     * @param msg the message to display
     */
    fun showErrorMessage(msg: String) {
        // Shown on the root of the decor view for a short duration.
        val snackBar: Snackbar =
            Snackbar.make(window.decorView.rootView, msg, Snackbar.LENGTH_SHORT)
        snackBar.show()
    }

    /**
     * Does nothing without an issue. Every event uses the page-view context, the label "Crop" and
     * a scroll percentage of 0.
     */
    private fun reportCropEvent(eventActionEnum: CCIEventActionEnum) {
        issue?.let {
            AnalyticsHelper.reportEventWithPageInformation(
                issue = it,
                eventContext = CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                eventAction = eventActionEnum,
                application = this,
                eventLabel = "Crop",
                articleScrollingPercentage = 0f
            )
        }
    }

    /**
     * Recycles the result bitmap if it has not been recycled already, then clears the drawable so
     * the view keeps no reference to it. The callers detach the view before calling this.
     */
    private fun clearResultBitmap() {
        (displayResultView.drawable as? BitmapDrawable)?.bitmap?.let { old ->
            if (!old.isRecycled) old.recycle()
        }
        displayResultView.setImageDrawable(null)
    }

    private fun showToast(@StringRes resId: Int) {
        // runCatching turns an unknown resource id into null. A null or blank string shows no
        // toast.
        val str = runCatching { getString(resId) }.getOrNull()
        if (!str.isNullOrBlank()) showToast(str)
    }

    private fun showToast(text: CharSequence?) {
        if (!text.isNullOrBlank()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears the reader's load listener and disposes any running crop, so neither calls back into
     * this activity after destruction. The result view is removed before its bitmap is recycled.
     */
    override fun onDestroy() {
        issue = null
        if (::readerView.isInitialized) readerView.setOnInitialPageLoadListener(null)
        cropDisposable?.dispose()
        cropDisposable = null
        if (displayResultView.parent != null) {
            container.removeView(displayResultView)
        }
        clearResultBitmap()
        super.onDestroy()
    }

}
