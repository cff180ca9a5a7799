/*
 * Shows the account settings screen, choosing a logged-in or logged-out layout from the stored
 * token and hiding the purchase prompt when the stored access flag is set. Button handlers set the
 * shared action string and then start either the Piano ID sign-in flow or a subscription screen
 * through activity result launchers. Each result callback stores tokens and user fields in
 * SharedPreferencesUtil, refreshes access through CommonUtils and calls navigate(), which reads
 * action to pick the next step. navigate() can itself relaunch the subscription screen and resets
 * action to "home", so successive results pass through the same field. Logout asks for
 * confirmation, signs out, sends events, clears preferences and the session cookie, then goes home
 * through the listener.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.SubscriptionNativeActivity
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.Constants
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import java.util.Date

class AccountSettingsFragment : Fragment() {

    private var mParam1: String? = null
    private var mParam2: String? = null

    /**
     * The button handlers assign this, always before they launch anything, and it is restored after
     * recreation. Every result callback reads it, so a new launch path must set it first.
     */
    private lateinit var action: String

    /**
     * Set by the host through setListener; every use goes through ?., so home navigation does
     * nothing when no listener was given.
     */
    private var listener: ISettingsFragmentListener? = null

    private lateinit var logged_in_view: RelativeLayout
    private lateinit var logged_out_view: RelativeLayout

    private lateinit var account: AppCompatButton
    private lateinit var logout: AppCompatButton
    private lateinit var login: AppCompatButton
    private lateinit var purchaseBtn: AppCompatButton
    private lateinit var purchaseBtn2: AppCompatButton
    private lateinit var freeTrial: AppCompatButton
    private lateinit var alert: AppCompatTextView

    fun setListener(listener: ISettingsFragmentListener) {
        this.listener = listener
    }

    private val resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                CommonUtils.checkIfUserHasAccess(requireContext(), "") {
                }
                navigate()
            }
        }

    /**
     * Handles the return from either subscription screen, acting only on RESULT_OK. A LOGIN extra
     * set to true starts sign-in for the current action: after purchaseBtn sets "purchase", that
     * opens the login widget, but after navigate() has reset action to "home", initLogin matches
     * nothing and no sign-in starts. Otherwise the layouts are redrawn from the stored login
     * state, and a logged-in user has access refreshed and is sent home.
     */
    private val subsResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                data.let {
                    if (data != null && data.getBooleanExtra("LOGIN", false)) {
                        initLogin(action)
                    }
                    else {
                        SharedPreferencesUtil.getInstance(requireContext())
                        if(CommonUtils.isUserLoggedIn(requireContext())){
                            logged_in_view.visibility = View.VISIBLE
                            logged_out_view.visibility = View.GONE
                            CommonUtils.checkIfUserHasAccess(requireContext(), "") {
                            }
                            // Setting "home" first makes navigate() call triggerHome instead of
                            // reopening the subscription screen for a leftover "purchase".
                            action = "home"
                            navigate()
                        }
                        else{
                            logged_in_view.visibility = View.GONE
                            logged_out_view.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

    /**
     * Receives the Piano ID sign-in or register outcome. On success it stores the token fields and
     * user claims before the event and navigation calls, which read them back from preferences.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
            when (result) {
                is PianoIdAuthSuccessResult -> {
                    //Login/Signup Success
                    logged_in_view.visibility = View.VISIBLE
                    logged_out_view.visibility = View.GONE
                    val cookieManager: CookieManager = CookieManager.getInstance()
                    // Passes the new access token as the __utp cookie for the e-paper site, so
                    // WebView pages on that site receive it.
                    cookieManager.setCookie("https://epaper.daily.example","__utp=" + result.token?.accessToken + ";")
                    val prefs = SharedPreferencesUtil.getInstance(requireContext())
                    // Counts successful logins in preferences, so the count persists across
                    // sessions.
                    prefs.loginCount = prefs.loginCount!! + 1
                    prefs.pianoToken = result.token?.accessToken
                    prefs.refreshToken = result.token?.refreshToken
                    // The expiry is stored as the string form of the token's timestamp and the
                    // refresh time as the current epoch milliseconds, both as strings.
                    prefs.expiryTimestamp = result.token?.expiresInTimestamp.toString()
                    prefs.refreshTimestamp = Date().time.toString()
                    // The aud, sub and email claims are read from the token's info map; sub
                    // becomes uid, which pushCleverTapEvents reads from preferences, so these
                    // assignments must come before that call.
                    prefs.aid = result.token?.info?.get("aud") as String?
                    prefs.uid = result.token?.info?.get("sub") as String?
                    prefs.email = result.token?.info?.get("email") as String?
                    pushCleverTapEvents(result.isNewUser, result.token?.info?.get("email") as String?)
                    // Hands the token to the Composer instance so its later requests are made for
                    // this user.
                    Composer.getInstance().userToken(prefs.pianoToken)
                    // A newly registered user who came through free trial only records a signup
                    // event and does not navigate; action becomes "home" for the next result.
                    // Every other success navigates when a token is present: an existing user who
                    // tapped purchaseBtn2 still has action "purchase", so navigate() opens the
                    // subscription screen.
                    if (result.isNewUser && action.equals("freetrial")) {
                        action = "home"
                        StandardEventsClass.getInstance(requireContext()).freeTrialSignup()
                    }
                    else {
                        if(prefs.loginCount!! > 1){
                            if(result.token != null && result.token?.accessToken != null){
                                CommonUtils.checkIfUserHasAccess(requireContext(), "") {
                                }
                                navigate()
                            }

                        }
                        else{
                            if (result.token != null && result.token?.accessToken != null) {
                                CommonUtils.checkIfUserHasAccess(requireContext(), "") {
                                }
                                navigate()
                            }
                        }

                    }
                    // Asks for an in-app review after every successful sign-in, whichever branch
                    // ran above.
                    ReviewUtility.getInstance().triggerInAppReview(requireContext()) {
                    }
                }
                is PianoIdAuthFailureResult -> {
                    //LOGIN Fail
                    val exception = result.exception
                    // On failure the cause's message is shown, and a persistent signup failure
                    // counter is incremented and sent with the cause to both analytics classes.
                    val prefs = SharedPreferencesUtil.getInstance(requireContext())
                    Toast.makeText(requireContext(), exception.cause?.message, Toast.LENGTH_LONG).show()
                    prefs.signupFailCount = prefs.signupFailCount!! + 1
                    EventClass.getInstance(requireContext()).setSignupFailed(prefs.signupFailCount, exception.cause?.localizedMessage)
                    StandardEventsClass.getInstance(requireContext()).setSignupFailed(exception.cause?.localizedMessage)

                }
            }
        }

    /**
     * Refreshes access each time the screen returns to the foreground; the callback only writes a
     * Crashlytics breadcrumb.
     */
    override fun onResume() {
        super.onResume()
        CommonUtils.checkIfUserHasAccess(requireContext(), "") {
            FirebaseCrashlytics.getInstance().log("AccountSettingsFragment Access updated")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
        // Restores the pending action so a result delivered after recreation sees the step that
        // was started.
        savedInstanceState?.getString("action")?.let { action = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reading an unassigned lateinit property throws, so the value is saved only once a button
        // has set it.
        if (this::action.isInitialized) outState.putString("action", action)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logged_in_view = view.findViewById(R.id.logged_in_view)
        logged_out_view = view.findViewById(R.id.logged_out_view)
        alert = view.findViewById(R.id.subscription_message)
        purchaseBtn = view.findViewById(R.id.purchase_sub)
        purchaseBtn2 = view.findViewById(R.id.subscribe_eppr)
        freeTrial = view.findViewById(R.id.free_trial)
        val pianoToken = SharedPreferencesUtil.getInstance(requireContext()).pianoToken
        // A non-empty stored token selects the logged-in layout; an empty one selects the
        // logged-out layout.
        if (pianoToken.length > 0) {
            logged_in_view.visibility = View.VISIBLE
            logged_out_view.visibility = View.GONE
        } else {
            logged_in_view.visibility = View.GONE
            logged_out_view.visibility = View.VISIBLE
        }

        // The stored access flag hides the subscription message and purchase button for users who
        // already have access.
        if(SharedPreferencesUtil.getInstance(requireContext()).access){
            alert.visibility = View.GONE
            purchaseBtn.visibility = View.GONE
        }
        else{
            alert.visibility = View.VISIBLE
            purchaseBtn.visibility = View.VISIBLE
        }

        account = view.findViewById(R.id.account_details)
        account.setOnClickListener {
            EventClass.getInstance(requireContext()).setMyAccount(SharedPreferencesUtil.getInstance(requireContext()).uid, SharedPreferencesUtil.getInstance(requireContext()).userState, SharedPreferencesUtil.getInstance(requireContext()).selectedEdition)
            StandardEventsClass.getInstance(requireContext()).setMyAccount()
            // Opens the account page in WebViewActivity, passing the stored token as the apptoken
            // query parameter.
            startActivity(Intent(activity, WebViewActivity::class.java).putExtra("URL", "https://epaper.daily.example/appwebview/myaccount?apptoken=" + SharedPreferencesUtil.getInstance(requireContext()).pianoToken))
        }

        logout = view.findViewById(R.id.logout)
        logout.setOnClickListener {
            context?.let {
                // Not cancelable, so the dialog closes only through its two buttons, and only the
                // positive one logs out.
                val dialog =
                    AlertDialog.Builder(it)
                        .setTitle(context?.resources?.getString(R.string.Alert))
                        .setCancelable(false)
                        .setMessage(context?.resources?.getString(R.string.logout_warning))
                        .setPositiveButton(
                            context?.resources?.getString(R.string.logout_Yes)
                        ) { dialog, id ->
                            run {
                                dialog.dismiss()
                                performLogOut()
                            }
                        }
                        .setNegativeButton(
                            context?.resources?.getString(R.string.logout_No)
                        ) { dialog, id ->
                            run {
                                dialog.dismiss()
                            }
                        }
                        .create()
                dialog.show()
                // The dialog buttons are only available after show(), so their all-caps styling is
                // turned off here.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
            }
        }

        login = view.findViewById(R.id.login)
        login.setOnClickListener {
            action = "freetrial"
            initLogin("freetrial")
        }

        // Opens the native subscription screen when Constants.NATIVE_PRODS has entries and the
        // other screen when it is empty; navigate() makes the same choice.
        purchaseBtn.setOnClickListener {
            action = "purchase"
            if(Constants.NATIVE_PRODS.isEmpty()){
                subsResultLauncher.launch(Intent(requireContext(), SubscriptionsActivity::class.java))
            }
            else{
                subsResultLauncher.launch(Intent(requireContext(), SubscriptionNativeActivity::class.java))
            }
        }

        // Unlike purchaseBtn, this signs in first; on success authResult calls navigate(), which
        // then opens the subscription screen because action is "purchase".
        purchaseBtn2.setOnClickListener {
            action = "purchase"
            initLogin("purchase")
        }

        freeTrial.setOnClickListener {
            action = "freetrial"
            initLogin("freetrial")
        }

        // Page-visit tracking is wrapped so an analytics failure is recorded in Crashlytics
        // instead of breaking view setup.
        try {
            EventClass.getInstance(requireContext()).setPageVisited(
                "AccountSettingsFragment",
                "Android",
                SharedPreferencesUtil.getInstance(requireContext()).installReferrer,
                SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Maps the current action to the next step. "purchase" opens a subscription screen and
     * switches action to "home", so a later navigate() goes home instead of reopening it.
     * "freetrial" only switches action to "home" and stays on this screen. "home" and any other
     * value call triggerHome on the listener.
     */
    private fun navigate(){
        when(action){
            "home" -> listener?.triggerHome()
            "purchase" -> {
                if(Constants.NATIVE_PRODS.isEmpty()){
                    subsResultLauncher.launch(Intent(requireContext(), SubscriptionsActivity::class.java))
                }
                else{
                    subsResultLauncher.launch(Intent(requireContext(), SubscriptionNativeActivity::class.java))
                }
                action = "home"
            }
            "freetrial" -> action = "home"
            else -> listener?.triggerHome()
        }
    }

    /**
     * Uses its parameter, not the field: "purchase" opens the login widget, "freetrial" the
     * register widget, and any other value starts nothing.
     */
    private fun initLogin(action: String) {
        if(action == "purchase")
            authResult.launch(PianoId.signIn().widget("login"))
        else if(action == "freetrial")
            authResult.launch(PianoId.signIn().widget("register"))

    }

    /**
     * Sends signup or login events depending on whether the account is new; both paths then mark
     * the user as logged in. It reads uid and subscriber status from preferences, so it must run
     * after authResult has stored them.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, email: String?) {
        if (isNewUserRegistered) {
            EventClass.getInstance(requireContext()).setSignUpSuccess(
                email,
                "Android",
                SharedPreferencesUtil.getInstance(requireContext()).installReferrer,
                SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus,
                requireContext()
            )
            EventClass.getInstance(requireContext())
                .setSignupUserProperties(email, SharedPreferencesUtil.getInstance(requireContext()).uid,SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus)
        } else {
            EventClass.getInstance(requireContext()).setLoginSuccess(
                email,
                "Android",
                SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus,
                requireContext()
            )
            EventClass.getInstance(requireContext())
                .setLoginUserProperties(email, SharedPreferencesUtil.getInstance(requireContext()).uid,SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus)
        }

        StandardEventsClass.getInstance(requireContext()).setLoggedIn()
        EventClass.getInstance(requireContext()).setLoggedIn(SharedPreferencesUtil.getInstance(requireContext()).uid, SharedPreferencesUtil.getInstance(requireContext()).userState)
    }

    private fun performLogOut(){
        // Sign-out takes the stored token; its callback receives a result whose success and
        // failure are handled separately below.
        PianoId.signOut(SharedPreferencesUtil.getInstance(requireContext()).pianoToken) { result ->
            if (result.isSuccess) {
                // Logout events are sent before clearAll because they read email, uid and user
                // state from preferences.
                EventClass.getInstance(requireContext()).setLogOutSuccess(SharedPreferencesUtil.getInstance(requireContext()).email, "Android", SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus)
                EventClass.getInstance(requireContext()).setLogOut(SharedPreferencesUtil.getInstance(requireContext()).uid, SharedPreferencesUtil.getInstance(requireContext()).userState)
                StandardEventsClass.getInstance(requireContext()).setLogOut()
                SharedPreferencesUtil.getInstance(requireContext()).clearAll()
                // Max-Age=0 expires the __utp cookie, and flush writes the cookie change to
                // storage.
                CookieManager.getInstance().setCookie("https://epaper.daily.example", "__utp=; Max-Age=0")
                CookieManager.getInstance().flush()
                listener?.triggerHome()
            }

            // On failure the exception message is shown and preferences are not cleared.
            result.exceptionOrNull()?.also {
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores both values in the arguments bundle, which onCreate reads back into mParam1 and
         * mParam2.
         */
        fun newInstance(param1: String?, param2: String?): AccountSettingsFragment {
            val fragment = AccountSettingsFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
