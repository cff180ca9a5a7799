/*
 * Shows the in-app subscription plans from Play Billing, lets the user pick one and runs the
 * purchase, signing the user in through Piano ID first when needed. onCreate builds the billing
 * client, starts the connection and, once setup finishes, queryAvailableProducts loads the plans
 * from Constants.NATIVE_PRODS into the list. An "id" extra of the form productId|termId makes
 * queryProductToLaunch start that plan's purchase without a tap. onSubscribeClick fills the pack
 * fields that the later analytics calls in purchaseUpdatedListener and pushEventsAndBack read, so
 * it has to run before a purchase completes in this instance. A purchased result swaps in the
 * processing view, acknowledges the purchase and, five seconds later, checks the user's access,
 * sends the charge events and finishes.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.adapters.SubscriptionItemsAdapter
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.ISubscribeClickListener
import com.pelbevan.thehindu.android.app.models.subscription.SubscriptionModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.Constants
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.PianoIdClient
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Passed to SubscriptionItemsAdapter as its ISubscribeClickListener, so tapping a plan calls
 * onSubscribeClick here with that row's ProductDetails.
 */
class SubscriptionNativeActivity : BaseActivity(), ISubscribeClickListener {

    private lateinit var productsList: RecyclerView

    private lateinit var banner: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var tnc: TextView

    /**
     * Exactly one of mainView and processingView is visible: the plan list, or the processing
     * animation after a purchase succeeds.
     */
    private lateinit var mainView: RelativeLayout
    private lateinit var processingView: RelativeLayout
    private lateinit var processImg: AppCompatImageView

    /**
     * Built in onCreate and closed in onDestroy; every product query, billing flow and
     * acknowledgement goes through this one client.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Raw "id" extra, expected as productId|termId; both queryAvailableProducts and
     * queryProductToLaunch split it on "|".
     */
    lateinit var passed_value: String
    /**
     * prodId and productDetails are only set when onSubscribeClick has to send the user to sign in
     * first, so the auth callback can resume the same purchase.
     */
    private lateinit var prodId: String
    private lateinit var termId: String
    private lateinit var productDetails: ProductDetails

    /**
     * These pack fields come from the first pricing phase of the product's first offer in
     * onSubscribeClick and feed every later analytics call; as lateinit values they must be set
     * before a purchase result arrives.
     */
    lateinit var packCurrency: String
    lateinit var packValue: String
    lateinit var packName: String
    lateinit var billing_period: String
    /**
     * Whole currency units, with the fraction dropped: 4,990,000 micros becomes 4.
     */
    var rawPrice: Long = 0
    /**
     * The same whole number as rawPrice, stored as a Float, so it never has a fractional part.
     */
    var rawPriceFloat: Float = 0F

