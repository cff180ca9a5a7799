package com.valtalia.enews.readoutloud

import android.app.Activity
import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.enews.util.ConnectionUtil
import com.valtalia.enews.util.DisplayUtil
import com.valtalia.lib.enews.R
import com.google.android.material.button.MaterialButton

import java.util.LinkedHashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Singleton object instance for Readout Loud Player
 *
 */
object ReadoutLoudPlayer: LifecycleObserver, ContentStateListener {
    internal val TAG = this.javaClass.name
    enum class State {
        NOT_INITIATED,
        INITIATED,
        INITIALISING_PLAYER,
        LOADING_TRACK,
        PLAYING,
        PAUSED,
        STOPPED
    }

    /**
     * With a SupervisorJob, one failing child coroutine does not cancel the others in helperScope.
     */
    private val helperJob = SupervisorJob()

    // Coroutine scope for the player's background and UI work.
    internal val helperScope = CoroutineScope(Dispatchers.IO + helperJob)

    // Pending move to the next article after the pause between articles.
    private var autoAdvanceJob: Job? = null

    /**
     * Converts the configured seconds to milliseconds for the pause between articles.
     */
    private val pauseBetweenArticles get() = (CCISettingsManager.getCCIEmbedKitSettings().readoutLoudPauseSeconds*1_000).toLong()

    internal lateinit var issueId: String

    lateinit var playList: ReadoutLoudPlayList

    internal var ttsPlayer: ITTSPlayer? = null

    internal var startPlayingTime = 0L

    internal var readableContent: ReadableText? = null

    /**
     * Listener for readout loud player state changes
     */
    var contentStateListener:ContentStateListener? = this

    /**
     * Currrent state of Readout loud player. The default is NOT_INITIATED
     */
    var currentState = State.NOT_INITIATED
        internal set

    private fun setupPlayer(context: Context, ttsPlayer: ITTSPlayer) {
        // This is set before setup, so the view shows the loading state until the player reports
        // it is ready.
        currentState = State.INITIALISING_PLAYER
        ttsPlayer.setup(context, object : IPlayerListener {
            override fun onStart(utteranceId: String?) {
                currentState = State.PLAYING
                updatePlayerView(currentState, " ")
                // Marks the track start, which playPrev uses to decide between replay and
                // previous.
                startPlayingTime = System.currentTimeMillis()
            }

            override fun onDone(utteranceId: String?) {
                currentState = State.INITIATED
                updatePlayerView(currentState)

                //Playing next
                if(playList.getPlayListIndex() < playList.size - 1) {
                    // The pause is re-read from settings on every gap: a setting of 2 gives
                    // 2000 ms, waited on the main thread without blocking it. Play stops after the
                    // last article.
                    autoAdvanceJob = helperScope.launch(Dispatchers.Main) {
                        delay(pauseBetweenArticles)
                        play(playList.getPlayListIndex()+1)
                    }
                }
            }

            override fun onError(utteranceId: String, errorMessage: String) {
                currentState = State.INITIATED
                Log.e(TAG, "Got error while playing : $utteranceId")

                // The error UI is posted to the main thread, whatever thread the player calls back
                // on.
                helperScope.launch(Dispatchers.Main.immediate) {
                    showPlayerError(errorMessage, context)
                }
            }
        }, SetupListener())
    }

