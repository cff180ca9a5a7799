/*
 * Shows a splash layout while it records the install referrer, sets the Piano user token and picks
 * the next screen. The referrer is fetched from the Play install referrer service only when none
 * is stored in preferences, and later launches just report the saved value. When online, navigate
 * is passed to the access check as its callback; offline, it runs at once. navigate then waits one
 * second and opens the starting, home or edition-choice screen before finishing.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.piano.android.composer.Composer

class SplashScreen : AppCompatActivity() {

    /**
     * Created only when no referrer is stored, and used inside its own listener, so it must be
     * assigned before startConnection.
     */
    private lateinit var referrerClient: InstallReferrerClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        val context = this
        val sh = SharedPreferencesUtil.getInstance(context)
        // An empty stored referrer means it has not been fetched yet.
        if (sh.getInstallReferrer().isEmpty()) {
            try {
                referrerClient = InstallReferrerClient.newBuilder(this).build()
                referrerClient.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                // Connection established.
                                try {
                                    val response: ReferrerDetails =
                                        referrerClient.installReferrer
                                    val referrerUrl: String = response.installReferrer
                                    // Saving first means the page-visited event reads the fresh
                                    // value back from preferences, and later launches skip the
                                    // service.
                                    sh.setInstallReferrer(referrerUrl)
                                    EventClass.getInstance(this@SplashScreen).setPageVisited("SplashScreen", "Android", sh.getInstallReferrer(), sh.getSubscriberStatus())
                                    EventClass.getInstance(this@SplashScreen).setInstallReferrer(referrerUrl)
                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                }
                            }
                        }
                        // The connection is closed after every setup response, including non-OK
                        // codes, which leave the stored referrer empty so the next launch tries
                        // again.
                        referrerClient.endConnection()
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                    }
                })
            } catch (e: Exception) {
                // Failures building or connecting the client are only recorded, and the splash
                // flow continues.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }else{
            EventClass.getInstance(context).setInstallReferrer(sh.getInstallReferrer())
        }
        try {
            Composer.getInstance().userToken(SharedPreferencesUtil.getInstance(context).pianoToken)
            if (CommonUtils.isNetworkConnected()) CommonUtils.checkIfUserHasAccess(
                this, "https://news-portal.example"
            ) { navigate() }
            else navigate()
            if (CommonUtils.isUserLoggedIn(context))
                AmplitudeEventsClass.getInstance(Application.getInstance()).identifyUser(this)
        }
        catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun navigate() {
        val context = this
        // The first-install flag is cleared before the delayed start, so StartingActivity is
        // chosen on one launch only, and only for a user who is not logged in.
        if(SharedPreferencesUtil.getInstance(context).getFirstInstall() && !CommonUtils.isUserLoggedIn(context)){
            SharedPreferencesUtil.getInstance(context).setFirstInstall(false)
            // Each branch waits 1000 ms on the main looper, then starts the next screen and
            // finishes the splash, so Back does not return to it.
            Handler(Looper.getMainLooper()).postDelayed({
                startActivity(Intent(context, StartingActivity::class.java))
                finish()
            }, 1000)
        } else {
            // An empty stored edition means none has been chosen, so the edition picker opens with
            // FROMSETTINGS set to false.
            if (SharedPreferencesUtil.getInstance(context).getSelectedEdition().isNotEmpty()){
                Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(Intent(context, HomePageActivity::class.java))
                    finish()
                }, 1000)
            }else{
                Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(
                        Intent(context, ChooseEditionActivity::class.java)
                        .putExtra("FROMSETTINGS", false)
                    )
                    finish()
                }, 1000)
            }
        }
    }
}
