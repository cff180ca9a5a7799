/*
 * Hosts the main screen: a toolbar, a bottom navigation bar that swaps one fragment at a time into
 * a shared container, and a mini player banner for podcast playback. The selectedFragment field
 * records what is showing, so tapping the current tab again does not rebuild it and Back returns
 * to the issues tab first. Playback state arrives from PodcastService through two broadcast
 * receivers registered in onResume and removed in onPause. The banner buttons send intents back to
 * that service carrying the last episode and article received. onCreate also handles deep links,
 * analytics identity, an immediate Play update check, session counting, a review prompt and a
 * login-token refresh.
 */
package com.pelbevan.thehindu.android.app.activities

import android.Manifest
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.clevertap.android.sdk.CleverTapAPI
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.fragments.CustomDownloadsFragment
import com.pelbevan.thehindu.android.app.fragments.FavoritesFragment
import com.pelbevan.thehindu.android.app.fragments.IssuesFragment
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.fragments.PodcastFragment
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.pelbevan.thehindu.android.app.fragments.WebViewFragment
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.PodcastService
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.piano.android.composer.Composer
import java.util.Date
import java.util.Objects

/**
 * Implements ITriggerLoginListener through goToLogin and goToHome, which are also the two routes
 * the settings result handler dispatches to.
 */
class HomePageActivity : BaseActivity(), ITriggerLoginListener {

    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var podTitle: TextView
    private lateinit var musicBannerPlayPause: ImageButton
    /**
     * Filled only by a MUSIC_STATUS_UPDATE broadcast, in the same call that fills podcastEpisode
     * and can make the banner visible, so banner clicks normally find both set; reading either
     * earlier throws because they are lateinit.
     */
    private lateinit var articleDetailsModel: ArticleDetailsModel
    private lateinit var musicBannerRewind: LinearLayout
    private lateinit var musicBannerForward: LinearLayout
    private lateinit var musicBannerClose: ImageView
    /**
     * Last position reported by the service, shifted by 10000 in the rewind and forward handlers
     * and reset to 0 when the service stops.
     */
    private var currentMediaPosition: Int = 0
    private lateinit var musicBanner: View
    /**
     * Chooses whether the play/pause button sends PAUSE or PLAY to the service.
     */
    private var isMediaPlaying: Boolean = false
    private lateinit var podcastEpisode: PodcastEpisode
    lateinit var toolbar: MaterialToolbar
    /**
     * Assigned in onCreate before the navigation listener or onBackPressed can read it; its
     * runtime type is what the tab guards and Back handling test.
     */
    lateinit var selectedFragment: Fragment
    lateinit var settings: AppCompatImageView
    /**
     * Created in onCreate and reused in onResume; the safe calls make the onResume check a no-op
     * while it is still null.
     */
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Request code handed to startUpdateFlowForResult in both update paths.
     */
    private val UPDATE_REQ_CODE = 200

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; the grant result is not used.
     */
    private val requestPermissionLauncher = registerForActivityResult<String, Boolean>(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->

    }