    /**
     * To de-allocate player resources. This should be called from Activity onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // The popup is closed first, so no view callbacks fire against a released player.
        closePlayerView()
        autoAdvanceJob?.cancel()
        if (currentState != State.NOT_INITIATED) {
            readoutPlayerEventListener = null
            ttsPlayer?.onDestroy()
            currentState = State.NOT_INITIATED
        }

        if (::playList.isInitialized) {
            // The index is reset to 0 so a later session starts from the first article.
            playList.setPlayListIndex(0)
            playList.onDestroy()
        }

        // This object outlives any activity, so view references are dropped to avoid holding on to
        // a destroyed view hierarchy.
        playButton = null
        playThisButton = null
        teaserTextView = null
        loadingView = null
        mainView = null
    }

    /**
     * Utility function to play  a playable track of index [utteranceIndexToPlay]. If [isMp3AlreadyLoaded]  is false, it checks for data in cache before playing.
     *
     * @param utteranceIndexToPlay Index of the Playable track to play
     * @param isMp3AlreadyLoaded for mp3 files which are already checked in cache
     */
    fun play(utteranceIndexToPlay: Int, isMp3AlreadyLoaded: Boolean = false) {
        autoAdvanceJob?.cancel()
        var utteranceIndexToPlayLocal = getIndex(utteranceIndexToPlay)

        if(!isMp3AlreadyLoaded && !prepareCheckingError(utteranceIndexToPlayLocal)) {
            return
        }

        speakContent(utteranceIndexToPlayLocal)
    }

    private fun getIndex(index:Int): Int {
        var local_utteranceIndexToPlay = index
        if (playList.isNullOrEmpty()) return local_utteranceIndexToPlay

        // The index wraps in both directions. With 5 items, 5 becomes 0 and -1 becomes 4. An empty
        // playlist returns the index unchanged.
        if (local_utteranceIndexToPlay > playList.size - 1) {
            local_utteranceIndexToPlay = 0
        } else if (local_utteranceIndexToPlay < 0) {
            local_utteranceIndexToPlay = playList.size - 1
        }
        return local_utteranceIndexToPlay
    }

    /** False when the track can't be played now (no player, empty playlist, offline): nothing is spoken. */
    private fun prepareCheckingError(indexToPlay: Int): Boolean {
        readableContent = playList.requestContentForIndex(indexToPlay)
        if(currentState == State.NOT_INITIATED) {
            return false
        }

        if (playList.isNullOrEmpty()) {
            return false
        }
        if(!isNetworkAvailable() && !CCISettingsManager.getCCIEmbedKitSettings().readoutLoudOfflineEnabled) {
            showNoInternetToast()
            return false
        }

        // LOADING_TRACK plus the stored index is what lets onContentTextAvailable resume this
        // track once its text arrives.
        currentState = State.LOADING_TRACK
        playList.setPlayListIndex(indexToPlay)
        updatePlayerView(currentState)
        return true
    }

    private fun isNetworkAvailable(): Boolean {
        // With no context to check, the device is treated as online so playback is not blocked.
        val context = CCIeNewsAndroidResourceManager.getInstance().getContext() ?: return true
        return !ConnectionUtil.isDeviceOffline(context)
    }

    private fun showNoInternetToast() {
        val context = CCIeNewsAndroidResourceManager.getInstance().getContext() ?: return
        Toast.makeText(
            context,
            "Internet connection not available",
            Toast.LENGTH_LONG
        ).show()
    }

    private fun speakContent(indexToPlay: Int) {
        // Runs off the main thread. Missing or empty text ends quietly without speaking.
        helperScope.async(Dispatchers.Default) {
            val content = readableContent ?: return@async
            val rawContent = content.content ?: return@async
            val contentLength = rawContent.length
            if (contentLength > 0) {
                val contentId = playList.getContentIdForIndex(indexToPlay)
                ttsPlayer?.speak(issueId, rawContent, contentId!!, Locale.US)
            }

        }
    }

    private fun playNext() {
        play(playList.getPlayListIndex()+1)
        // The index is read after play(), so it reflects the new position when play() moved it.
        readoutPlayerEventListener?.onNextButtonClick(playList.getPlayListIndex())
    }

    private fun playPrev() {
        var indexToPlay: Int

        // Within readoutPreviousSeconds of the track starting, "previous" restarts the current
        // article. For example, with a 3 s setting, 2 s in replays it and 5 s in moves back one.
        if(shouldReplayCurrentArticle()) {
            indexToPlay =  playList.getPlayListIndex()
        } else {
            indexToPlay =  playList.getPlayListIndex()-1
        }

        // Replaying the current index skips the cache check, because that content was already
        // loaded.
        play(indexToPlay, indexToPlay == playList.getPlayListIndex())
        readoutPlayerEventListener?.onPrevButtonClick(playList.getPlayListIndex())
    }

