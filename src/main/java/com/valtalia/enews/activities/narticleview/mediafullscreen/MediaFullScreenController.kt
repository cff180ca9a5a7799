package com.valtalia.enews.activities.narticleview.mediafullscreen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.valtalia.lib.enews.R
import java.lang.ref.WeakReference

/**
 * Moves one article's media between its place in the article (the normal-size container) and the
 * screen's full-screen container. At most one media view is full screen at a time.
 */
object MediaFullScreenController {

    private const val DARK_OVERLAY_TAG = "darkOverLay"
    private const val NO_ARTICLE = -1

    private var fullScreenViewContainer: WeakReference<FullScreenViewContainer>? = null
    private var normalSizeViewContainer: WeakReference<ArticleViewComponentContainer>? = null
    private var fullScreenView: WeakReference<ViewGroup>? = null
    private var fullScreenArticleIndex = NO_ARTICLE

    fun setup(fullScreenContainer: FullScreenViewContainer, normalSizeContainer: ArticleViewComponentContainer?) {
        fullScreenViewContainer = WeakReference(fullScreenContainer)
        normalSizeViewContainer = normalSizeContainer?.let { WeakReference(it) }
    }

    fun cleanUP() {
        fullScreenViewContainer = null
        normalSizeViewContainer = null
        fullScreenView = null
        fullScreenArticleIndex = NO_ARTICLE
    }

    fun isMediaFullScreenNow(): Boolean = fullScreenArticleIndex != NO_ARTICLE

    /**
     * Puts the dark background behind full-screen media into the screen's content frame, where
     * the container's removeFromFullScreen finds it by its tag. It swallows touches, so the
     * article below can't be scrolled while the media is full screen.
     */
    fun addFullScreenBackground(mediaViewGroup: MediaViewGroup, activity: Activity) {
        val frame = activity.findViewById<ViewGroup>(R.id.content_frame) ?: return
        if (frame.findViewWithTag<View>(DARK_OVERLAY_TAG) != null) return
        val overlay = View(mediaViewGroup.context)
        overlay.tag = DARK_OVERLAY_TAG
        overlay.setBackgroundColor(ContextCompat.getColor(activity, R.color.media_full_screen_overlay))
        overlay.isClickable = true
        overlay.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        frame.addView(overlay, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows [view] (holding the media of the article at [articleIndex]) in the full-screen
     * container. Without a container set up, nothing changes.
     */
    fun startFullScreenView(view: ViewGroup, articleIndex: Int) {
        val container = fullScreenViewContainer?.get() ?: return
        fullScreenView = WeakReference(view)
        fullScreenArticleIndex = articleIndex
        container.addToFullScreen(view)
    }

    /**
     * Takes [view] out of the full-screen container; the media is back at normal size.
     */
    fun requestFullScreenViewContainerToRemoveFullScreen(view: ViewGroup) {
        fullScreenArticleIndex = NO_ARTICLE
        fullScreenView = null
        fullScreenViewContainer?.get()?.removeFromFullScreen(view)
    }

    /**
     * Asks the normal-size container to take the full-screen media back (it then calls
     * [requestFullScreenViewContainerToRemoveFullScreen]). With no normal-size container left,
     * the full-screen view is just removed.
     */
    fun requestNormalSizeViewContainerToStopFullScreen() {
        if (!isMediaFullScreenNow()) return
        val normalSize = normalSizeViewContainer?.get()
        if (normalSize != null) {
            normalSize.requestStoppingFullScreen(fullScreenArticleIndex)
        } else {
            val view = fullScreenView?.get()
            if (view != null) {
                requestFullScreenViewContainerToRemoveFullScreen(view)
            } else {
                fullScreenArticleIndex = NO_ARTICLE
            }
        }
    }
}
