/*
 * Gives a signed-out reader three ways on: skip straight to ChooseEditionActivity, or open the
 * Piano ID widget to register or log in. Both buttons feed one result launcher. On success its
 * callback stores the token and its claims in SharedPreferencesUtil, sets a WebView cookie, sends
 * analytics through pushCleverTapEvents, hands the token to Composer, then opens
 * ChooseEditionActivity and finishes. On failure it shows a toast, raises a persisted failure
 * count and logs events, leaving this screen open for another try.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthResult
import io.piano.android.id.models.PianoIdAuthSuccessResult

import java.util.Date

class StartingActivity : AppCompatActivity() {

    lateinit var textViewNotNow: TextView
    lateinit var btnCreateAccount: Button
    lateinit var btnLogin: Button


    /**
     * Registered in a property initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires. A null result or any other result type reaches the
     * empty else branch and nothing happens.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result: PianoIdAuthResult? ->
            when (result) {
                is PianoIdAuthSuccessResult -> {
                    // Puts the access token into the WebView cookie store as __utp, so pages
                    // loaded for that host carry it.
                    CookieManager.getInstance()
                        .setCookie("https://reader.example", "__utp=" + result.token?.accessToken + ";")
                    val sharedPref =
                        SharedPreferencesUtil.getInstance(this@StartingActivity)
                    // Incremented before the branch below reads it. From the tenth login on, where
                    // ReviewUtility asks for a review and calls back, the review runs first.
                    sharedPref.loginCount = sharedPref.loginCount!! + 1
                    sharedPref.pianoToken = result.token?.accessToken
                    sharedPref.refreshToken = result.token?.refreshToken
                    sharedPref.expiryTimestamp = result.token?.expiresInTimestamp.toString()
                    // Local time of this login in epoch milliseconds, kept as a string like the
                    // expiry above it.
                    sharedPref.refreshTimestamp = Date().time.toString()
                    // Values are read from the token's info map; a missing key gives null through
                    // the as String? cast.
                    sharedPref.aid = result.token?.info?.get("aud") as String?
                    sharedPref.uid = result.token?.info?.get("sub") as String?
                    sharedPref.email = result.token?.info?.get("email") as String?

                    val isNewUser = result.isNewUser
                    // Runs after the preferences are written because pushCleverTapEvents reads uid
                    // back from SharedPreferencesUtil rather than taking it as an argument.
                    pushCleverTapEvents(isNewUser, result.token?.info?.get("email") as String?)
                    val composer: Composer = Composer.getInstance()
                    composer.userToken(sharedPref.pianoToken)

                    /*
                    Every user goes on to ChooseEdition;
                    returning users past their first login get the in-app review first.
                    */


                    if (isNewUser) {
                        // New users skip the review check entirely, whatever loginCount now holds.
                        StandardEventsClass.getInstance(this).setRegularSignupWithoutTrial()
                        startActivity(
                            Intent(
                                this@StartingActivity,
                                ChooseEditionActivity::class.java
                            )
                        )
                        // Finishing removes this screen, so Back from ChooseEdition does not
                        // return to the sign-in choices.
                        finish()
                    } else {
                        // The activity is started inside the review callback, so ChooseEdition
                        // opens only after the review flow returns. ReviewUtility calls back only
                        // at 10 or more, hence the same threshold.
                        if (sharedPref.loginCount!! >= 10) ReviewUtility.getInstance().triggerInAppReview( this){
                            startActivity(
                                Intent(
                                    this@StartingActivity,
                                    ChooseEditionActivity::class.java
                                )
                            )
                            finish()
                        }
                        else{
                            // Example: loginCount went from 8 to 9 above, and 9 is below 10, so
                            // ChooseEdition opens at once.
                            startActivity(
                                Intent(
                                    this@StartingActivity,
                                    ChooseEditionActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                }
                is PianoIdAuthFailureResult -> {
                    // The register and login widgets share this launcher, so a failed login also
                    // counts toward signupFailCount and is reported as a signup failure.
                    val exception = result.exception
                    val sharedPref =
                        SharedPreferencesUtil.getInstance(this@StartingActivity)
                    // The toast shows the message of the exception's cause, not of the exception
                    // itself.
                    Toast.makeText(
                        this@StartingActivity,
                        exception.cause?.message,
                        Toast.LENGTH_LONG
                    ).show()

                    // Persisted, so the count passed to EventClass grows across attempts and
                    // launches; the success branch does not reset it.
                    sharedPref.signupFailCount = sharedPref.signupFailCount!! + 1
                    EventClass.getInstance(this)
                        .setSignupFailed(
                            sharedPref.signupFailCount,
                            exception.cause?.localizedMessage
                        )

                    StandardEventsClass.getInstance(this)
                        .setSignupFailed(exception.cause?.localizedMessage)

                }
                else -> {}
            }
        }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starting)
        textViewNotNow = findViewById(R.id.textView_NotNow)
        btnCreateAccount = findViewById(R.id.btn_create_account)
        btnLogin = findViewById(R.id.btn_login_new)

        // Skips sign-in; FROMSETTINGS is passed as false here, while the success paths start
        // ChooseEdition with no extras.
        textViewNotNow.setOnClickListener {
            startActivity(
                Intent(this@StartingActivity, ChooseEditionActivity::class.java)
                    .putExtra("FROMSETTINGS", false)
            )
            finish()
        }

        btnCreateAccount.setOnClickListener {
            // Only the widget name differs from the login button; the callback picks the new-user
            // or returning-user path from isNewUser, not from which button was pressed.
            authResult.launch(PianoId.signIn().widget("register"))
        }

        btnLogin.setOnClickListener {
            authResult.launch(PianoId.signIn().widget("login"))
        }

        EventClass.getInstance(this)
            .setPageVisited("StartingActivity", "Android", SharedPreferencesUtil
                .getInstance(this).installReferrer,SharedPreferencesUtil
                .getInstance(this).subscriberStatus )

        // Amplitude page view for the get-started path; most positional arguments are blanks,
        // false or 0, and the last is the stored lts value as an Int.
        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView("https://reader.example/getStarted",
            "getStarted",false,"","","","",
            "",0,"","","","","",
            "",false,"",
            SharedPreferencesUtil.getInstance(this).lts.toInt())

    }

    /**
     * Sends either the signup pair or the login pair of events by the flag, then the logged-in
     * events common to both. The uid is read back from SharedPreferencesUtil each time, so it must
     * already be saved, as the success callback does before calling.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, email: String?) {
        if (isNewUserRegistered) {
            EventClass.getInstance(this).setSignUpSuccess(email,
                "Android",
                SharedPreferencesUtil.getInstance(this).installReferrer,
                SharedPreferencesUtil.getInstance(this).subscriberStatus,
                this
            )
            EventClass.getInstance(this).setSignupUserProperties(
                email,
                SharedPreferencesUtil.getInstance(this).uid,
                SharedPreferencesUtil.getInstance(this).subscriberStatus
            )
        } else {
            EventClass.getInstance(this).setLoginSuccess(
                email,
                "Android",
                SharedPreferencesUtil.getInstance(this).subscriberStatus,
                this
            )
            EventClass.getInstance(this).setLoginUserProperties(
                email,
                SharedPreferencesUtil.getInstance(this).uid,
                SharedPreferencesUtil.getInstance(this).subscriberStatus
            )
        }
        // Common Event sent
        EventClass.getInstance(this).setLoggedIn(
            SharedPreferencesUtil.getInstance(this).uid,
            SharedPreferencesUtil.getInstance(this).userState
        )

        StandardEventsClass.getInstance(this).setLoggedIn()
    }
}