    /**
     * startPlayingTime is 0 until the first onStart, so the elapsed time is then very large and
     * "previous" moves back.
     */
    private fun shouldReplayCurrentArticle() = getReadingMillis() <  CCISettingsManager.getCCIEmbedKitSettings().readoutPreviousSeconds*1_000

    private fun getReadingMillis() = System.currentTimeMillis() - startPlayingTime

    private fun stopPlaying() {
        ttsPlayer?.stop()
        currentState = State.STOPPED
        updatePlayerView(currentState)
    }

    private var popup: PopupWindow? = null

    /**
     * Listener to get callbacks for play/stop button or play next/prev button clicked
     */
    var readoutPlayerEventListener: EventListener? = null

    /**
     * Show the Readout loud player in popup window.
     *
     * @param anchorView Anchor view for the popup. If null, the popup is shown at the upper right corner of parentView
     * @param parentView View used to place the popup when no anchor view is given
     * @param activity Activity holding view hierarchy
     * @param initialPlayableIndex Initial index to set as currently playing
     * @param currentReadableText Currently playing readable. If blank, the title of the current readable is used
     */
    @JvmOverloads
    fun showReadoutLoudView(anchorView: View?, parentView: View, activity: Activity, initialPlayableIndex: Int = 0, currentReadableText: String = "") {
        val inflater: LayoutInflater =
            activity.getLayoutInflater()
        val view: View = inflater.inflate(R.layout.readout_loud_layout, null)
        mainView = view
        setPlayerInitialisationProgressVisibility(view)

        popup =  PopupWindow(activity)
        // The popup is 350 dp wide and as tall as its content.
        popup?.setWindowLayoutMode(DisplayUtil.getPixelFromDP(activity.resources.displayMetrics, 350), LinearLayout.LayoutParams.WRAP_CONTENT)
        popup?.contentView = view
        popup?.contentView?.minimumWidth = DisplayUtil.getPixelFromDP(activity.resources.displayMetrics, 350)
        // Closes the popup window when touch outside of it - when looses focus
        popup?.isOutsideTouchable = true
        popup?.isFocusable = true

        val backgroundDrawable = activity.resources.getDrawable(R.drawable.round_border_background)
        popup?.setBackgroundDrawable( backgroundDrawable)

        if (anchorView != null) {
            popup?.showAsDropDown(anchorView)
        } else {
            // Without an anchor, the popup sits at the top right, 3 px below the action bar when
            // that height can be resolved.
            var heightInPixel = 3
            val tv = TypedValue()
            if (activity.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                heightInPixel += TypedValue.complexToDimensionPixelSize(tv.data, activity.resources.displayMetrics)
            }
            popup?.showAtLocation(parentView, Gravity.TOP or Gravity.RIGHT,0, heightInPixel)
        }

        var indexToPlay = 0
        // The initial index is clamped, not wrapped: with 5 items, -2 becomes 0 and 9 becomes 4.
        indexToPlay = if(initialPlayableIndex < 0 || initialPlayableIndex >= playList.size) {
            if(initialPlayableIndex < 0) {
                0
            } else {
                playList.size-1
            }
        } else {
            initialPlayableIndex
        }
        playList.setPlayListIndex(indexToPlay)

        //Setting up play/stop functionality
        playButton = view.findViewById(R.id.img_readout_loud_play)

        playButton?.setOnClickListener{
            // Clicks are ignored until a player exists. Every state other than PLAYING, including
            // LOADING_TRACK, requests play again.
            if(currentState == State.NOT_INITIATED) {
                return@setOnClickListener
            }
            if (currentState == State.PLAYING) {
                stopPlaying()
                readoutPlayerEventListener?.onStopButtonClick(playList.getPlayListIndex())
            } else  {
                play(playList.getPlayListIndex())
                readoutPlayerEventListener?.onPlayButtonClick(playList.getPlayListIndex())
            }
        }

        //Setting up play/stop functionality
        playThisButton = view.findViewById(R.id.playThisArticleBtn)
        playThisButton?.setOnClickListener{
            if (currentState == State.PLAYING) {
                stopPlaying()
            } else if(currentState == State.INITIATED || currentState == State.STOPPED || currentState == State.PAUSED) {
                play(playList.getPlayListIndex())
            }
            readoutPlayerEventListener?.onPlayThisReadableClicked(playList.getPlayListIndex())
        }

        //Setting close button functionality
        val closeButton = view.findViewById<ImageView>(R.id.closeThisArticleBtn)
        closeButton.setOnClickListener{ closePlayerView()}

        //Setting  up next functionality
        view.findViewById<View>(R.id.img_readout_loud_next)?.setOnClickListener{ playNext()}

        //Setting  up prev functionality
        view.findViewById<View>(R.id.img_readout_loud_prev)?.setOnClickListener{ playPrev()}

        //setting up views
        teaserTextView = view.findViewById<TextView>(R.id.readout_loud_article_title)
        loadingView = view.findViewById<View>(R.id.loading_view)

        nowLoadingStateText = activity.resources.getString(R.string.now_loading_readout_loud)
        nowReadingStateText = activity.resources.getString(R.string.now_reading_readout_loud)

        updatePlayerView(currentState, currentReadableText)

        if(currentState == State.NOT_INITIATED) {
            // destroy (by either article screen) resets the state to NOT_INITIATED and keeps the
            // engine, which is set up again here.
            setupPlayer(activity.applicationContext, ttsPlayer!!)
        }
    }

