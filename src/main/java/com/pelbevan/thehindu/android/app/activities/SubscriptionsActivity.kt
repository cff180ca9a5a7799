/*
 * Hosts a subscription plans web page in a WebView and turns a plan picked there into a Play
 * Billing subscription purchase. A plan arrives as a "productId|termId" string through shareData,
 * which is fed from the "id" launch extra and again after sign-in. Signed-out users first go
 * through the sign-in widget via authResult, which stores the returned tokens and claims and then
 * calls shareData again. Signed-in users get a billing connection, a product query that fills the
 * pack fields, and the purchase sheet. purchaseUpdatedListener acknowledges completed purchases,
 * and pushEventsAndBack later checks access, logs analytics and closes the screen. The pack fields
 * and termId are lateinit and shared across these callbacks, so queryAvailableProducts must fill
 * them before a purchase reports back.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity
import android.app.ProgressDialog
import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.makeText

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.analytics.AmplitudeEventsClass
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.IWebViewListener
import com.pelbevan.thehindu.android.app.models.subscription.SubscriptionModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.JSBridge
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class SubscriptionsActivity : BaseActivity(),IWebViewListener {

    /**
     * Called once from onCreate, after the handler is started and before the deep-link and
     * launch-extra handling.
     */
    protected fun myCustomOnCreate(savedInstanceState: Bundle?) {
    }

    /**
     * Runs from mRunnable on the main looper once TIMEOUT passes without a touch reaching
     * onTouchEvent.
     */
    protected fun reactToIdleState() {
    }

    lateinit var toolbar: Toolbar
    lateinit var webView: WebView
    lateinit var processImg: AppCompatImageView
    lateinit var processingView: RelativeLayout
    /**
     * packName, packValue, packCurrency and billing_period are assigned only in
     * queryAvailableProducts; reading them earlier, for example from the purchase listener, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var packName: String
    lateinit var packValue: String
    lateinit var packCurrency: String
    /**
     * Holds the "id" launch extra as text, so a missing extra becomes the four-letter text "null",
     * which has no '|' and fails the check in onCreate.
     */
    lateinit var passed_value:String
    /**
     * Set only in the signed-out branch of shareData, before sign-in starts; authResult reads it
     * afterwards to resume the purchase.
     */
    lateinit var prodId: String
    /**
     * Set in both branches of shareData and read by the billing flow, the purchase listener and
     * the analytics calls.
     */
    lateinit var termId: String
    lateinit var billing_period: String
    lateinit var billingClient: BillingClient
    /**
     * Activity.onTouchEvent only receives touches that no view consumed. Each one restarts the
     * idle countdown, and returning false leaves the event unhandled.
     */
    override fun onTouchEvent(event: MotionEvent?)= false.also{ resetHandler()}
    private var mHandler: Handler? = null
    private val TIMEOUT: Long = 2000
    /**
     * Requires onCreate to have created mHandler first. Removing the pending runnable before
     * posting keeps at most one idle callback queued, so every touch pushes the deadline back by a
     * full TIMEOUT.
     */
    private fun resetHandler() {
        mHandler!!.removeCallbacks(mRunnable)
        mHandler!!.postDelayed(mRunnable, TIMEOUT)
    }
    private val mRunnable = Runnable {
        reactToIdleState()
    }
    /**
     * Whole currency units from priceAmountMicros / 1000000 using integer division. For example,
     * 149990000 micros gives 149, and rawPriceFloat then holds 149.0.
     */
    var rawPrice: Long = 0
    var rawPriceFloat: Float = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // purchaseUpdatedListener is declared further down, but as a property initializer it is
        // already assigned when onCreate runs. The client allows pending purchases for prepaid
        // plans and one-time products and reconnects on its own after a disconnect.
        billingClient = BillingClient.newBuilder(this@SubscriptionsActivity)
            .setListener(purchaseUpdatedListener)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enablePrepaidPlans()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .build()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Created on the main thread in onCreate, so it posts to the main looper. The first idle
        // deadline is armed here, before any touch.
        mHandler = Handler()
        mHandler!!.postDelayed(mRunnable, TIMEOUT)
        myCustomOnCreate(savedInstanceState)
        // When the screen is opened from a link that started a fresh task, a task stack with the
        // home page under a new copy of this screen is started, so Back leads home. This instance
        // keeps running the code below.
        if (intent.data != null && isTaskRoot) {
            val intent1 = Intent(this@SubscriptionsActivity, HomePageActivity::class.java)
            val intent2 = Intent(this@SubscriptionsActivity, SubscriptionsActivity::class.java)
            TaskStackBuilder.create(this@SubscriptionsActivity)
                .addNextIntent(intent1)
                .addNextIntent(intent2).startActivities()
        }

        passed_value = "${intent.getStringExtra("id")}"

        // The string needs at least one '|': "plan|term" splits into two parts and is accepted,
        // while "plan" alone is ignored.
        if (passed_value.isNotEmpty() && passed_value.split("|").size >= 2){
            shareData(passed_value)
        }
        webView = findViewById(R.id.webView)
        processingView = findViewById(R.id.paymentProcessingView)
        processImg = findViewById(R.id.progress_bar)
        // The animated processing image is loaded now but stays hidden until a purchase completes.
        Glide.with(this).load(R.raw.processing).into(processImg)
        webView.isVisible = true
        processingView.isVisible = false
        webView.settings.javaScriptEnabled = true
        // Uses cached resources whenever present, even if stale, and goes to the network only for
        // what is not cached.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.domStorageEnabled = true
        // The page can call into JSBridge, which is given this activity both as the Context and as
        // the IWebViewListener.
        webView.addJavascriptInterface(JSBridge(this@SubscriptionsActivity,this),"JSBridge")
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // The dialog is shown before the WebView starts loading and is captured by the client
        // below, which dismisses it when a page finishes.
        val progressDialog = showDownloadProgressDialog()
        webView.webViewClient = object : WebViewClient() {
            // Every navigation is loaded inside this WebView, and returning true stops the system
            // from opening a browser, so links stay on this screen.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // Runs for each finished page, including redirects. The first call dismisses the
            // dialog; later calls find it already hidden, but each call still logs a plans-shown
            // event with that page's URL.
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    hideDialog(progressDialog)
                } catch (e: java.lang.Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                EventClass.getInstance(this@SubscriptionsActivity).setPlansShown(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),"Android", SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),url,SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Load errors are only logged to Crashlytics. The dialog stays up until some page
                // finishes.
                FirebaseCrashlytics.getInstance().log(error.description.toString())
            }
        }
        EventClass.getInstance(this@SubscriptionsActivity).setPageVisited("SubscriptionsActivity","Android", SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
        // The stored Piano token goes in the apptoken parameter, and the stored install referrer
        // is appended after '&' as raw query text.
        val inappUrl = "https://news.example/appwebview/subscription?apptoken=${SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getPianoToken()}&${SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer()}"
        webView.loadUrl(inappUrl)
        // The path segments of the fixed page address join to "appwebview/subscription". The LTS
        // value is narrowed to Int, and the unused event fields are sent as empty strings, false
        // or 0.
        AmplitudeEventsClass.getInstance(Application.getInstance()).pushPlansShown("https://news.example/appwebview/subscription?apptoken=",Uri.parse("https://news.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),false,"","","","","",0,
            "",
            "",
            "",
            "",
            "","",false,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLTS().toInt(),
            "","","","","","",isAutoRenew = true,"","")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up arrow closes this screen instead of navigating to a parent, and returning
        // true marks the item as handled.
        return if (item.itemId == android.R.id.home) {
            this.finish()
                true
        } else super.onOptionsItemSelected(
            item
        )
    }
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The dialog cannot be cancelled by Back or by an outside tap, so it stays up until hideDialog
     * runs. It is not shown if the activity is already finishing.
     */
    private fun showDownloadProgressDialog(): ProgressDialog {
        val dialog = ProgressDialog(this@SubscriptionsActivity)
        dialog.setTitle("Loading")
        dialog.setMessage(getString(com.valtalia.enewsportal.R.string.downloading_message))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.isIndeterminate = true
        if (!this.isFinishing && !dialog.isShowing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Skips the dismiss when the activity is finishing or the dialog is null or already hidden.
     * onPageFinished still wraps the call and records any exception.
     */
    private fun hideDialog(dialog: ProgressDialog?) {
        if (!this.isFinishing && dialog != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    override fun shareData(data: String?) {
        // "success" matches in any letter case. Only a signed-in user takes this branch: the
        // access check starts, RESULT_OK is set and the screen closes without waiting for the
        // check's callback.
        if (data.equals("success",true)){
             if (CommonUtils.isUserLoggedIn(this@SubscriptionsActivity)){
                 CommonUtils.checkIfUserHasAccess(this@SubscriptionsActivity,"https://news.example") {
                 }
                 setResult(Activity.RESULT_OK)
                 this@SubscriptionsActivity.finish()

                 return
             }
        }
        // A signed-out "success" falls through to here. It splits into prodId "success" and termId
        // "", so after sign-in the empty termId leads authResult to the review prompt instead of a
        // purchase.
        if (!CommonUtils.isUserLoggedIn(this@SubscriptionsActivity)){
            // For "plan_a|T1", termId is "T1" and prodId is "plan_a". A string without '|' gives
            // an empty termId, because getOrNull returns null for the missing part.
            termId = data?.split("|")?.getOrNull(1) ?: ""
            prodId = data?.split("|")?.get(0) ?: ""
            // Opens the sign-in widget. authResult receives the result, and on success it calls
            // shareData again with the saved prodId and termId.
            authResult.launch(PianoId.signIn().widget("login"))
        }
        else{
            // Each call opens a new connection attempt. The product query runs whatever response
            // code the setup returned, and termId is stored before the query so that later
            // callbacks see the same value.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    termId = data?.split("|")?.getOrNull(1) ?: ""
                    queryAvailableProducts(data?.split("|")?.get(0) ?: "", data?.split("|")?.getOrNull(1) ?: "")
                }
                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Receives every purchase update from billingClient. Only an OK result with a non-null list is
     * processed; a user cancel and any other code are each logged as a separate error event.
     */
    private val purchaseUpdatedListener =
        PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    // Every purchase in the update is logged with its raw JSON, including pending
                    // ones, but only PURCHASED ones go on to the steps below.
                    EventClass.getInstance(this@SubscriptionsActivity).setInAppResponse(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),purchase.originalJson,SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // Swaps the web page for the processing animation while acknowledgement
                        // and the delayed access check run.
                        webView.isVisible = false
                        processingView.isVisible = true
                        // Uses the pack fields filled by queryAvailableProducts for this session's
                        // product. The whole block runs once per purchased item in the list.
                        EventClass.getInstance(this@SubscriptionsActivity).setCompleteTransaction(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),"Android",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),packCurrency,packValue,packName,"","",termId,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                        AmplitudeEventsClass.getInstance(Application.getInstance()).pushCompleteTransaction("https://news.example/appwebview/subscription?apptoken=",Uri.parse("https://news.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),false,"","","","","",0,
                            "",
                            "",
                            "",
                            "",
                            "","",false,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLTS().toInt(),
                            "",packValue,packName,packCurrency,"",termId,isAutoRenew = true,"","",packCurrency)
                        // Play refunds subscriptions that are not acknowledged within three days,
                        // so an unacknowledged purchase is acknowledged here with its token.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            billingClient.acknowledgePurchase(
                                acknowledgePurchaseParams
                            ) { billingResult1: BillingResult -> billingResult1.responseCode }
                        }
                        // The OK result is set before the delay, so the caller sees success even
                        // if the screen is closed during the wait.
                        setResult(Activity.RESULT_OK)
                        val handler = Handler()
                        // pushEventsAndBack runs 5000 ms later on the main looper. With two
                        // purchased items in one update, two delayed calls are queued, and each
                        // one finishes the screen.
                        handler.postDelayed({
                            pushEventsAndBack(purchase)
                            return@postDelayed
                        }, 5000)

                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"BillingResponseCode.USER_CANCELED",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
            } else {
                EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"BillingResponseCode other error ${billingResult.responseCode}",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
            }
        }

    /**
     * Runs the remote access check first, then reads the stored access flag inside its callback.
     * Charged and success events are sent only when that flag is true; otherwise an error event is
     * sent. The screen closes in both cases.
     */
    private fun pushEventsAndBack(purchase: Purchase){
        val sh = SharedPreferencesUtil.getInstance(this@SubscriptionsActivity)
        CommonUtils.checkIfUserHasAccess(this@SubscriptionsActivity,"https://news.example") {
            if (SharedPreferencesUtil.getInstance(this@SubscriptionsActivity)
                    .getAccess()
            ){
                EventClass.getInstance(this@SubscriptionsActivity).setCharged(
                    sh.getEmail(),
                    "Android",
                    sh.getInstallReferrer(),
                    packCurrency,
                    packValue,
                    packName,
                    "",
                    "",
                    termId,
                    "",
                    purchase.isAutoRenewing,
                    false,
                    "",
                    "",
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity)
                        .getSubscriberStatus(),
                    rawPriceFloat
                )
                // Sends rawPriceFloat as the numeric amount next to the text packValue, so a price
                // of 149990000 micros is reported as 149.0 while packValue keeps its decimals.
                AmplitudeEventsClass.getInstance(Application.getInstance()).pushCharged(
                    "https://news.example/appwebview/subscription?apptoken=",
                    Uri.parse("https://news.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),
                    false,"","","","","",0,
                    "",
                    "",
                    "",
                    "",
                    "","",false,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLTS().toInt(),
                    "",packValue,packName,packCurrency,"",termId,isAutoRenew = true,"","",rawPriceFloat,packCurrency)
                // Reports the app package name from the purchase as the plan name, with the price
                // shown as "<currency code> <packValue>".
                EventClass.getInstance(this@SubscriptionsActivity).setSubscriptionSuccess(
                    sh.getUID(),
                    sh.getUserState(),
                    "Plans page",
                    purchase.packageName,
                    termId,
                    "${packCurrency} ${packValue}",
                    "",
                    "In app purchase",
                    ""
                )
                // The raw price here is the truncated Long rawPrice, and billing_period is the ISO
                // 8601 period string from the pricing phase, for example "P1M".
                StandardEventsClass.getInstance(this@SubscriptionsActivity)
                    .setSubscriptionSuccess(
                        "",
                        "",
                        purchase.packageName,
                        termId,
                        "${packCurrency} ${packValue}",
                        "",
                        "In-App",
                        rawPrice,
                        billing_period
                    )
            }
            else{
                EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onError",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
            }
            this@SubscriptionsActivity.finish()
        }
    }

    /**
     * Queries one subscription product by id and, for each detail returned, reads the first offer
     * and its first pricing phase, fills the shared pack fields, logs plan and payment events and
     * opens the purchase sheet.
     */
    private fun queryAvailableProducts(productId: String, termId: String) {
        val skuList: MutableList<String> = ArrayList()
        // skuList is filled but never passed on; the query uses productList below.
        skuList.add(productId)
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(productList).build()

        billingClient.queryProductDetailsAsync(params.build()
        ) { billingResult: BillingResult, skuDetailsList: QueryProductDetailsResult ->
            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK&& skuDetailsList.productDetailsList.isNullOrEmpty().not()) {
                for (skuDetails in skuDetailsList.productDetailsList){
                    Log.v("TAG_INAPP", "skuDetailsList : ${skuDetailsList}")
                    // Assumes the product has at least one subscription offer with at least one
                    // pricing phase: a null offer list makes the !! throw, and an empty list makes
                    // get(0) throw.
                    packCurrency = skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!![0].priceCurrencyCode
                    // Removes the currency symbol that java.util.Currency gives for the code in
                    // the default locale. For example, "$4.99" with USD in a US locale becomes
                    // "4.99"; if the symbols differ, the text is left unchanged.
                    packValue = skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!![0].formattedPrice.replace(
                        java.util.Currency.getInstance(packCurrency).symbol,"")
                    billing_period = skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!![0].billingPeriod
                    // Integer division drops the fractional part, so 4990000 micros gives 4, not
                    // 4.99.
                    rawPrice = skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!![0].priceAmountMicros/1000000
                    packName = skuDetails.productId
                    rawPriceFloat = rawPrice.toFloat()
                    EventClass.getInstance(this@SubscriptionsActivity).setPlanSelected(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),"Android",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),packCurrency,packValue,packName,skuDetails.description,"",termId,SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    AmplitudeEventsClass.getInstance(Application.getInstance()).pushPlanSelected("https://news.example/appwebview/subscription?apptoken=",Uri.parse("https://news.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),false,"","","","","",0,
                        "",
                        "",
                        "",
                        "",
                        "","",false,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLTS().toInt(),
                        "",packValue,packName,packCurrency,"",termId,isAutoRenew = true,"","",packCurrency)
                    AmplitudeEventsClass.getInstance(Application.getInstance()).pushPaymentSelected("https://news.example/appwebview/subscription?apptoken=",Uri.parse("https://news.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),false,"","","","","",0,
                        "",
                        "",
                        "",
                        "",
                        "","",false,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLTS().toInt(),
                        "",packValue,packName,packCurrency,"",termId,isAutoRenew = true,"","",packCurrency)
                    EventClass.getInstance(this@SubscriptionsActivity).setPlanSelectedProperties(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),packCurrency,SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    // The first offer's token picks which base plan or offer the purchase sheet
                    // shows.
                    val offerToken = skuDetails.subscriptionOfferDetails?.get(0)?.offerToken
                    val productDetailsParamsList =
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(
                                  skuDetails
                                ).setOfferToken(offerToken.toString())
                                .build()
                        )
                    skuDetails.let {
                        // The account identifier attached to the purchase is termId, the stored
                        // UID and the stored AID joined by '|', so it can be matched to the user
                        // and term when the purchase is later read back.
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId("$termId|${SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID()}|${SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getAID()}")
                            .build()
                        // The purchase sheet opens only while the client reports it is ready.
                        // Otherwise the call is skipped, and the outcome of a launched flow
                        // arrives in purchaseUpdatedListener.
                        val responseCode =
                            billingClient.takeIf { billingClient -> billingClient.isReady }?.launchBillingFlow(this, billingFlowParams)?.responseCode
                    }?:noSKUMessage()
                }
            }
        }
    }
    /**
     * Ends the billing connection opened by shareData. A purchase update that arrives after this
     * point is not delivered to this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingClient.endConnection()
    }

    private fun noSKUMessage() {
    }


    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity is started; shareData launches it later.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
            when (result) {
                is PianoIdAuthSuccessResult -> {
                    // Makes the access token available as a cookie on the site, so pages loaded in
                    // WebViews can see the session.
                    CookieManager.getInstance().setCookie(
                        "https://news.example", "__utp=" + result.token?.accessToken + ";"
                    )
                    // The login count goes up on every successful sign-in through this screen and
                    // is stored before the other values.
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setLoginCount((SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLoginCount()+1))
                    val isNewUserRegistered = result.isNewUser
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setPianoToken(result.token?.accessToken)
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setRefreshToken(result.token?.refreshToken)
                    // The expiry comes from the token, while the refresh timestamp is the current
                    // time in epoch milliseconds.
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setExpiryTimestamp(result.token?.expiresInTimestamp.toString())
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setRefreshTimestamp(Date().time.toString())
                    // AID, UID and email come from the token's "aud", "sub" and "email" claims. A
                    // missing claim stores null.
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setAID(result.token?.info?.get("aud") as String?)
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setUID(result.token?.info?.get("sub") as String?)
                    SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setEmail(result.token?.info?.get("email") as String?)
                    pushCleverTapEvents(isNewUserRegistered,result.token?.info?.get("email") as String?)
                    Composer.getInstance().userToken(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getPianoToken())
                    // New users get a free-trial sign-up event. Returning users get an access
                    // check when an access token is present, with the same call made whether or
                    // not this is their first login.
                    if (isNewUserRegistered){
                        StandardEventsClass.getInstance(this@SubscriptionsActivity).freeTrialSignup()
                    }
                    else{
                        if (SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLoginCount() > 1) {
                            if (result.token != null && result.token?.accessToken != null) {
                                CommonUtils.checkIfUserHasAccess(this@SubscriptionsActivity,"https://news.example") {}
                            }
                        }
                        else {
                            if (result.token != null && result.token?.accessToken != null) {
                                CommonUtils.checkIfUserHasAccess(this@SubscriptionsActivity,"https://news.example") {}
                            }
                        }
                    }
                    // Resumes the plan that triggered sign-in: shareData now takes the signed-in
                    // branch and starts billing. If there is no saved plan, an in-app review is
                    // offered instead.
                    if (prodId.isNotEmpty() && termId.isNotEmpty()){
                        shareData("$prodId|$termId")
                    }
                    else{
                        ReviewUtility.getInstance().triggerInAppReview(this@SubscriptionsActivity){
                        }
                    }
                }
                is PianoIdAuthFailureResult -> {
                    // Each failure increments the stored sign-up fail count, shows the cause's
                    // message in a toast, and logs the new count and the message to both event
                    // classes.
                    val pianoIdAuthExceptionCause = result.exception
                        SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).setSignupFailCount(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSignupFailCount()+1)
                        makeText(this@SubscriptionsActivity, pianoIdAuthExceptionCause.cause?.message, LENGTH_LONG).show()
                    EventClass.getInstance(this@SubscriptionsActivity).setSignupFailed(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSignupFailCount(),pianoIdAuthExceptionCause.cause?.localizedMessage)
                    StandardEventsClass.getInstance(this@SubscriptionsActivity).setSignupFailed(pianoIdAuthExceptionCause.cause?.localizedMessage)
                }
                // A null result takes no action and leaves the plans page as it is.
                null -> {}
            }
        }

    /**
     * Registers the store purchase as an external conversion with Piano and reports the outcome
     */

    @Throws(JSONException::class)
    private fun callExternalServiceAPI(termId: String, purchase: Purchase) {
        // Logs a start marker as an error event so the call can be traced in the same stream as
        // failures.
        val sh = SharedPreferencesUtil.getInstance(this@SubscriptionsActivity)
        EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun callExternalServiceAPI : External API call started",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
        // Sends a form-encoded body with the app id, the stored user token and the term. The
        // fields value is a JSON object whose purchase-data entry is itself an escaped JSON string
        // built from the purchase.
        AndroidNetworking.post("https://api.piano.io/api/v3/conversion/external/create")
            .addHeaders("Content-Type", "application/x-www-form-urlencoded")
            .addBodyParameter("aid", "YOUR_PIANO_AID")
            .addBodyParameter("user_token", sh.getPianoToken())
            .addBodyParameter("term_id", termId)
            .addBodyParameter(
                "fields", "{\"INAPP_DATA_SIGNATURE\": \"${purchase.signature}\",\n" +
                        "\"INAPP_PURCHASE_DATA\": \"{\\\"autoRenewing\\\": ${purchase.isAutoRenewing},\\\"packageName\\\": \\\"${purchase.packageName}\\\",\\\"productId\\\": \\\"${
                            JSONObject(
                                purchase.originalJson
                            ).getString("productId")
                        }\\\",\\\"purchaseToken\\\": \\\"${purchase.purchaseToken}\\\",\\\"orderId\\\": \\\"${purchase.orderId}\\\"}\"}"
            ).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Parses the body into SubscriptionModel. Code 0 counts as success and fills the
                // events from the returned conversion; any other code is logged with its code and
                // ts. The screen closes after either outcome.
                override fun onResponse(response: JSONObject?) {
                    EventClass.getInstance(this@SubscriptionsActivity).setPianoResponse(sh.getEmail(),sh.getUID(),response.toString(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    val models: SubscriptionModel = Gson().fromJson(response.toString(), SubscriptionModel::class.java)
                    if (models.code == 0) {
                        // The start date is taken as epoch seconds and formatted by getDateTime; a
                        // missing date becomes the text "null", which getDateTime cannot parse.
                        EventClass.getInstance(this@SubscriptionsActivity).setCharged(sh.getEmail(),"Android",sh.getInstallReferrer(),packCurrency,packValue,packName,"",models.conversion?.userAccess?.resource?.rid,models.conversion?.userAccess?.term?.termId,"",purchase.isAutoRenewing,false,getDateTime("${models.conversion?.userAccess?.startDate}"),"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus(),rawPriceFloat)
                        AmplitudeEventsClass.getInstance(Application.getInstance()).pushCharged("https://news.example/appwebview/subscription?apptoken=",Uri.parse("https://news.example/appwebview/subscription?apptoken=").pathSegments.joinToString("/"),false,"","","","","",0,
                            "",
                            "",
                            "",
                            "",
                            "","",false,"",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getLTS().toInt(),
                            "",packValue,packName,packCurrency,"${models.conversion?.userAccess?.resource?.rid}",termId,isAutoRenew = true,"","",rawPriceFloat,packCurrency)
                        EventClass.getInstance(this@SubscriptionsActivity).setSubscriptionSuccess(sh.getUID(),sh.getUserState(),"Plans page",models.conversion?.userAccess?.term?.name,models.conversion?.userAccess?.term?.termId,"${packCurrency} ${packValue}","","In app purchase","")
                        StandardEventsClass.getInstance(this@SubscriptionsActivity).setSubscriptionSuccess("","", models.conversion?.term?.name.toString(), models.conversion?.userAccess?.term?.termId, "${packCurrency} ${packValue}","","In-App",rawPrice,billing_period)
                    } else {
                        EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onResponse : ${models.code} ${models.ts}",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    }
                    this@SubscriptionsActivity.finish()
                }

                // Unlike onResponse, this leaves the screen open. A null error makes the !! throw,
                // and the catch below still records and logs it.
                override fun onError(anError: ANError?) {
                    try {
                        makeText(this@SubscriptionsActivity, anError?.message, LENGTH_LONG).show()
                        FirebaseCrashlytics.getInstance().recordException(anError?.fillInStackTrace()!!)
                        EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onError : ${anError!!.errorBody}",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    }
                    catch (e : Exception){
                        FirebaseCrashlytics.getInstance().recordException(e)
                        EventClass.getInstance(this@SubscriptionsActivity).setError(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onError catch : ${e.localizedMessage}",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
                    }
                }
            })
    }

    /**
     * Treats the text as epoch seconds and formats it as "dd/MMM/yyyy" in the default zone and
     * locale. "0" in UTC gives "01/Jan/1970", while non-numeric text returns the exception's text
     * instead of a date.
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
     * Sends sign-up events for new users and login events for returning ones, then logged-in
     * events in both cases. It reads UID from preferences, so it must run after authResult has
     * stored the new claims.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, email:String?) {
        if (isNewUserRegistered) {
            EventClass.getInstance(this@SubscriptionsActivity).setSignUpSuccess(email,"Android",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus(),this@SubscriptionsActivity)
            EventClass.getInstance(this@SubscriptionsActivity).setSignupUserProperties(email,SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
        }
        else{
            EventClass.getInstance(this@SubscriptionsActivity).setLoginSuccess(email,"Android",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus(),this@SubscriptionsActivity)
            EventClass.getInstance(this@SubscriptionsActivity).setLoginUserProperties(email,SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getSubscriberStatus())
        }
        StandardEventsClass.getInstance(this@SubscriptionsActivity).setLoggedIn()
        EventClass.getInstance(this@SubscriptionsActivity).setLoggedIn(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUserState())
    }
}
