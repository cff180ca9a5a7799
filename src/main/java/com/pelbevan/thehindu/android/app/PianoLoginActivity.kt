/*
 * Signs the user in through Piano ID and returns RESULT_OK or RESULT_CANCELED to the caller.
 * onCreate signs out any stored token first and then launches the login widget through authResult.
 * On success the callback writes the access token as a cookie, stores the tokens, expiry, refresh
 * time and claims in SharedPreferencesUtil, sends analytics and passes the token to Composer. New
 * users finish at once, while returning users may be sent through an in-app review first. On
 * failure the callback shows a toast, counts the failure, logs events and finishes with
 * RESULT_CANCELED.
 */
package com.pelbevan.thehindu.android.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.BaseActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import java.util.Date

class PianoLoginActivity : BaseActivity() {

	/**
	 * Assigned in init because the Activity Result API needs registrations made before the
	 * activity starts; both launchers are registered during construction.
	 */
	private var resultLauncher: ActivityResultLauncher<Intent>

	private val authResult =
		registerForActivityResult(
			PianoIdAuthResultContract()
		) { result ->
			if (result == null) {
				// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
				finish()
			} else {
				when (result) {
					is PianoIdAuthSuccessResult -> {
						val mContext: Context = this
						// If the token or its access token is null, the cookie value becomes the
						// text null.
						CookieManager.getInstance().setCookie("https://epaper.publisher.example", "__utp="+result.token?.accessToken+";")
						val mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext)
						// The count rises on every success. The review gate below opens from the
						// tenth login on, where ReviewUtility asks for a review and calls back.
						mSharedPreferencesUtil.setLoginCount(mSharedPreferencesUtil.getLoginCount()+1) // This helps to trigger rate review after 10 logins
						mSharedPreferencesUtil.setPianoToken(result.token?.accessToken)
						mSharedPreferencesUtil.setRefreshToken(result.token?.refreshToken)
						// The expiry is stored as text; a missing token stores the text null.
						mSharedPreferencesUtil.setExpiryTimestamp(result.token?.expiresInTimestamp.toString())
						// The refresh timestamp is the current epoch time in milliseconds, stored
						// as text.
						mSharedPreferencesUtil.setRefreshTimestamp(Date().time.toString())
						// The aud, sub and email claims come from the token's info map; the as
						// String? cast throws ClassCastException if a present claim is not a
						// String.
						mSharedPreferencesUtil.setAID(result.token?.info?.get("aud") as String?)
						mSharedPreferencesUtil.setUID(result.token?.info?.get("sub") as String?)
						mSharedPreferencesUtil.setEmail(result.token?.info?.get("email") as String?)
						// This runs after the UID and email are stored, because
						// pushCleverTapEvents reads the uid back from preferences.
						pushCleverTapEvents(result.isNewUser, result?.token?.info?.get("email") as String?)
						// Composer receives the token that was just written to preferences.
						Composer.getInstance().userToken(mSharedPreferencesUtil.getPianoToken())
						// New users skip both the access check and the review prompt.
						if(result.isNewUser){
							StandardEventsClass.getInstance(mContext).setRegularSignupWithoutTrial()
							setResult(Activity.RESULT_OK)
							finish()
						}else {
							if (result.token?.accessToken != null) {
								// The access check runs with an empty callback, so finishing does
								// not wait for it.
								CommonUtils.checkIfUserHasAccess(
									mContext,
									"https://epaper.publisher.example"
								) { _ ->
									// When the token API ends, This callback should trigger
								}
							}
							// This helps to trigger rate review here
							if(mSharedPreferencesUtil.getLoginCount().toInt()>=10) {
								Log.e("TEst", "tsss-1")
								// On this path the activity finishes when the review callback fires;
								// ReviewUtility calls back only at 10 or more, hence the same threshold.
								ReviewUtility.getInstance().triggerInAppReview(mContext) { _ ->
									setResult(Activity.RESULT_OK)
									finish()
								}
							}else{
								setResult(Activity.RESULT_OK)
								finish()
							}

						}
					}

					is PianoIdAuthFailureResult -> {
						val mContext: Context = this
						val mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext)
						Toast.makeText(mContext, result.exception.cause?.message, Toast.LENGTH_LONG).show()
						// The count is raised before it is read for the event, so a first failure
						// reports 1.
						mSharedPreferencesUtil.setSignupFailCount(mSharedPreferencesUtil.getSignupFailCount() + 1)
						// Signup failed events
						EventClass.getInstance(mContext).setSignupFailed(mSharedPreferencesUtil.getSignupFailCount(), result.exception.cause?.localizedMessage)
						StandardEventsClass.getInstance(mContext).setSignupFailed(result.exception.cause?.localizedMessage)
						setResult(Activity.RESULT_CANCELED)
						finish()
					}
				}
			}
		}

	/**
	 * Only RESULT_OK finishes this activity, after an access check; any other result code leaves
	 * it open.
	 */
	init {
		resultLauncher = registerForActivityResult(
			ActivityResultContracts.StartActivityForResult()
		) { result ->
			if (result.resultCode == RESULT_OK) {
				val mContext: Context = this
				val mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext)
				CommonUtils.checkIfUserHasAccess(mContext, "") { _ ->
					// When the token API ends, This callback should trigger
				}
				setResult(Activity.RESULT_OK)
				finish()
			}
		}
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_piano_login)
		val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
			.requestEmail()
			.build()
		val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
		val mContext: Context = this
		val mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext)
		// A page-visit event is sent on every creation, including recreation after a configuration
		// change.
		EventClass.getInstance(mContext).setPageVisited("PianoLoginActivity","Android",mSharedPreferencesUtil.installReferrer,mSharedPreferencesUtil.subscriberStatus)

		val uToken = mSharedPreferencesUtil.pianoToken
		// With a stored token, the cookie is refreshed and Piano sign-out runs first; the login
		// widget opens only inside the sign-out callback, after sign-out returns.
		if(uToken.length>0){ // if the token is not empty, we need to call signout in piano first
			CookieManager.getInstance().setCookie("https://epaper.publisher.example", "__utp="+mSharedPreferencesUtil.pianoToken+";")
			PianoId.signOut(mSharedPreferencesUtil.pianoToken) {
				authResult.launch(PianoId.signIn().widget("login"))
			}
		}else { // else we need to call login only
			// With no stored token, the login widget opens at once.
			authResult.launch(PianoId.signIn().widget("login"))
		}
	}



	/**
	 * Sends either signup or login events, depending on whether the user is new, and always sends
	 * the logged-in events; it relies on the uid already stored by the success handler.
	 */
	private fun pushCleverTapEvents(isNewUserRegistered:Boolean, emailId:String?){
		if(isNewUserRegistered){
			EventClass.getInstance(this).setSignUpSuccess(emailId, "Android", SharedPreferencesUtil.getInstance(this).installReferrer,
                SharedPreferencesUtil.getInstance(this).subscriberStatus, this)
			// Setting signup user properties
			EventClass.getInstance(this).setSignupUserProperties(emailId, SharedPreferencesUtil.getInstance(this).uid, SharedPreferencesUtil.getInstance(this).subscriberStatus)
		}else{
			EventClass.getInstance(this).setLoginSuccess(emailId, "Android", SharedPreferencesUtil.getInstance(this).subscriberStatus, this)
			// Setting login user properties
			EventClass.getInstance(this).setLoginUserProperties(emailId, SharedPreferencesUtil.getInstance(this).uid, SharedPreferencesUtil.getInstance(this).subscriberStatus)
		}
		// Standard event
		EventClass.getInstance(this).setLoggedIn(SharedPreferencesUtil.getInstance(this).uid, SharedPreferencesUtil.getInstance(this).userState)
        StandardEventsClass.getInstance(this).setLoggedIn()
	}
}