    /**
     * To close the readout loud player view
     *
     */
    fun closePlayerView() {
        if (popup?.isShowing == true) {
            popup?.dismiss()
        }
        // The reference is cleared even when the popup was not showing, so the next show creates a
        // fresh window.
        popup = null
    }

    internal var teaserTextView: TextView? = null
    internal var loadingView: View? = null
    internal var mainView: View? = null
    private var nowLoadingStateText = ""
    private var nowReadingStateText = ""

    internal fun setPlayerInitialisationProgressVisibility(view: View) {
        helperScope.launch(Dispatchers.Main.immediate) {
            showInitialisationProgressVisibility()
        }
    }

    internal var playButton: ImageView? = null
    internal  var playThisButton: MaterialButton? = null
    /**
     * All view updates are posted to the main thread, so this can be called from player callbacks
     * on any thread.
     */
    private fun updatePlayerView(currentStateToCheck: State, textToShow: String = "") {
        helperScope.launch(Dispatchers.Main.immediate) {
            when {
                currentStateToCheck == State.INITIATED -> {
                    loadingView?.visibility = View.GONE
                    playButton?.isEnabled = true
                    playButton?.setImageDrawable(playButton?.getContext()?.getDrawable(R.drawable.ic_play))
                    playThisButton?.isEnabled = true
                }

                // Any other state shows active controls. This branch checks the passed state for
                // loading, but checks the live state for player initialisation.
                currentStateToCheck != State.LOADING_TRACK && currentState != State.INITIALISING_PLAYER && currentState != State.NOT_INITIATED -> {
                    loadingView?.visibility = View.GONE
                    playButton?.isEnabled = true
                    playThisButton?.isEnabled = true
                    if(currentStateToCheck == State.PLAYING) {
                        playButton?.setImageDrawable(playButton?.getContext()?.getDrawable(R.drawable.ic_stop_beta))
                        playThisButton?.text =  playThisButton?.context?.getText(R.string.play_this_button_text_stop)
                    } else  {
                        playButton?.setImageDrawable(playButton?.getContext()?.getDrawable(R.drawable.ic_play))
                        playThisButton?.text =  playThisButton?.context?.getText(R.string.play_this_button_text_play)
                    }
                }

                else -> {
                    // Loading or initialising shows the spinner and disables both buttons, so no
                    // play is requested mid-load.
                    loadingView?.visibility = View.VISIBLE
                    playButton?.isEnabled = false
                    playButton?.setImageDrawable(playButton?.getContext()?.getDrawable(R.drawable.ic_play))
                    playThisButton?.isEnabled = false
                }
            }

            //TextView appearance.
            teaserTextView?.apply {
                // onStart passes " ", which counts as blank, so the current playlist title is
                // shown instead.
                text = if (textToShow.isBlank()) {
                    if (!playList.isNullOrEmpty())
                        playList.get(playList.getPlayListIndex()).title
                    else
                        ""
                } else {
                    textToShow
                }
                requestFocus()
            }
        }
    }

