/*
 * Tests ReadoutLoudPlayer through the article screen. openPlayer makes an article current, builds
 * NewArticlePageActivity_ and taps the read-aloud menu item to show the player's popup, whose
 * buttons the tests then tap. With the platform engine, ShadowTextToSpeech records the texts and
 * the tests fire its init and progress callbacks by hand. With the network engines,
 * ShadowMediaPlayer records the data sources given to media players. The player is a singleton
 * whose currentState the tests read, so setUp destroys it first. Speech and audio setup run off
 * the main thread, so helpers poll with deadlines and idle the main looper.
 */
package com.valtalia.enews.readoutloud

import android.content.Context
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.PopupWindow
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_
import com.valtalia.enews.model.Article
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.lib.enews.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Collections

/** Read-aloud from the article screen (NewArticlePageActivity_), through its menu item and the player's popup. */
@RunWith(RobolectricTestRunner::class)
class ReadoutLoudPlayerTest {
    private val fixture = SampleIssueFixture()
    private val issue get() = fixture.issue
    private var screen: ActivityController<NewArticlePageActivity_>? = null

    @Before
    fun setUp() {
        fixture.start()
        // Set to the fixture's server address for the test and cleared in tearDown.
        System.setProperty("epaper.server", fixture.base)
        CCIeNewsAndroidResourceManager.getInstance().init(RuntimeEnvironment.getApplication())
        // Every test starts with the network reported as available.
        online(true)
        ReadoutLoudPlayer.destroy() // a singleton: no state left from another test's screens
    }

    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        fixture.stop()
        System.clearProperty("epaper.server")
    }

    private fun article(index: Int): Article = issue.cciArticleJsonModel.articles[index]

    private fun online(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A fresh capabilities object is empty; only when on is true does it get the internet
        // capability.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Replaces the capabilities reported for the active network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Opens the article at [index] in the article screen and its read-aloud popup. */
    private fun openPlayer(index: Int): View {
        issue.setCurrentArticle(article(index))
        screen = openScreen()
        // The controller is kept so tearDown can destroy the screen.
        return openPopup(screen!!.get())
    }

    /**
     * Idles once after setup so posted UI work is done before any menu click.
     */
    private fun openScreen() = Robolectric.buildActivity(NewArticlePageActivity_::class.java,
        NewArticlePageActivity_.intent(RuntimeEnvironment.getApplication()).issueId(issue.id).parentActivity("test").get()).setup().also { idle() }

    /** The screen's read-aloud menu item. */
    private fun openPopup(activity: NewArticlePageActivity_): View {
        // The assertion requires the menu item to be handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.readoutLoud))
        idle()
        // The popup is the latest PopupWindow the application shadow tracked.
        val popup: PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        return popup.contentView
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The settings select the platform's engine, which none of the app's registered engines is. */
    private fun selectPlatformEngine() = CCISettingsManager.getCCIEmbedKitSettings().setSelectedTTSService(DefaultTTSPlayer.SERVICE_NAME)

    /** The platform engine has bound (TextToSpeech reports SUCCESS). */
    private fun platformEngineReady(): ShadowTextToSpeech {
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports success to the init listener the player registered, as the engine would once
        // bound.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        return tts
    }

    /** Speech starts off the main thread: waits for the [count]th text the platform engine was given. */
    private fun spoken(tts: ShadowTextToSpeech, count: Int): String {
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for up to 10 seconds; count is 1-based, so a count of 2 returns the
        // second text.
        while (tts.spokenTextList.size < count && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(count, tts.spokenTextList.size)
        return tts.spokenTextList[count - 1]
    }

    /** Runs the main thread's tasks one by one until the engine has reported the start (and not yet the end). */
    private fun started() {
        val looper = shadowOf(Looper.getMainLooper())
        // Stops once PLAYING is seen, leaving any later completion task queued, or when the queue
        // is empty.
        while (ReadoutLoudPlayer.currentState != ReadoutLoudPlayer.State.PLAYING && !looper.isIdle) looper.runOneTask()
    }

    private fun View.tap(id: Int) = assertTrue(findViewById<View>(id).performClick())

    @Test
    fun playSpeaksTheCurrentArticleWithThePlatformEngineAndStopStopsIt() {
        selectPlatformEngine()
        val popup = openPlayer(2)
        val tts = platformEngineReady()

        popup.tap(R.id.img_readout_loud_play)
        // Play speaks the body text of the article that was opened, index 2.
        assertEquals(article(2).bodyText, spoken(tts, 1))
        started()
        assertEquals(ReadoutLoudPlayer.State.PLAYING, ReadoutLoudPlayer.currentState)

        // A second tap on play while playing stops the engine and sets STOPPED.
        popup.tap(R.id.img_readout_loud_play)
        assertTrue(tts.isStopped)
        assertEquals(ReadoutLoudPlayer.State.STOPPED, ReadoutLoudPlayer.currentState)
    }

    @Test
    fun nextAndPreviousMoveThroughThePlaylist() {
        // With a threshold of zero seconds, previous moves to the prior article; without this
        // setting, previousSoonAfterTheStart gets the same article again.
        CCISettingsManager.getCCIEmbedKitSettings().readoutPreviousSeconds = 0f
        selectPlatformEngine()
        val popup = openPlayer(1)
        val tts = platformEngineReady()

        // From article 1, next reads article 2 even though play was never tapped.
        popup.tap(R.id.img_readout_loud_next)
        assertEquals(article(2).bodyText, spoken(tts, 1))
        idle()
        popup.tap(R.id.img_readout_loud_prev)
        assertEquals(article(1).bodyText, spoken(tts, 2))
    }

    @Test
    fun previousSoonAfterTheStartReadsTheSameArticleAgain() {
        selectPlatformEngine()
        val popup = openPlayer(1)
        val tts = platformEngineReady()
        popup.tap(R.id.img_readout_loud_play)
        spoken(tts, 1)
        started()

        // Tapped just after playback started, previous restarts article 1, so the second text
        // equals the first.
        popup.tap(R.id.img_readout_loud_prev)
        assertEquals(article(1).bodyText, spoken(tts, 2))
    }

    @Test
    fun playGoesOnToTheNextArticleAfterThePauseAndEndsAfterTheLast() {
        // Opening at last - 1 means one automatic advance reaches the final article.
        val last = issue.cciArticleJsonModel.articles.size - 1
        selectPlatformEngine()
        val popup = openPlayer(last - 1)
        val tts = platformEngineReady()
        popup.tap(R.id.img_readout_loud_play)
        spoken(tts, 1)
        // Idling runs the engine's start and done reports, so the article counts as finished.
        idle() // started and done

        // Moving the looper clock on 2 seconds ends the pause before the next article, which is
        // the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(article(last).bodyText, spoken(tts, 2))
        idle()
        // Another 5 seconds of clock plus a short real wait must not produce a third text, because
        // the playlist ends after the last article.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Thread.sleep(200)
        assertEquals(2, tts.spokenTextList.size)
    }

    @Test
    fun offlineTheNetworkEngineIsNotAskedAndThePlayerShowsItsError() {
        val popup = openPlayer(0) // the app's start-up registered its engines; the settings select DigitalTTS
        // The network goes away after the popup has opened, so only the play tap meets it.
        online(false)

        popup.tap(R.id.img_readout_loud_play)
        idle()
        // Offline, no audio request reaches the server and the state stays INITIATED.
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        assertFalse(fixture.server.requests().any { it.contains("getAudioMP3") })
        assertEquals(ReadoutLoudPlayer.State.INITIATED, ReadoutLoudPlayer.currentState)
    }

    @Test
    fun theEngineTheSettingsSelectAmongTheRegisteredOnesReadsTheArticle() {
        val sources = Collections.synchronizedList(mutableListOf<DataSource>())
        // Records every data source given to a media player and reports 500 ms of audio with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { source -> sources += source; ShadowMediaPlayer.MediaInfo(500, 0) }
        val popup = openPlayer(0) // the app's start-up registered DigitalTTS and AmazonPollyTTS; the settings select DigitalTTS

        popup.tap(R.id.img_readout_loud_play)
        // The expected source is the issue address followed by audio/<article id>.mp3.
        val audio = DataSource.toDataSource(fixture.issueUrl + "audio/${article(0).id}.mp3")
        val deadline = System.currentTimeMillis() + 10_000
        while (ReadoutLoudPlayer.currentState != ReadoutLoudPlayer.State.PLAYING && System.currentTimeMillis() < deadline) {
            idle() // the media player reports prepared on the main thread
            Thread.sleep(10)
        }
        assertEquals(ReadoutLoudPlayer.State.PLAYING, ReadoutLoudPlayer.currentState)
        // Exactly one source, the first article's audio.
        assertEquals(listOf(audio), sources)
    }

    @Test
    fun whenTheServerGivesNoAudioAddressTheCloudEngineGivesItsPlayerNothing() {
        val sources = Collections.synchronizedList(mutableListOf<DataSource>())
        ShadowMediaPlayer.setMediaInfoProvider { source -> sources += source; ShadowMediaPlayer.MediaInfo(500, 0) }
        fixture.server.breakNextResponse("getAudioMP3", 0) // the request fails, so there is no address
        val popup = openPlayer(0) // DigitalTTS, as the settings select

        popup.tap(R.id.img_readout_loud_play)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits for the audio request, then 500 ms more and an idle, so any late media-player
        // setup would be recorded.
        while (fixture.server.requests().none { it.contains("getAudioMP3") } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(500)
        idle()
        // No media player received a data source.
        assertEquals(emptyList<DataSource>(), sources)
    }

    @Test
    fun anEngineErrorShowsThePlayersErrorAndLeavesThePlayerReady() {
        selectPlatformEngine()
        val popup = openPlayer(0)
        val tts = platformEngineReady()
        popup.tap(R.id.img_readout_loud_play)
        spoken(tts, 1)
        started()

        // Fires the engine's error callback with the article id as the utterance id and a network
        // error code.
        tts.utteranceProgressListener.onError(article(0).id, TextToSpeech.ERROR_NETWORK)
        // The toast carries the numeric error code.
        assertEquals("Text to speech error ${TextToSpeech.ERROR_NETWORK}", ShadowToast.getTextOfLatestToast())
        assertEquals(ReadoutLoudPlayer.State.INITIATED, ReadoutLoudPlayer.currentState)
        // Play stays enabled, so the user can try again.
        assertTrue(popup.findViewById<View>(R.id.img_readout_loud_play).isEnabled)
    }

    @Test
    fun audioTheCloudEngineCannotPlayIsReportedAndThePlayerGoesNoFurther() {
        val players = Collections.synchronizedList(mutableListOf<ShadowMediaPlayer>())
        // Records the shadow of every media player as it is created.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        // Selects the engine registered under the name "Amazon Polly".
        CCISettingsManager.getCCIEmbedKitSettings().setSelectedTTSService("Amazon Polly")
        val popup = openPlayer(0)
        val deadline = System.currentTimeMillis() + 10_000
        // Play is disabled until the engine is set up, so the test polls and idles until it is
        // enabled.
        while (!popup.findViewById<View>(R.id.img_readout_loud_play).isEnabled && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle() // the engine sets up off the main thread
        }

        popup.tap(R.id.img_readout_loud_play)
        while (players.none { it.dataSource != null } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        idle()
        // Exactly one player has a source; its error listener is fired with MEDIA_ERROR_UNKNOWN.
        players.single { it.dataSource != null }.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        idle()

        assertEquals("The article could not be read aloud", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Thread.sleep(200)
        // Even after 5 more seconds of clock, only one player has a source.
        assertEquals("the next article is not asked for", 1, players.count { it.dataSource != null })
        assertEquals(ReadoutLoudPlayer.State.INITIATED, ReadoutLoudPlayer.currentState)
    }

    @Test
    fun closingTheOtherArticleScreenLeavesReadAloudWorkingInThisOne() {
        selectPlatformEngine()
        val first = openPlayer(0)
        val firstEngine = platformEngineReady()
        first.tap(R.id.img_readout_loud_play)
        spoken(firstEngine, 1)
        idle()
        openScreen().pause().stop().destroy() // a second article screen, closed: the shared player is released

        // The first screen's popup is opened again, and the last TextToSpeech instance is the new
        // engine; play must still speak article 0.
        val popup = openPopup(screen!!.get())
        val tts = platformEngineReady() // the engine is set up again
        popup.tap(R.id.img_readout_loud_play)
        assertEquals(article(0).bodyText, spoken(tts, 1))
    }
}
