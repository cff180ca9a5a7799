package com.pelbevan.thehindu.android.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.SplashScreen
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.Preferences
import contentserver.ContentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`): runs the
 * launcher, activities/SplashScreen, under Robolectric with the content server up, follows the screens a first
 * launch reaches (get started → Not now → editions → onboarding → home and its tabs), prints their class names and
 * writes a PNG of each to target/screens/. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        // The publisher's servers: the content server on a free loopback port (README, Content server).
        val server = ContentServer().start(0)
        System.setProperty("epaper.server", server)
        // The SDK's own downloads open the portal address themselves, past epaper.server: the portal URL preference
        // overrides sdk_settings.xml's, read again as the app's start reads it.
        Preferences.setPortalUrl(RuntimeEnvironment.getApplication(), "$server/ccidist-ws/th/")
        CCISettingsManager.init(RuntimeEnvironment.getApplication())
        println("Content server at $server")
        // The publisher's edition names, which the editions screen reads from Firestore.
        FirebaseFirestore.putDocumentForTest(
            "EditionTH", "EditionNames",
            mapOf("th_international" to "International", "th_chennai" to "Chennai", "th_delhi" to "Delhi")
        )

        var screen: Activity = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shoot(screen)
        screen = follow(screen) // get started
        shoot(screen)
        screen.findViewById<View>(R.id.textView_NotNow).performClick()
        screen = follow(screen) // editions
        val editions = screen.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        settle { editions.childCount > 0 }
        shoot(screen)
        editions.getChildAt(1).findViewById<View>(R.id.edition_select_btn).performClick()
        screen = follow(screen) // onboarding: the pictures, then a swipe past the last
        shoot(screen)
        val pager = screen.findViewById<ViewPager>(R.id.viewpager)
        pager.setCurrentItem(3, false)
        pager.beginFakeDrag(); pager.fakeDragBy(-200f); pager.endFakeDrag()
        screen = follow(screen) // home: today's issue of the chosen edition
        settle { screen.findViewById<TextView>(R.id.item_title)?.text?.isNotEmpty() == true }
        shoot(screen)
        val tabs = screen.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        for (tab in listOf(R.id.action_new_downloads, R.id.action_favorites, R.id.action_quiz)) {
            tabs.selectedItemId = tab
            settle(500) { false }
            shoot(screen, tabs.menu.findItem(tab).title.toString())
        }
    }

    /** The screen [from] opened (the splash waits a second first), brought up with the intent it was given. */
    private fun follow(from: Activity): Activity {
        settle(5000) { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} opened no screen")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** Runs the main looper (real and looper time) until [done] or [ms] pass; network answers come from threads. */
    private fun settle(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    private fun shoot(screen: Activity, part: String = "") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val name = screen.javaClass.simpleName + if (part.isEmpty()) "" else "-$part"
        val file = File(screens, "%02d-%s.png".format(++shots, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("\n${screen.javaClass.name}${if (part.isEmpty()) "" else " ($part)"} -> $file") // the app prints without newlines
    }
}
