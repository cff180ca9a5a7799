package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.testIssue
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span.ThumbnailView
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager
import com.valtalia.lib.enews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class DigitalThumbnailNavigationBarViewTest {

    @Test
    fun aTapOnAPageThumbnailNamesTheColumnThatShowsIt() {
        val app = RuntimeEnvironment.getApplication()
        FileManager.getInstance().initialize(app)
        CCISettingsManager.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val issue = testIssue(digital = true, columns = listOf(0, 1, 1, 2)) // [p1] [p2 p3] [p4]
        val tapped = mutableListOf<Int>()
        val reader = object : ThumbnailViewContainer {
            override fun getContext(): Context = activity
            override fun onThumbnailClicked(thumbnailIndex: Int) { tapped += thumbnailIndex }
            override fun onThumbnailImageSet() {}
        }
        val bar = DigitalThumbnailNavigationBarView(issue, reader, ThumbnailPageViewController(issue, WeakReference(app), null))
        activity.setContentView(LinearLayout(activity).apply { addView(bar) })

        val thumbnails = mutableListOf<ThumbnailView>()
        fun collect(view: View) {
            if (view is ThumbnailView) thumbnails += view
            else if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(bar)
        assertEquals(4, thumbnails.size)
        thumbnails[2].findViewById<View>(R.id.imageView).performClick()
        thumbnails[3].findViewById<View>(R.id.imageView).performClick()

        assertEquals(listOf(1, 2), tapped)
    }
}