    //Request For Notification Permission
    private fun enableNotifications() {
        val currentPermission: Int = ContextCompat.checkSelfPermission(
            this@HomePageActivity,
            Manifest.permission.POST_NOTIFICATIONS
        )
        // Only a missing permission triggers the request; when already granted nothing is shown.
        if (currentPermission != PackageManager.PERMISSION_GRANTED) {
            // Rationale: "This permission is required to notify users of any updates!"
            val shouldAsk: Boolean = shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )
            // The rationale flag is true when the user has denied before without blocking further
            // prompts; the toast explains the need, then the request is launched either way.
            if (shouldAsk) {
                Toast.makeText(
                    this@HomePageActivity,
                    "This permission is required to notify users of any updates!",
                    Toast.LENGTH_LONG
                ).show()
            }
            //request posting notifications
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Handles MUSIC_STATUS_UPDATE broadcasts and mirrors the service state into the banner fields
     * and views.
     */
    private val podcastStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            val isPlaying: Boolean = intent?.getBooleanExtra("isPlaying", false) ?: false

            // A paused update does not hide the banner; only serviceStoppedReceiver sets it back
            // to GONE.
            if (isPlaying) {
                musicBanner.visibility = View.VISIBLE
            }

            isMediaPlaying = isPlaying

            currentMediaPosition = intent?.getIntExtra("currentPosition", 0) ?: 0

            val duration: Int = intent?.getIntExtra("duration", 0) ?: 0

            System.out.print(duration)

            // The episode and article travel as Serializable extras under DATA and ARTICLE and are
            // re-sent unchanged by seekToPosition, the play/pause button and the banner click.
            podcastEpisode = intent?.getSerializableExtra("DATA") as PodcastEpisode

            podTitle.text = podcastEpisode.title

            articleDetailsModel = intent?.getSerializableExtra("ARTICLE") as ArticleDetailsModel

            musicBannerPlayPause.setImageResource(
                if (isPlaying) {
                    com.valtalia.lib.enews.R.drawable.ic_pause
                } else {
                    com.valtalia.lib.enews.R.drawable.ic_play
                }
            )


        }
    }

    /**
     * Resets the banner when the service announces it has stopped; the action check repeats what
     * the intent filter already selects.
     */
    private val serviceStoppedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "MUSIC_SERVICE_STOPPED") {
                musicBannerPlayPause.setImageResource(com.valtalia.lib.enews.R.drawable.ic_play)
                isMediaPlaying = false
                currentMediaPosition = 0
                // After this, the banner stays hidden until a broadcast with isPlaying true
                // arrives.
                musicBanner.visibility = View.GONE
            }
        }
    }


    /**
     * Receives the SettingsActivity reply; only RESULT_OK with ACTION LOGIN or HOME does anything,
     * and any other value is ignored.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // A failure while routing shows a toast and is recorded in Crashlytics rather than
                // propagating.
                try {
                    when (result.data?.getStringExtra("ACTION")) {
                        "LOGIN" -> goToLogin()
                        "HOME" -> {
                            goToHome()
                        }
                    }

                } catch (e: Exception) {
                    Toast.makeText(this@HomePageActivity, "No Internet", Toast.LENGTH_SHORT).show()
                    FirebaseCrashlytics.getInstance().recordException(e)

                }
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)

        // Must run first, because the lateinit views and listeners it binds are used by everything
        // below.
        setUIProperties()

        // Stores the CleverTap ID as a Firebase user property; requireNonNull throws if no default
        // CleverTap instance exists.
        FirebaseAnalytics.getInstance(this@HomePageActivity).setUserProperty(
            "ct_objectId", Objects.requireNonNull(
                CleverTapAPI.getDefaultInstance(
                    this@HomePageActivity
                )
            )?.cleverTapID
        );

        enableNotifications()

        var data: Uri? = intent.data
        // The path match ignores case, so a link with path "/Editions" and query reader=YES opens
        // IssuesFragment with "yes" as its first argument.
        if (data != null && data.path.equals("/editions", ignoreCase = true)) {
            val readerParam: String? = data.getQueryParameter("reader")
            // A missing reader parameter is null, and the nullable equals extension returns false
            // for it, so the plain issues view is used.
            if (readerParam.equals("yes", ignoreCase = true)) {
                selectedFragment = IssuesFragment.newInstance("yes", "")
            } else {
                selectedFragment = IssuesFragment.newInstance("", "")
            }
        } else {
            selectedFragment = IssuesFragment.newInstance("", "")
        }

        // Shows the initial fragment without recording it on the back stack; Back is handled in
        // onBackPressed instead.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_home_page_container, selectedFragment)
            .commit()

        // Every selection, including those made in code via selectedItemId, logs a bottom-bar
        // event to both analytics classes before switching fragments.
        bottomNavigationView.setOnItemSelectedListener { item ->
            EventClass.getInstance(this)
                .setBottomBar(
                    SharedPreferencesUtil.getInstance(
                        this
                    ).uid,
                    SharedPreferencesUtil.getInstance(this).userState, item.title.toString()
                )
            StandardEventsClass.getInstance(this@HomePageActivity)
                .setBottomBar(item.title.toString())

            when (item.itemId) {
                R.id.action_home -> {
                    // Each branch replaces the fragment only when the current one is of a
                    // different type, so reselecting a tab keeps its existing instance and state.
                    if (selectedFragment !is IssuesFragment) {
                        selectedFragment = IssuesFragment.newInstance("", "")
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_home_page_container, selectedFragment).commit()
                    }
                }

                R.id.action_new_downloads -> {
                    if (selectedFragment !is CustomDownloadsFragment) {
                        selectedFragment = CustomDownloadsFragment.newInstance("", "")
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_home_page_container, selectedFragment).commit()
                    }
                }

                R.id.action_podcast -> {
                    if (selectedFragment !is PodcastFragment) {
                        selectedFragment =
                            PodcastFragment()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_home_page_container, selectedFragment).commit()
                    }
                }

                R.id.action_favorites -> {
                    if (selectedFragment !is FavoritesFragment) {
                        selectedFragment =
                            FavoritesFragment()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_home_page_container, selectedFragment).commit()
                    }
                }

                R.id.action_settings ->
                    if (selectedFragment !is SettingsFragment) {
                        selectedFragment = SettingsFragment.newInstance("", "")
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_home_page_container, selectedFragment).commit()
                    }

                R.id.action_quiz -> {
                    if (selectedFragment !is WebViewFragment) {
                        selectedFragment =
                            WebViewFragment.newInstance(
                                "https://quiz.newsreader.example/quizapp",
                                ""
                            )
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_home_page_container, selectedFragment).commit()
                    }
                }
            }
            // Returning true lets the bar mark the tapped item as selected.
            true
        }

        settings.visibility = View.VISIBLE
        settings.setOnClickListener {
            // Opened through resultLauncher so the ACTION string SettingsActivity returns reaches
            // the handler above.
            resultLauncher.launch(
                Intent(
                    this,
                    SettingsActivity::class.java
                )
            )
        }
        // Checked after the listener is attached, so selecting the quiz item here also runs that
        // listener and swaps in the quiz WebViewFragment.
        data = intent.data
        if (data != null) {
            if (data.path.equals("/quiz", ignoreCase = true)) {
                bottomNavigationView.selectedItemId = R.id.action_quiz
            }
        }

        EventClass.getInstance(this@HomePageActivity)
            .setPageVisited(
                "HomePageActivity", "Android",
                SharedPreferencesUtil.getInstance(
                    this@HomePageActivity
                ).installReferrer,
                SharedPreferencesUtil.getInstance(this@HomePageActivity).subscriberStatus
            )

        appUpdateManager = AppUpdateManagerFactory.create(this@HomePageActivity)

        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {

                try {
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        UPDATE_REQ_CODE
                    )
                } catch (e: Exception) {
                    Toast.makeText(this@HomePageActivity, "No Internet", Toast.LENGTH_SHORT).show()
                    FirebaseCrashlytics.getInstance().recordException(e)

                }

            }

        }

        val sessionPreferences = SharedPreferencesUtil.getInstance(this@HomePageActivity)
        // Increments the stored count once per onCreate, so a recreated activity, such as after
        // rotation, counts again.
        sessionPreferences.setSessionCount(sessionPreferences.getSessionCount() + 1)

        ReviewUtility.getInstance().triggerInAppReview(this) {}
        try {
            val isLoggedIn = CommonUtils.isUserLoggedIn(this)

            // The token refresh is attempted only for a logged-in user with a network connection.
            if (isLoggedIn && CommonUtils.isNetworkConnected()) {
                val sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)
                Composer.getInstance().userToken(sharedPreferencesUtil.getPianoToken())

                val expiryTimestamp = sharedPreferencesUtil.getExpiryTimestamp()
                // The stored expiry is read as seconds and multiplied by 1000 for Date; for
                // example "1000" becomes 1,000,000 ms, long past, so a refresh runs. A non-numeric
                // value throws and lands in the catch below.
                val isTokenExpired = expiryTimestamp.isNotEmpty() &&
                        Date(expiryTimestamp.toLong() * 1000).before(Date())

                if (isTokenExpired) {
                    // On success the refresh is logged to Firebase as TokenRefresh together with
                    // the user's uid.
                    CommonUtils.refreshToken(this) { isLogin: Boolean ->
                        if (isLogin) {
                            val bundle = Bundle().apply {
                                putString("userId", sharedPreferencesUtil.uid)
                            }
                            FirebaseAnalytics.getInstance(this)
                                .logEvent("TokenRefresh", bundle)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }


    }

    /**
     * Asks the service to seek by sending SEEK_TO with the target position plus the current
     * episode and article.
     */
    private fun seekToPosition(newPosition: Int) {
        val intent = Intent(
            this@HomePageActivity,
            PodcastService::class.java
        )
        intent.action = "SEEK_TO"
        intent.putExtra("DATA", podcastEpisode)
        intent.putExtra("ARTICLE", articleDetailsModel)
        intent.putExtra("SEEK_POSITION", newPosition)
        startService(intent)
    }

    override fun onPause() {
        // Paired with the registrations in onResume; the catch absorbs the exception
        // unregisterReceiver throws for a receiver that is not registered.
        try {
            unregisterReceiver(podcastStatusReceiver)
            unregisterReceiver(serviceStoppedReceiver)
        } catch (e: Exception) {
            System.out.print(e)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a change to the showPodcast preference shows or hides the
        // tab the next time this screen returns.
        bottomNavigationView.menu.findItem(R.id.action_podcast).isVisible =
            SharedPreferencesUtil.getInstance(this@HomePageActivity).showPodcast

        val intentFilterPlaying: IntentFilter = IntentFilter("MUSIC_STATUS_UPDATE")
        // From Android 13 a receiver registered at runtime must declare its export status;
        // NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                podcastStatusReceiver, intentFilterPlaying,
                RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(podcastStatusReceiver, intentFilterPlaying)
        }

        val intentFilterStop = IntentFilter("MUSIC_SERVICE_STOPPED")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                serviceStoppedReceiver,
                intentFilterStop, RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(serviceStoppedReceiver, intentFilterStop)
        }

        // Resumes an immediate update that the app had already started, so leaving and returning
        // does not skip it.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // If an in-app update is already running, resume the update.
                try {
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        UPDATE_REQ_CODE
                    )
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        val data: Uri? = intent.data
        // Any path containing "app/podcast" selects the podcast tab, but only when that tab is
        // enabled; since this runs on each resume with the same intent, the tab is reselected each
        // time.
        if (data != null && data.path != null && data.path!!.contains("app/podcast")) {
            if (SharedPreferencesUtil.getInstance(this@HomePageActivity).showPodcast) {
                bottomNavigationView.selectedItemId = R.id.action_podcast
            }
        }


    }

    override fun onBackPressed() {
        // Back from any other tab first goes to the home tab, which runs the navigation listener;
        // only Back from the issues tab leaves the activity.
        if (selectedFragment !is IssuesFragment) {
            bottomNavigationView.selectedItemId = R.id.action_home
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Binds the views, rounds the toolbar's bottom corners and attaches the banner listeners; the
     * banner starts hidden.
     */
    private fun setUIProperties() {
        toolbar = findViewById(R.id.toolbar)
        musicBanner = findViewById(R.id.music_banner)
        podTitle = findViewById(R.id.tvTitle)
        musicBannerRewind = findViewById(R.id.btnRewind)
        musicBannerForward = findViewById(R.id.btnForward)
        musicBannerPlayPause = findViewById(R.id.btnPlayPause)
        musicBannerClose = findViewById(R.id.btnClose)
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigationView.inflateMenu(R.menu.bottom_navigation_main)
        // Marks home as checked to match the IssuesFragment that onCreate shows by default.
        bottomNavigationView.menu.findItem(R.id.action_home).isChecked = true
        settings = findViewById(R.id.settings)
        musicBanner.visibility = View.GONE
        val extraCornerRadius: Float =
            resources.getDimension(com.valtalia.administration.R.dimen.dp20)
        // The cast requires the toolbar background to be a MaterialShapeDrawable; any other
        // drawable throws here.
        val materialShapeDrawable: MaterialShapeDrawable =
            toolbar.background as MaterialShapeDrawable
        materialShapeDrawable.shapeAppearanceModel =
            materialShapeDrawable.shapeAppearanceModel.toBuilder()
                .setBottomRightCorner(CornerFamily.ROUNDED, extraCornerRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, extraCornerRadius)
                .build()

        toolbar.elevation = 60f

        musicBannerRewind.setOnClickListener { view: View? ->
            currentMediaPosition -= 10000
            seekToPosition(currentMediaPosition)
        }

        musicBannerPlayPause.setOnClickListener { view: View? ->
            val intent = Intent(
                this@HomePageActivity,
                PodcastService::class.java
            ).putExtra("DATA", podcastEpisode).putExtra("ARTICLE", articleDetailsModel)
            // The action follows the last broadcast state, not the icon, so both stay in step only
            // while broadcasts keep arriving.
            if (isMediaPlaying) {
                intent.action = "PAUSE"
            } else {
                intent.action = "PLAY"
            }
            intent.putExtra("URL", podcastEpisode.audioUrl)
            // Started as a foreground service, which the service must then promote to the
            // foreground.
            startForegroundService(intent)
        }

        musicBannerForward.setOnClickListener { view: View? ->
            currentMediaPosition += 10000
            seekToPosition(currentMediaPosition)
        }

        // Only stops the service; the banner is reset when serviceStoppedReceiver receives
        // MUSIC_SERVICE_STOPPED, not here.
        musicBannerClose.setOnClickListener { view: View? ->
            stopService(Intent(this@HomePageActivity, PodcastService::class.java))
        }

        // Opens the full player with the same episode and article, sliding the new screen up over
        // this one.
        musicBanner.setOnClickListener { view: View? ->
            startActivity(
                Intent(this@HomePageActivity, PodcastPlayerActivity::class.java)
                    .putExtra("DATA", podcastEpisode).putExtra("ARTICLE", articleDetailsModel)
            )
            overridePendingTransition(R.anim.slide_up, R.anim.no_change)
        }

    }

    override fun goToLogin() {
        // Reuses the settings button handler, so login is reached by opening SettingsActivity for
        // a result.
        settings.callOnClick()
    }

    override fun goToHome() {
        // Setting the selected item runs the navigation listener, which restores IssuesFragment if
        // another tab is showing.
        bottomNavigationView.selectedItemId = R.id.action_home
    }

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * FOREGROUND; a null process list gives false.
     */
    private fun isInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && appProcess.processName == packageName
            ) {
                return true
            }
        }
        return false
    }
}