    override fun onContentTextAvailable(contentId: String) {
          playList.get(contentId) ?: return
            Log.d("Playlist", "getIndex: ARA PlayListIndex : : ${playList.getPlayListIndex() } - ${playList.getIndex(contentId)}")
         // Only content for the article still waiting in LOADING_TRACK starts playback. Content
         // arriving for another index, or after a stop, is ignored.
         if (playList.getPlayListIndex() == playList.getIndex(contentId) && currentState == State.LOADING_TRACK) {
            // isMp3AlreadyLoaded defaults to false here, so prepareCheckingError fetches
            // readableContent again now that its text is available.
            play(playList.getPlayListIndex())
        }
    }


    /**
     * To initialize the player with list of Readables
     *
     * @param context Context
     * @param issueId Id of the Issue with which the readables are associated
     * @param ttsPlayer Ready to use ITTS implementation
     * @param textListToRead Ordered map of (key = contentId) and its value as Readable text
     * @param initialReadableTextIndex Initial index to set in the readable list
     * @param iPlayListContentProvider Optional implementation of IPlayListContentProvider
     * to get the readables and other content related details for contentId
     */
    @JvmOverloads
    fun initialize(context: Context, issueId: String, ttsPlayer: ITTSPlayer, textListToRead: LinkedHashMap<String,ReadableText>, initialReadableTextIndex: Int = 0, iPlayListContentProvider: IPlayListContentProvider? = null) {

        // Only the first call after NOT_INITIATED adopts and sets up the given ttsPlayer. Later
        // calls keep the existing player and only replace the playlist.
        if (currentState == State.NOT_INITIATED) {
            this.ttsPlayer = ttsPlayer
            ttsPlayer?.let {
                setupPlayer(context, it)
            }
        }

        // The previous playlist is released before being replaced, so its resources are not left
        // behind.
        if (::playList.isInitialized) {
            playList.onDestroy()
        }
        this.issueId = issueId
        playList = ReadoutLoudPlayList(issueId, initialReadableTextIndex, textListToRead, iPlayListContentProvider)
    }

    /**
     *  Interface to get callbacks of for play/stop button or play next/prev button clicked
     */
    interface EventListener {
        /**
         * Callback for Play button clicked
         *
         * @param playingIndex Index of the playing Readable.
         */
        fun onPlayButtonClick(playingIndex: Int)

        /**
         * Callback for Stop button clicked
         *
         * @param stoppedIndex Index of the Readable before it was stopped.
         */
        fun onStopButtonClick(stoppedIndex: Int)

        /**
         * Callback for Next button clicked
         *
         * @param nextIndex Index of the Readable to be read next.
         */
        fun onNextButtonClick(nextIndex: Int)

        /**
         * Callback for Previous button clicked
         *
         * @param prevIndex Index of the Readable to be read next.
         */
        fun onPrevButtonClick(prevIndex: Int)

        /**
         * Callback for Play this readable clicked
         *
         * @param playingIndex Index of the Readable before to be played.
         */
        fun onPlayThisReadableClicked(playingIndex: Int)
    }
}