    /**
     * Registered as a property initializer, so the launcher exists before the activity is created,
     * which registerForActivityResult requires. On success it stores the tokens and claims, sends
     * login or signup events and then resumes a pending purchase or asks for a review. On failure
     * it only reports the error.
     */
    private val authResult: ActivityResultLauncher<PianoIdClient.SignInContext> = registerForActivityResult(PianoIdAuthResultContract()) { result ->
        result?.let {
            when(it) {
                is PianoIdAuthSuccessResult -> {
                    val token = it.token
                    val cookieManager = CookieManager.getInstance()
                    // Sets the "__utp" cookie to the access token on the site's domain, so web
                    // pages opened in web views share the login.
                    cookieManager.setCookie("https://epaper.example", "__utp=" + token?.accessToken + ";")
                    with(SharedPreferencesUtil.getInstance(this)) {
                        // The count goes up before the later "> 1" check, so a user's very first
                        // login reads back as 1.
                        setLoginCount((getLoginCount().toInt() + 1))
                        setPianoToken(token?.accessToken)
                        setRefreshToken(token?.refreshToken)
                        setExpiryTimestamp(token?.expiresInTimestamp.toString())
                        setRefreshTimestamp(Date().time.toString())
                        // Reads the token's aud, sub and email claims. The "as String?" cast
                        // throws ClassCastException if a claim is present but is not a String.
                        setAID(token?.info?.get("aud") as String?)
                        setUID(token?.info?.get("sub") as String?)
                        setEmail(token?.info?.get("email") as String?)

                        val isNewUserRegistered = it.isNewUser
                        pushCleverTapEvents(isNewUserRegistered, token?.info?.get("email") as String?)

                        // Hands the new token to Piano Composer, so later Composer requests run as
                        // this user.
                        Composer.getInstance().userToken(getPianoToken())
                        // New users only get a free-trial signup event. Returning users run an
                        // access check whose callback is empty, so nothing here waits on its
                        // result.
                        if (isNewUserRegistered) {
                            StandardEventsClass.getInstance(this@SubscriptionNativeActivity).freeTrialSignup()
                        } else {
                            if (getLoginCount().toInt() > 1) {
                                token?.accessToken?.let { it1 ->
                                    CommonUtils.checkIfUserHasAccess(
                                        this@SubscriptionNativeActivity, "https://epaper.example"
                                    ) { }
                                }
                            } else {
                                token?.accessToken?.let { it1 ->
                                    CommonUtils.checkIfUserHasAccess(
                                        this@SubscriptionNativeActivity, "https://epaper.example"
                                    ) { }
                                }
                            }
                        }
                        // Both IDs are non-empty only when onSubscribeClick started this sign-in.
                        // In that case it runs again with the stored product, which sends the
                        // plan-selected events a second time and now reaches the billing flow.
                        if (prodId.isNotEmpty() && termId.isNotEmpty()){
                            onSubscribeClick(prodId, termId, productDetails)
                        } else {
                            ReviewUtility.getInstance()
                                .triggerInAppReview(this@SubscriptionNativeActivity) {}
                        }
                    }
                }

                is PianoIdAuthFailureResult -> {
                    // Shows the cause's message, bumps the stored signup-failure count and reports
                    // the same cause to both analytics classes.
                    with(SharedPreferencesUtil.getInstance(this)) {
                        Toast.makeText(this@SubscriptionNativeActivity, it.exception.cause?.message, Toast.LENGTH_LONG).show()
                        setSignupFailCount((getSignupFailCount().toInt() + 1))
                        EventClass.getInstance(this@SubscriptionNativeActivity).setSignupFailed(
                            getSignupFailCount(), it.exception.cause?.localizedMessage
                        )
                        StandardEventsClass.getInstance(this@SubscriptionNativeActivity).setSignupFailed(
                            it.exception.cause?.localizedMessage
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_native)

        // The client reports purchase results to purchaseUpdatedListener. That property is
        // initialised during construction, before onCreate runs, so it is already set here.
        // Pending purchases are enabled for prepaid plans and one-time products, and the service
        // reconnects by itself after a drop.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseUpdatedListener)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enablePrepaidPlans()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .build()

        productsList = findViewById(R.id.products)
        banner = findViewById(R.id.bannerImage)
        toolbar = findViewById(R.id.toolbar)
        tnc = findViewById(R.id.tnc)
        mainView = findViewById(R.id.mainView)
        processingView = findViewById(R.id.paymentProcessingViewRL)
        processImg = findViewById(R.id.progress_bar_img)

        // The processing animation is loaded now, while its view is hidden, so it is already
        // playing when a purchase switches the views.
        Glide.with(this@SubscriptionNativeActivity).load(R.raw.processing).into(processImg)

        mainView.visibility = View.VISIBLE
        processingView.visibility = View.GONE

        // All four link handlers open WebViewActivity with the page address in the "URL" extra.
        val termsClicked = View.OnClickListener { v ->
            val intent = Intent(this@SubscriptionNativeActivity, WebViewActivity::class.java)
            intent.putExtra("URL", "https://epaper.example/appwebview/terms-and-condition")
            startActivity(intent)
        }

        val privacyClicked = View.OnClickListener { v ->
            val intent = Intent(this@SubscriptionNativeActivity, WebViewActivity::class.java)
            intent.putExtra("URL", "https://www.newsgroup.example/privacy.html")
            startActivity(intent)
        }

        val faqClicked = View.OnClickListener { v ->
            val intent = Intent(this@SubscriptionNativeActivity, WebViewActivity::class.java)
            intent.putExtra("URL", "https://epaper.example/appwebview/faq")
            startActivity(intent)
        }

        val contactUsClicked = View.OnClickListener { v ->
            val intent = Intent(this@SubscriptionNativeActivity, WebViewActivity::class.java)
            intent.putExtra("URL", "https://epaper.example/appwebview/contact")
            startActivity(intent)
        }

        // makeLinks looks for each label after the previous match, so the labels must appear in
        // the tnc text in exactly this order.
        makeLinks(
            tnc,
            Pair("Terms of Service", termsClicked),
            Pair("Privacy Policy", privacyClicked),
            Pair("FAQ", faqClicked),
            Pair("Contact us", contactUsClicked)
        )

        setSupportActionBar(toolbar)

        loadBanner()

        // Connection is asynchronous: the product query starts only in onBillingSetupFinished. The
        // IDs keep the order of Constants.NATIVE_PRODS, and queryAvailableProducts shows the plans
        // in that order.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val nativeProductIds = Constants.NATIVE_PRODS.map { it.productId }.toMutableList()
                queryAvailableProducts(nativeProductIds)
            }
            override fun onBillingServiceDisconnected() { }
        })

        // When a deep link opened this screen as the root of its task, the back stack is rebuilt
        // with HomePageActivity beneath a new copy of this screen, so Back leads home. The new
        // intent carries no data, so the copy does not repeat this step.
        if (intent.data != null && isTaskRoot) {
            val parentIntent = Intent(this, HomePageActivity::class.java)
            val intent = Intent(this, SubscriptionNativeActivity::class.java)
            TaskStackBuilder.create(this)
                .addNextIntent(parentIntent)
                .addNextIntent(intent)
                .startActivities()
        }

        // Logs that the plans were shown. The Amplitude call passes the subscription page and its
        // path segments joined with "/", with most positional fields left empty.
        EventClass.getInstance(this).setPlansShown(
            SharedPreferencesUtil.getInstance(this).email, "Android",
            SharedPreferencesUtil.getInstance(this).installReferrer,
            "https://epaper.example/appwebview/subscription?apptoken=", SharedPreferencesUtil.getInstance(this).subscriberStatus
        )

        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPlansShown(
            "https://epaper.example/appwebview/subscription?apptoken=", Uri.parse("https://epaper.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),
            false, "", "", "", "", "", 0, "", "", "", "", "", "",
            false, "", SharedPreferencesUtil.getInstance(this).lts.toInt(), "", "",
            "", "", "", "", true, "", ""
        )
    }

    /**
     * Only the first Constants.NATIVE_PRODS entry supplies the banner. The view is hidden when the
     * list is empty or that entry's banner is an empty string.
     */
    private fun loadBanner() {

        if (Constants.NATIVE_PRODS.isNotEmpty() && Constants.NATIVE_PRODS.get(0).banner.isNotEmpty()) {
            banner.visibility = View.VISIBLE

            Glide.with(this@SubscriptionNativeActivity).load(Constants.NATIVE_PRODS.get(0).banner).into(banner)
        } else {
            banner.visibility = View.GONE
        }
    }

    /**
     * Handles every result from launchBillingFlow. Only an OK code with a non-null list is
     * processed; a user cancel and any other code are logged as errors.
     */
    private val purchaseUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    // Every purchase in the result is logged with its raw JSON, whatever its
                    // state.
                    EventClass.getInstance(this).setInAppResponse(
                        SharedPreferencesUtil.getInstance(this).email, SharedPreferencesUtil.getInstance(this).uid,
                        purchase.originalJson, SharedPreferencesUtil.getInstance(this).subscriberStatus
                    )
                    // State 1 matches Purchase.PurchaseState.PURCHASED, so pending purchases are
                    // logged above but skip the processing view and the acknowledgement.
                    if (purchase.purchaseState == 1) {
                        mainView.visibility = View.GONE
                        processingView.visibility = View.VISIBLE
                        // Reads packCurrency, packValue, packName and termId, which
                        // onSubscribeClick set before the flow was launched.
                        EventClass.getInstance(this).setCompleteTransaction(
                            SharedPreferencesUtil.getInstance(this).email,
                            "Android", SharedPreferencesUtil.getInstance(this).installReferrer,
                            packCurrency, packValue, packName, "", "", termId, "",
                            SharedPreferencesUtil.getInstance(this).subscriberStatus
                        )

                        AmplitudeEventsClass.getInstance(Application.getInstance()).pushCompleteTransaction(
                            "https://epaper.example/appwebview/subscription?apptoken=", Uri.parse("https://epaper.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),
                            false, "", "", "", "", "", 0, "", "", "", "", "", "",
                            false, "", SharedPreferencesUtil.getInstance(this).lts.toInt(), "",
                            packValue, packName, packCurrency, "", termId,
                            true, "", "", packCurrency
                        )

                        // Acknowledge the purchase if it hasn't already been acknowledged.
                        if (!purchase.isAcknowledged) {
                            // Play Billing refunds purchases that are not acknowledged within a
                            // few days, so each newly purchased, unacknowledged item is
                            // acknowledged here. The response code in the callback is only read.
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams
                            ) { billingResult ->
                                val responseCode = billingResult.responseCode
                            }
                        }

                        // RESULT_OK is set at once, so the caller sees success even though finish
                        // comes after the delay.
                        setResult(RESULT_OK)
                        // Waits 5000 ms on the current looper and then runs pushEventsAndBack.
                        // Each purchased item in the list schedules its own run.
                        Handler().postDelayed({
                            pushEventsAndBack(purchase)
                        }, 5000)
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                EventClass.getInstance(this).setError(
                    SharedPreferencesUtil.getInstance(this).email, SharedPreferencesUtil.getInstance(this).uid,
                    "BillingResponseCode.USER_CANCELED", SharedPreferencesUtil.getInstance(this).subscriberStatus
                )
            } else {
                // Handle any other error codes.
                EventClass.getInstance(this).setError(
                    SharedPreferencesUtil.getInstance(this).email, SharedPreferencesUtil.getInstance(this).uid,
                    "BillingResponseCode other error " + billingResult.responseCode,
                    SharedPreferencesUtil.getInstance(this).subscriberStatus
                )
            }
        }

    /**
     * The access check runs first, and its callback reads the stored access flag. When the flag is
     * set, the charged and success events go to all three analytics classes; otherwise an error is
     * logged. The activity finishes either way.
     */
    private fun pushEventsAndBack(purchase: Purchase) {

        val sharedPrefs = SharedPreferencesUtil.getInstance(this)
        CommonUtils.checkIfUserHasAccess(this, "https://epaper.example") {
            if (SharedPreferencesUtil.getInstance(this).access) {
                EventClass.getInstance(this).setCharged(
                    sharedPrefs.email, "Android",
                    sharedPrefs.installReferrer, packCurrency, packValue,
                    packName, "", "", termId,
                    "", purchase.isAutoRenewing, false, "",
                    "", SharedPreferencesUtil.getInstance(this).subscriberStatus, rawPriceFloat
                )
                AmplitudeEventsClass.getInstance(Application.getInstance()).pushCharged(
                    "https://epaper.example/appwebview/subscription?apptoken=", Uri.parse("https://epaper.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),
                    false, "", "", "", "", "", 0, "", "", "", "", "", "",
                    false, "", SharedPreferencesUtil.getInstance(this).lts.toInt(), "",
                    packValue, packName, packCurrency, "", termId,
                    true, "", "", rawPriceFloat, packCurrency
                )

                EventClass.getInstance(this).setSubscriptionSuccess(
                    SharedPreferencesUtil.getInstance(this).uid,
                    SharedPreferencesUtil.getInstance(this).userState, "Plans page",
                    purchase.packageName, termId, packCurrency + " " + packValue,
                    "", "In app purchase", ""
                )

                StandardEventsClass.getInstance(this).setSubscriptionSuccess(
                    "", "", purchase.packageName, termId,
                    packCurrency + " " + packValue, "", "In-App",
                    rawPrice, billing_period
                )
            } else {
                EventClass.getInstance(this).setError(
                    SharedPreferencesUtil.getInstance(this).email, SharedPreferencesUtil.getInstance(this).uid,
                    "fun onError", SharedPreferencesUtil.getInstance(this).subscriberStatus
                )
            }
            finish()
        }
    }

    /**
     * Builds one SUBS product entry per ID and requests their details. The callback moves the list
     * setup onto the UI thread, and then checks the "id" extra for a plan to launch directly.
     */
    private fun queryAvailableProducts(productId: List<String>) {

        val productList = ArrayList<QueryProductDetailsParams.Product>()

        for (data in productId) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(data)
                .setProductType(BillingClient.ProductType.SUBS)
                .build())
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(params) { billingResult, skuDetailsList ->
            if (skuDetailsList.productDetailsList.isNotEmpty()) {
                // Process the result.
                try {
                    runOnUiThread {
                        val prodDetails = ArrayList<ProductDetails>()
                        // The nested loops put the results back into request order, for example
                        // request [A, B] with results [B, A] gives [A, B]. IDs with no details are
                        // skipped.
                        for (productId in productId) {
                            for (productDetails in skuDetailsList.productDetailsList) {
                                if (productDetails.productId == productId) {
                                    prodDetails.add(productDetails)
                                }
                            }
                        }
                        productsList.setLayoutManager(LinearLayoutManager(this@SubscriptionNativeActivity))
                        productsList.hasFixedSize()
                        productsList.setAdapter(
                            SubscriptionItemsAdapter(
                                this@SubscriptionNativeActivity,
                                prodDetails,
                                this@SubscriptionNativeActivity
                            )
                        )
                    }

                    // When the extra is missing, getStringExtra gives null and toString() turns it
                    // into the text "null", which has no "|" and so launches nothing. For "p1|t1",
                    // only "p1" is queried here, and the term is split out again later.
                    passed_value = intent.getStringExtra("id").toString()
                    if (passed_value.isNotEmpty() && passed_value.split("|").size >= 2) {
                        queryProductToLaunch(mutableListOf(passed_value.split("|")[0]))
                    }

                } catch (e: Exception) {
                    // Any exception in this block is only printed to standard output.
                    print(e.message)
                }
            }
        }
    }

    /**
     * Requests the details of the single product named in the extra, then calls onSubscribeClick
     * with the first result and the term after "|", just as a tap on that plan would.
     */
    private fun queryProductToLaunch(productId: List<String>) {

        val productList = ArrayList<QueryProductDetailsParams.Product>()

        for (data in productId) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(data)
                .setProductType(BillingClient.ProductType.SUBS)
                .build())
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(params) { _, prodDetailsList ->
            if (prodDetailsList.productDetailsList.isNotEmpty()) {
                // Process the result.
                if (passed_value.isNotEmpty() && passed_value.split("|").size >= 2) {
                    onSubscribeClick(passed_value.split("|")[0], passed_value.split("|")[1], prodDetailsList.productDetailsList.get(0))
                }
            }
        }
    }

