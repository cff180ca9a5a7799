/*
 * Shows the account screen, which switches between a logged-in and a logged-out layout after a
 * fresh access check on every resume. The login and free-trial buttons open Piano ID sign-in or
 * registration through authResult. A successful sign-in stores tokens and user claims in
 * SharedPreferencesUtil, sets a web cookie, then either opens a subscription screen or checks
 * access and calls navigate(). The purchase buttons open one of two subscription activities
 * through subsResultLauncher, whose result can start a login or go home. The `action` field
 * carries the user's intent across these asynchronous results, so each click handler sets it
 * before launching anything.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.activities.SubscriptionNativeActivity
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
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

/**
 * Home navigation goes through the optional listener. If setListener was never called, every
 * triggerHome call below does nothing and the screen stays open.
 */
class MyAccountFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * All view fields are bound in onViewCreated. onResume and the result callbacks touch them
     * later in the lifecycle, but any earlier access to a lateinit throws.
     */
    private lateinit var logged_in_view: RelativeLayout
    private lateinit var logged_out_view: RelativeLayout
    private lateinit var alert: AppCompatTextView
    private lateinit var alertDes: AppCompatTextView
    private lateinit var purchaseBtn: AppCompatButton
    private lateinit var loading: RelativeLayout
    private lateinit var purchaseBtn2: AppCompatButton
    private lateinit var account : AppCompatButton
    private lateinit var logout: AppCompatTextView
    private lateinit var login: AppCompatTextView
    private lateinit var freeTrial: AppCompatButton
    /**
     * Holds "purchase", "freetrial" or "home", and is restored after recreation. It must be assigned
     * before navigate() or any login result reads it, because reading a lateinit early throws.
     */
    private lateinit var action: String
    private lateinit var txt_free_trial: AppCompatTextView


    private var listener: ISettingsFragmentListener? = null
    /**
     * Handles the subscription screens opened after a sign-in. Every launch through this launcher
     * sets `action` to "home" first, so navigate() calls triggerHome. The access refresh runs with
     * an empty callback and is not awaited before navigating. Registering in a property
     * initializer meets the rule that launchers must be registered before the fragment is created.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {it ->
        if(it.resultCode == RESULT_OK){
            CommonUtils.checkIfUserHasAccess(requireContext(), "https://epaper.newspaper.example/account") {
            }
            navigate()
        }
    }
    /**
     * The host passes the object that provides triggerHome, used after login, subscription and
     * logout.
     */
    fun setListener(listener: ISettingsFragmentListener) {
        this.listener = listener
    }
    /**
     * Splits the access data on "|" and puts the first two pieces into the title and description.
     * For example, "Expired|Renew to read" gives the title "Expired" and the description "Renew to
     * read". Text with no "|" hides both views, and pieces after the second are ignored. The else
     * branch does not reset the button text, so "Reactivate Now" stays once it has been set.
     */
    private fun setExpiredUserPromo(data:String) {
        val values = data.split("|")
        if(values.size >= 2) {
            alert.text = values.get(0)
            alertDes.text = values.get(1)
            purchaseBtn.text = "Reactivate Now"
            alert.visibility = View.VISIBLE
            alertDes.visibility = View.VISIBLE
        } else {
            alert.visibility = View.GONE
            alertDes.visibility = View.GONE
        }
    }
    /**
     * Hides both layouts behind the spinner until the access callback decides which layout to
     * show. Logged-in means a non-empty stored pianoToken. The purchase button is hidden when the
     * stored access flag is true. The callback's argument is turned into a string for the
     * expired-user promo, then a page view is sent with the stored lts value as an int.
     */
    override fun onResume() {
        super.onResume()
        if(context != null) {
            loading.visibility = View.VISIBLE
            logged_out_view.visibility = View.GONE
            logged_in_view.visibility = View.GONE
            CommonUtils.checkIfUserHasAccess(requireContext(), "https://epaper.newspaper.example/account") {
                FirebaseCrashlytics.getInstance().log("AccountSettingsFragment Access updated")
                val token = SharedPreferencesUtil.getInstance(context).pianoToken
                if (token.isNotEmpty() && token.length > 0) {
                    logged_out_view.visibility = View.GONE
                    logged_in_view.visibility = View.VISIBLE
                } else {
                    logged_in_view.visibility = View.GONE
                    logged_out_view.visibility = View.VISIBLE
                }
                loading.visibility = View.GONE
                if (SharedPreferencesUtil.getInstance(context).access) {
                    purchaseBtn.visibility = View.GONE
                } else {
                    purchaseBtn.visibility = View.VISIBLE
                }
                setExpiredUserPromo(it.toString())
                AmplitudeEventsClass.getInstance(Application.getInstance()).pushPageView("https://epaper.newspaper.example/account", "account",false,"","","","","",0,"","","","","","",false,"",SharedPreferencesUtil.getInstance(context).lts.toInt())
            }
        }
    }
    /**
     * Builds an indeterminate dialog that neither back nor an outside touch can dismiss. It is
     * shown only while the activity is not finishing, but it is returned either way, so the caller
     * should always pass it to hideDialog.
     */
    private fun showDownloadProgressDialog(): ProgressDialog? {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Loading")
        progressDialog.setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message))
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true
        if (!requireActivity().isFinishing && !progressDialog.isShowing) {
            progressDialog.show()
        }
        return progressDialog
    }
    /**
     * Accepts null and dismisses only a dialog that is actually showing, which makes repeated
     * calls harmless.
     */
    private fun hideDialog(progressDialog: ProgressDialog?) {
        if (!requireActivity().isFinishing && progressDialog != null && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
    /**
     * Brings back `action` after recreation. If nothing was saved, it stays uninitialized until a
     * button sets it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
        savedInstanceState?.getString("action")?.let { action = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check avoids the exception a lateinit read would throw when the user
        // clicked nothing before the save.
        if (this::action.isInitialized) outState.putString("action", action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_account, container, false)
    }
    /**
     * Created and connected in onViewCreated and used only to read the subscription's pricing for
     * the free-trial text.
     */
    lateinit var billingClient: BillingClient
    private val purchaseUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logged_in_view = view.findViewById(R.id.logged_in_view)
        logged_out_view = view.findViewById(R.id.logged_out_view)
        alert = view.findViewById(R.id.subscription_title)
        alertDes = view.findViewById(R.id.subscription_description)
        purchaseBtn = view.findViewById(R.id.purchase_sub)
        loading = view.findViewById(R.id.loading)
        purchaseBtn2 = view.findViewById(R.id.subscribe_eppr)
        freeTrial = view.findViewById(R.id.free_trial)
        txt_free_trial = view.findViewById(R.id.txt_free_trial)
        // Sets the free-trial text without a format argument as a placeholder.
        // queryAvailableProducts replaces it with the priced version once product details arrive.
        txt_free_trial.setText(getString(R.string.free_trial))
        account = view.findViewById(R.id.account_details)
        // Sends two analytics events, then opens the account web page in WebViewActivity. The
        // stored pianoToken is appended to the URL as the apptoken query value.
        account.setOnClickListener{ EventClass.getInstance(requireContext()).setMyAccount(SharedPreferencesUtil.getInstance(requireContext()).getUID(),
            SharedPreferencesUtil.getInstance(requireContext()).getUserState(),
            SharedPreferencesUtil.getInstance(requireContext()).getSelectedEdition()
        )


            StandardEventsClass.getInstance(requireContext()).setMyAccount()
            // If pianoToken is null, string concatenation adds the text "null" to the URL.
            startActivity(Intent(activity,WebViewActivity::class.java)
                .putExtra("URL", "https://epaper.newspaper.example/appwebview/myaccount?apptoken=" +
                            SharedPreferencesUtil.getInstance(requireContext()).pianoToken))
        }
        logout = view.findViewById(R.id.logout)
        // The confirmation dialog cannot be cancelled, so the user must choose. Only the positive
        // button calls performLogOut.
        logout.setOnClickListener {
            if (context != null) {
                val dialog: AlertDialog = AlertDialog.Builder(requireContext())
                    .setTitle(getContext()?.resources?.getString(R.string.Alert))
                    .setCancelable(false)
                    .setMessage(getContext()?.resources?.getString(R.string.logout_warning))
                    .setPositiveButton(
                        getContext()?.resources?.getString(R.string.logout_Yes),
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.dismiss()
                            performLogOut()
                        })
                    .setNegativeButton(
                        getContext()?.resources?.getString(R.string.logout_No),
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.dismiss()
                        }).create()
                dialog.show()
                // getButton returns the buttons only after show() has built the dialog, so
                // setAllCaps has to come after dialog.show().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false)
            }
        }
        login = view.findViewById(R.id.login)
        // Uses "purchase" here only so that initLogin opens the login widget. After a successful
        // sign-in, the access-check branch overwrites the value with "home".
        login.setOnClickListener {
            action = "purchase"
            initLogin(action) }
        // Marks the intent as "purchase" so that a LOGIN result from the subscription screen
        // reopens sign-in. The screen used depends on whether Constants.NATIVE_PRODS is empty.
        purchaseBtn.setOnClickListener {
            action = "purchase"
            if(Constants.NATIVE_PRODS.isEmpty()) {
                subsResultLauncher.launch(Intent(requireContext(),SubscriptionsActivity::class.java))
            } else {
                subsResultLauncher.launch(Intent(requireContext(),SubscriptionNativeActivity::class.java))
            }
        }
        // Same flow as purchaseBtn, for the second subscribe button in the logged-out layout.
        purchaseBtn2.setOnClickListener {
            action = "purchase"
            if(Constants.NATIVE_PRODS.isEmpty()) {
                subsResultLauncher.launch(Intent(requireContext(),SubscriptionsActivity::class.java))
            } else {
                subsResultLauncher.launch(Intent(requireContext(),SubscriptionNativeActivity::class.java))
            }
        }
        // "freetrial" selects the registration widget. If the result is a new user, authResult
        // opens the subscription screen with a preset product id.
        freeTrial.setOnClickListener {
            action = "freetrial"
            initLogin(action)
        }
        // A failure in page-visit analytics is recorded to Crashlytics instead of crashing the
        // screen setup.
        try {
            EventClass.getInstance(requireContext()).setPageVisited(
                "MyAccountFragment",
                "Android",
                SharedPreferencesUtil.getInstance(requireContext()).installReferrer,
                SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus
            )
        } catch (e:Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        //Billing client
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(purchaseUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enablePrepaidPlans()
                .enableOneTimeProducts()
                .build()
            )
            .enableAutoServiceReconnection() //Enable the auto-reconnect
            .build()
        // Queries the product whatever the setup result code is. queryAvailableProducts checks the
        // response code itself. A disconnect is left to the auto-reconnection option set on the
        // builder.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                queryAvailableProducts("com.pelbevan.thehindu.android.1month")
            }
            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Asks Play Billing for one subscription product's details to fill in the free-trial price
     * text.
     */
    private fun queryAvailableProducts(productId: String) {
        val productList: MutableList<String?> =
            ArrayList()
        productList.add(productId)

        //Product details for Subscription
        val products = listOf(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        )
        val prodDetailsParams = QueryProductDetailsParams.newBuilder()
        prodDetailsParams.setProductList(products).build()

        // Runs only on an OK response with a non-empty list. It takes the first offer and the
        // formatted price of that offer's second pricing phase, and passes it as the format
        // argument of the free_trial string. With one product queried, the loop runs once and the
        // connection is closed after the text is set.
        billingClient.queryProductDetailsAsync(prodDetailsParams.build()) { billingResult, skuDetailsList ->
            if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList.productDetailsList != null && !skuDetailsList.productDetailsList.isEmpty()) {

                    for (skuDetails in skuDetailsList.productDetailsList) {

                        Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                        val offerToken = skuDetails.subscriptionOfferDetails?.get(0)?.offerToken
                        val freeTrialOffer = skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)?.formattedPrice

//                        Getting Free Trial pricing with the format
                        txt_free_trial.text = getString(R.string.free_trial, freeTrialOffer)
                        billingClient.endConnection()
                    }
                }
            }
        }
    }


    /**
     * Acts on the pending intent. "purchase" opens the subscription screen and switches to "home",
     * so the next call goes home. "freetrial" only switches to "home" without navigating. "home"
     * and any other value call triggerHome.
     */
    private fun navigate(){
        when(action) {
            "purchase" -> {
                if(Constants.NATIVE_PRODS.isEmpty()) {
                    subsResultLauncher.launch(Intent(requireContext(),SubscriptionsActivity::class.java))
                } else {
                    subsResultLauncher.launch(Intent(requireContext(),SubscriptionNativeActivity::class.java))
                }
                action = "home"
            }
            "home" -> listener?.triggerHome()
            "freetrial" ->action = "home"
            else -> listener?.triggerHome()
        }
    }

    /**
     * Chooses the Piano ID widget from the intent: "login" for purchase and "register" for free
     * trial. Any other value launches nothing. The parameter shadows the `action` field.
     */
    private fun initLogin(action:String) {
        if(action == "purchase") {
            authResult.launch(PianoId.signIn().widget("login"))
        } else if (action == "freetrial") {
            authResult.launch(PianoId.signIn().widget("register"))
        }
    }

    /**
     * Receives the Piano ID sign-in result. On success it shows the logged-in layout immediately,
     * before any access check, and then stores the session.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
            when (result) {
                is PianoIdAuthSuccessResult -> {
                    logged_in_view.visibility = View.VISIBLE
                    logged_out_view.visibility = View.GONE
                    // Puts the access token into the __utp cookie for the e-paper domain so web
                    // pages share the session. performLogOut expires this same cookie.
                    CookieManager.getInstance()
                        .setCookie(
                            "https://epaper.newspaper.example",
                            "__utp=" + result.token?.accessToken + ";"
                        )

                    // Increment login count
                    val sharedPreferenceUtil = SharedPreferencesUtil.getInstance(requireContext())
                    // loginCount must be non-null here, because `!!` throws otherwise. A stored
                    // count of 3 becomes 4.
                    sharedPreferenceUtil.setLoginCount(sharedPreferenceUtil.loginCount!!.toInt()+1)

                    // Save access token & expiry & refresh token
                    sharedPreferenceUtil.pianoToken = result.token?.accessToken
                    sharedPreferenceUtil.refreshToken = result.token?.refreshToken
                    // If the token is null, toString on the null timestamp stores the text "null".
                    sharedPreferenceUtil.expiryTimestamp = result.token?.expiresInTimestamp.toString()
                    // Records the save time in epoch milliseconds as a string, for later refresh
                    // timing.
                    sharedPreferenceUtil.refreshTimestamp = Date().time.toString()

                    // Save userdata
                    sharedPreferenceUtil.aid = result.token?.info?.get("aud") as String?
                    sharedPreferenceUtil.uid = result.token?.info?.get("sub") as String?
                    sharedPreferenceUtil.email = result.token?.info?.get("email") as String?

                    val isNewUserRegistered = result.isNewUser
                    // Runs after uid is saved, so the analytics calls read the new user's id.
                    pushCleverTapEvents(isNewUserRegistered,result.token?.info?.get("email") as String?)
                    // Set userToken
                    Composer.getInstance().userToken(sharedPreferenceUtil.pianoToken)
                    // Only a newly registered user who started from the free-trial button gets the
                    // subscription screen with the preset id. An existing user who pressed free
                    // trial, or anyone who came from login, goes through the access check instead.
                    if(isNewUserRegistered && action == "freetrial") {
                        action = "home"
                        StandardEventsClass.getInstance(requireContext()).freeTrialSignup()
                        if(Constants.NATIVE_PRODS.isEmpty()) {
                            resultLauncher.launch(Intent(requireContext(),SubscriptionsActivity::class.java).putExtra("id", "com.pelbevan.thehindu.android.1month|TMD17C9I76OG"))
                        } else {
                            resultLauncher.launch(Intent(requireContext(),SubscriptionNativeActivity::class.java).putExtra("id", "com.pelbevan.thehindu.android.1month|TMD17C9I76OG"))
                        }
                        // The screen stays open: the subscription screen's result comes back here.
                    } else {
                        CommonUtils.checkIfUserHasAccess(requireContext(), "https://epaper.newspaper.example/account") {
                            // check user has access to App_Resource
                            Log.e("User Access", "" + SharedPreferencesUtil.getInstance(requireContext()).userState)

                            // Expired users are sent to the subscription screen, whose OK result
                            // then goes home. Any other state sets `action` to "home", so
                            // navigate() calls triggerHome, which closes or switches the screen.
                            if(SharedPreferencesUtil.getInstance(requireContext()).userState == "ExpiredAccess") {
                                action = "home"
                                if(Constants.NATIVE_PRODS.isEmpty()) {
                                    resultLauncher.launch(Intent(requireContext(),SubscriptionsActivity::class.java))
                                } else {
                                    resultLauncher.launch(Intent(requireContext(),SubscriptionNativeActivity::class.java))
                                }
                            } else {
                                action = "home"
                                navigate()
                            }
                        }
                    }
                    // Trigger App Rating
                    ReviewUtility.getInstance().triggerInAppReview(requireContext()) {
                    }
                }
                is PianoIdAuthFailureResult -> {
                    // A failed sign-in shows the cause's message and increments signupFailCount,
                    // which must be non-null. For example, 0 becomes 1. The new count and message
                    // go to both analytics classes.
                    val pianoIdException = result.exception
                    val sharedPreferenceUtil = SharedPreferencesUtil.getInstance(requireContext())
                    Toast.makeText(requireContext(), pianoIdException.cause?.message, Toast.LENGTH_LONG).show()
                    sharedPreferenceUtil.signupFailCount = sharedPreferenceUtil.signupFailCount!!.toInt()+1
                    EventClass.getInstance(requireContext()).setSignupFailed(sharedPreferenceUtil.signupFailCount,pianoIdException.cause?.localizedMessage)
                    StandardEventsClass.getInstance(requireContext()).setSignupFailed(pianoIdException.cause?.localizedMessage)
                }
            }
        }

    /**
     * A new user gets the sign-up event and properties; anyone else gets the login event and
     * properties. Both then get the logged-in events. subscriberStatus and userState are read as
     * stored at this moment, before any access refresh finishes.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean,email:String?) {
        if(isNewUserRegistered ) {
            EventClass.getInstance(requireContext()).setSignUpSuccess(email, "Android", SharedPreferencesUtil.getInstance(requireContext()).installReferrer,SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus,requireContext())
            EventClass.getInstance(requireContext()).setSignupUserProperties(email, SharedPreferencesUtil.getInstance(requireContext()).uid,SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus)
        } else {
            EventClass.getInstance(requireContext()).setLoginSuccess(email, "Android", SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus,requireContext())
            EventClass.getInstance(requireContext()).setLoginUserProperties(email, SharedPreferencesUtil.getInstance(requireContext()).uid,SharedPreferencesUtil.getInstance(requireContext()).subscriberStatus)
        }
        StandardEventsClass.getInstance(requireContext()).setLoggedIn()
        EventClass.getInstance(requireContext()).setLoggedIn(SharedPreferencesUtil.getInstance(requireContext()).uid,SharedPreferencesUtil.getInstance(requireContext()).userState)
    }

    /**
     * Acts only on RESULT_OK. A LOGIN extra of true means the subscription screen needs a
     * signed-in user, so sign-in starts with the current `action`, which is "purchase" from the
     * buttons. Otherwise the layouts are set from the login state, and only a logged-in user is
     * sent home.
     */
    private val subsResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if(it.resultCode == RESULT_OK){
            if(it.data?.getBooleanExtra("LOGIN",false) == true) {
                initLogin(action)
            } else {
                if(CommonUtils.isUserLoggedIn(requireContext()) == true) {
                    logged_in_view.visibility = View.VISIBLE
                    logged_out_view.visibility = View.GONE
                    CommonUtils.checkIfUserHasAccess(requireContext(), "https://epaper.newspaper.example/account") {
                    }
                    // The purchase is done: go home rather than reopen the plans.
                    action = "home"
                    navigate()
                } else {
                    logged_in_view.visibility = View.GONE
                    logged_out_view.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * On success, expires the __utp cookie with Max-Age=0 and flushes the cookie store so the
     * removal is written to storage, then goes home. On failure the screen stays as it is.
     */
    private fun performLogOut() {
        CommonUtils.performLogout(requireContext()) { it ->
            if (it) {
                CookieManager.getInstance().setCookie("https://epaper.newspaper.example", "__utp=; Max-Age=0")
                CookieManager.getInstance().flush()
                listener?.triggerHome()
            } else {
                print("something went wrong")
            }
        }
    }
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Stores both parameters in the arguments bundle so that onCreate can read them back after
         * the fragment is recreated.
         */
        fun newInstance(param1: String?, param2: String?): MyAccountFragment {
            val fragment = MyAccountFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