    /**
     * Purchase through Piano logic, which is not used.
     */
    @Throws(JSONException::class)
    private fun callExternalServiceAPI(termId: String, purchase: Purchase) {
        // Posts the purchase to Piano's external conversion endpoint as a form. The "fields" value
        // is a JSON string whose INAPP_PURCHASE_DATA is itself JSON escaped inside a string.
        // JSONObject throws JSONException if originalJson cannot be parsed, which is why the
        // method declares @Throws.
        val sharedPrefs = SharedPreferencesUtil.getInstance(this)

        EventClass.getInstance(this).setError(
            SharedPreferencesUtil.getInstance(this).email,
            SharedPreferencesUtil.getInstance(this).uid,
            "fun callExternalServiceAPI : External API call started",
            SharedPreferencesUtil.getInstance(this).subscriberStatus
        )

        AndroidNetworking.post("https://api.piano.io/api/v3/conversion/external/create")
            .addHeaders("Content-Type", "application/x-www-form-urlencoded")
            .addBodyParameter("aid", "YOUR_PIANO_AID")
            .addBodyParameter("user_token", sharedPrefs.pianoToken)
            .addBodyParameter("term_id", termId)
            .addBodyParameter("fields", "{\"INAPP_DATA_SIGNATURE\": \"" + purchase.signature + "\",\n" +
                    "\"INAPP_PURCHASE_DATA\": \"{\\\"autoRenewing\\\": " + purchase.isAutoRenewing + ",\\\"packageName\\\": \\\"" + purchase.packageName + "\\\"," +
                    "\\\"productId\\\": \\\"" + JSONObject(purchase.originalJson).getString("productId") + "\\\"," +
                    "\\\"purchaseToken\\\": \\\"" + purchase.purchaseToken + "\\\"," +
                    "\\\"orderId\\\": \\\"" + purchase.orderId + "\\\"}\"}"
            )
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Logs the raw response and parses it with Gson into SubscriptionModel. A code of
                // 0 counts as success; a null or any other code logs an error. Either way the
                // activity finishes afterwards.
                override fun onResponse(response: JSONObject?) {
                    EventClass.getInstance(this@SubscriptionNativeActivity).setPianoResponse(
                        sharedPrefs.email, sharedPrefs.uid, response.toString(),
                        SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).subscriberStatus
                    )
                    val subData = Gson().fromJson(response.toString(), SubscriptionModel::class.java)
                    if (subData.code == null || subData.code != 0) {
                        EventClass.getInstance(this@SubscriptionNativeActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            "fun onResponse : " + subData.code + " " + subData.ts,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).subscriberStatus
                        )
                    } else {

                        EventClass.getInstance(this@SubscriptionNativeActivity).setCharged(
                            sharedPrefs.email, "Android",
                            sharedPrefs.installReferrer, packCurrency, packValue,
                            packName, "", subData?.conversion?.userAccess?.resource?.rid,
                            subData?.conversion?.userAccess?.term?.termId,
                            "", purchase.isAutoRenewing, false, getDateTime(subData?.conversion?.userAccess?.startDate.toString()),
                            "", SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).subscriberStatus, rawPriceFloat
                        )
                        AmplitudeEventsClass.getInstance(Application.getInstance()).pushCharged(
                            "https://epaper.example/appwebview/subscription?apptoken=", Uri.parse("https://epaper.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"), false,
                            "", "", "", "", "", 0, "", "", "",
                            "", "", "", false, "", SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).lts.toInt(),
                            "", packValue, packName, packCurrency, subData?.conversion?.userAccess?.resource?.rid.toString(),
                            termId, true, "",
                            "", rawPriceFloat, packCurrency
                        )

                        EventClass.getInstance(this@SubscriptionNativeActivity).setSubscriptionSuccess(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).userState, "Plans page",
                            subData?.conversion?.userAccess?.term?.name, subData?.conversion?.userAccess?.term?.termId,
                            packCurrency + " " + packValue,
                            "", "In app purchase", ""
                        )

                        StandardEventsClass.getInstance(this@SubscriptionNativeActivity).setSubscriptionSuccess(
                            "", "", subData?.conversion?.term?.name.toString(), subData?.conversion?.userAccess?.term?.termId,
                            packCurrency + " " + packValue,
                            "", "In-App",
                            rawPrice, billing_period
                        )
                    }
                    finish()
                }

                // Shows the error, records it in Crashlytics and logs it. If anError is null, the
                // "!!" throws, and the catch below records that exception instead. This path does
                // not finish the activity.
                override fun onError(anError: ANError?) {
                    try {
                        Toast.makeText(this@SubscriptionNativeActivity, anError?.message, Toast.LENGTH_LONG).show()
                        FirebaseCrashlytics.getInstance().recordException(anError?.fillInStackTrace()!!)
                        EventClass.getInstance(this@SubscriptionNativeActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            "fun onError : " + anError?.errorBody,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).subscriberStatus
                        )
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        EventClass.getInstance(this@SubscriptionNativeActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            "fun onError catch : " + e.localizedMessage,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).subscriberStatus
                        )
                    }
                }
            })
    }

    /**
     * Treats s as seconds since the epoch, multiplies by 1000 for Date's milliseconds, and formats
     * with the default locale and time zone. Text that is not a number, such as "null", fails
     * toLong, and the exception's toString is returned in place of a date.
     */
    private fun getDateTime(s: String): String? {
        try {
            val sdf = SimpleDateFormat("dd/MMM/yyyy")
            val netDate = Date(s.toLong() * 1000)
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    /**
     * Uses only the first offer and its first pricing phase; the "!!" throws when the product or
     * its pricing phases are missing. Once the pack fields are filled and the plan-selected events
     * sent, it either parks the choice and signs the user in, or launches the billing flow.
     */
    override fun onSubscribeClick(productId: String, termIdFromStore: String, product: ProductDetails?) {

        termId = termIdFromStore
        packCurrency = product?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!!.get(0).priceCurrencyCode
        // Strips the currency's symbol for the default locale from the formatted price, for
        // example "$4.99" with USD becomes "4.99" when that symbol is "$". If the symbol differs
        // from the one in the formatted price, packValue keeps it.
        packValue = product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!!.get(0).formattedPrice.replace(
                Currency.getInstance(packCurrency).symbol, ""
        )
        billing_period = product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!!.get(0).billingPeriod
        // Integer division drops the fraction: 4,990,000 micros gives 4.
        rawPrice = product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!!.get(0).priceAmountMicros / 1000000
        packName = product.productId
        rawPriceFloat = rawPrice.toFloat()

        EventClass.getInstance(this).setPlanSelected(
            SharedPreferencesUtil.getInstance(this).email, "Android",
            SharedPreferencesUtil.getInstance(this).installReferrer, packCurrency, packValue, packName,
            product.description, "", termId,
            SharedPreferencesUtil.getInstance(this).subscriberStatus
        )

        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPlanSelected("https://epaper.example/appwebview/subscription?apptoken=", Uri.parse("https://epaper.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"), false, "", "", "", "", "", 0, "", "", "", "", "", "",
            false, "", SharedPreferencesUtil.getInstance(this).lts.toInt(), "", packValue, packName, packCurrency, "", termId,
            true, "", "", packCurrency
        )

        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPaymentSelected("https://epaper.example/appwebview/subscription?apptoken=", Uri.parse("https://epaper.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"), false, "", "", "", "", "", 0, "", "", "", "", "", "",
            false, "", SharedPreferencesUtil.getInstance(this).lts.toInt(), "", packValue, packName, packCurrency, "", termId,
            true, "", "", packCurrency
        )

        EventClass.getInstance(this).setPlanSelectedProperties(
            SharedPreferencesUtil.getInstance(this).email, SharedPreferencesUtil.getInstance(this).uid,
            packCurrency, SharedPreferencesUtil.getInstance(this).subscriberStatus
        )

        // A signed-out user is sent to the Piano sign-in widget with the choice stored in fields.
        // authResult calls this method again once sign-in succeeds.
        if (!CommonUtils.isUserLoggedIn(this)) {
            this.termId = termIdFromStore
            prodId = productId
            productDetails = product
            authResult.launch(PianoId.signIn().widget("login"))
        } else {

            // Takes the first offer's token; if it is null, toString() passes the text "null" to
            // the builder.
            val offerToken = product?.subscriptionOfferDetails?.get(0)?.offerToken

            val productDetailsParamsList = listOf(
                product?.let {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(it)
                        .setOfferToken(offerToken.toString())
                        .build()
                }
            )

            if (product != null) {
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(termId + "|"
                            + SharedPreferencesUtil.getInstance(this).uid + "|"
                            + SharedPreferencesUtil.getInstance(this).aid)
                    .build()
                // If the client is not ready, no flow is launched, and the returned response code
                // is never used.
                if (billingClient.isReady) {
                    billingClient.launchBillingFlow(this, billingFlowParams).responseCode
                }
            } else {
                noSKUMessage()
            }
        }
    }

    private fun noSKUMessage() {
    }

    /**
     * Sends signup-success and signup properties for new users, or login-success and login
     * properties for returning ones. Both cases then log the logged-in state to the two analytics
     * classes.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, email: String?) {

        if (isNewUserRegistered) {
            EventClass.getInstance(this).setSignUpSuccess(
                email, "Android",
                SharedPreferencesUtil.getInstance(this).installReferrer,
                SharedPreferencesUtil.getInstance(this).subscriberStatus, this
            )
            EventClass.getInstance(this).setSignupUserProperties(
                email, SharedPreferencesUtil.getInstance(this).uid,
                SharedPreferencesUtil.getInstance(this).subscriberStatus
            )
        } else {
            EventClass.getInstance(this).setLoginSuccess(
                email, "Android",
                SharedPreferencesUtil.getInstance(this).subscriberStatus, this
            )
            EventClass.getInstance(this).setLoginUserProperties(
                email, SharedPreferencesUtil.getInstance(this).uid,
                SharedPreferencesUtil.getInstance(this).subscriberStatus
            )
        }
        StandardEventsClass.getInstance(this).setLoggedIn()

        EventClass.getInstance(this).setLoggedIn(
            SharedPreferencesUtil.getInstance(this).uid,
            SharedPreferencesUtil.getInstance(this).userState
        )
    }

    override fun onDestroy() {
        // The connection is closed before the superclass teardown.
        billingClient.endConnection()
        super.onDestroy()
    }

    /**
     * Each label is searched for starting one character past the previous match, so repeated
     * labels link to successive occurrences. A label that is not found gives index -1, and setSpan
     * then throws.
     */
    private fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener> ) {
        val spannableString = SpannableString(textView.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }
            startIndexOfLink = textView.text.toString().indexOf(link.first, startIndexOfLink + 1)
                spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.movementMethod =
            LinkMovementMethod.getInstance() // without LinkMovementMethod, link can not click
        // The SPANNABLE buffer type keeps the clickable spans attached to the text.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

}
