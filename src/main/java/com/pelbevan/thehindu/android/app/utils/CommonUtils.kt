/*
 * Groups static helpers for login state, connectivity and Piano account calls, with
 * SharedPreferencesUtil as the store they share. The access check sends a Composer experience
 * request for a fixed URL using the saved Piano token. It maps the returned response variables
 * into preferences or the NATIVE_PRODS list, then answers through a callback. Token refresh and
 * logout go through PianoId and report success or failure as a Boolean. Logout sends analytics
 * events before it clears the stored preferences.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.pelbevan.thehindu.android.app.Application
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.models.ProductModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.piano.android.composer.Composer
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.id.PianoId

import java.util.Date

import kotlin.jvm.JvmStatic

object CommonUtils {
    @JvmStatic
    fun isUserLoggedIn(context: Context): Boolean {
        // Being logged in means only that a non-empty Piano token is stored; no expiry is checked
        // here.
        val token = SharedPreferencesUtil.getInstance(context).pianoToken
        return token.isNotEmpty()
    }

    @JvmStatic
    fun isNetworkConnected(): Boolean {

        // It takes the application instance, so callers need not pass a Context.
        val connectivityManager = Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network or no capabilities for it. Otherwise it
        // returns true only for Wi-Fi, cellular or Ethernet, so a network with only another
        // transport, such as Bluetooth, gives false.
        return connectivityManager.activeNetwork?.let {
            return connectivityManager.getNetworkCapabilities(it)?.let { net ->
                net.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || net.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || net.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } ?: false
        } ?: false
    }

    @JvmStatic
    fun checkIfUserHasAccess(
        context: Context,
        url: String,
        function: (Any?) -> Unit
    ) {
        val middleWareURL = "https://epaper.thehindu.com/";
        // The token is set on Composer before the request, so the experience is evaluated for the
        // stored user.
        Composer.getInstance()
            .userToken(SharedPreferencesUtil.getInstance(context).pianoToken)

        val request: ExperienceRequest = ExperienceRequest.Builder(false)
            .url(middleWareURL)
            .build()
        // Both listeners capture this value. The callback gets an empty string unless a
        // Text_headline event has set it before the execute event fires.
        var response = ""
        val setResponseVariableListener = listOf(SetResponseVariableListener {
            // Only the first matching key in this chain is handled for each event. A payload
            // holding both Access and LTS therefore updates only the access state.
            if (it.eventData.responseVariables.isNotEmpty() && it.eventData.responseVariables.containsKey("Access")) {
                val variable = it.eventData.responseVariables["Access"]
                // Any Access value other than the three handled here leaves the stored state as it
                // was.
                if (variable == "EXPIREDUSER") {
                    SharedPreferencesUtil.getInstance(context).setAccess(false);
                    SharedPreferencesUtil.getInstance(context).accessType = "";
                    SharedPreferencesUtil.getInstance(context).setUserState("ExpiredAccess") ;
                } else if (variable == "FTUSER") {
                    SharedPreferencesUtil.getInstance(context).setAccess(true)
                    SharedPreferencesUtil.getInstance(context).accessType = "FT"
                    SharedPreferencesUtil.getInstance(context).setUserState("FreeTrial");
                } else if (variable == "PAIDUSER") {
                    SharedPreferencesUtil.getInstance(context).setAccess(true);
                    SharedPreferencesUtil.getInstance(context).accessType = ""
                    SharedPreferencesUtil.getInstance(context).setUserState("HasActiveAccess");
                }
            } else if (it.eventData.responseVariables.isNotEmpty() && it.eventData.responseVariables.containsKey("subscriber_status")) {
                val variable = it.eventData.responseVariables["subscriber_status"]
                SharedPreferencesUtil.getInstance(context).subscriberStatus = variable.toString()
            } else if (it.eventData.responseVariables.isNotEmpty() &&
                it.eventData.responseVariables.containsKey("product_id_1a")
            ) {
                // The product list is rebuilt from scratch on each payload that carries products.
                Constants.NATIVE_PRODS.clear()
                // Products are numbered 1, 2, ... until the next product_id key is missing
                var count = 1
                while (true) {
                    val model = ProductModel()
                    // A missing key turns into the text "null", because toString on a null value
                    // gives that string.
                    model.productId = it.eventData.responseVariables["product_id_${count}a"].toString()
                    model.termId = it.eventData.responseVariables["term_id_${count}a"].toString()
                    model.productName = it.eventData.responseVariables["product_name_${count}a"].toString()
                    model.cta = it.eventData.responseVariables["cta_${count}a"].toString()
                    model.description = it.eventData.responseVariables["product_benefits_${count}a"].toString()
                    // The one banner value is copied onto every product.
                    model.banner =
                        if (it.eventData.responseVariables.containsKey("banner")) {
                            it.eventData.responseVariables["banner"].toString()
                        } else {
                            ""
                        }
                    Constants.NATIVE_PRODS.add(model)
                    count += 1
                    // For example, with product_id_1a and product_id_2a but no product_id_3a, two
                    // products are added. The loop stops once count reaches 3.
                    if (!it.eventData.responseVariables.containsKey("product_id_${count}a")
                    ) {
                        break
                    }
                }
            } else if (it.eventData.responseVariables.isNotEmpty() && it.eventData.responseVariables.containsKey("showpodcast")) {
                val variable =
                    it.eventData.responseVariables["showpodcast"]
                SharedPreferencesUtil.getInstance(context)
                    .setShowPodcast(
                        variable as Boolean
                    )
            } else if (it.eventData.responseVariables.isNotEmpty() && it.eventData.responseVariables.containsKey("Text_headline")) {
                val heading: Any? = it.eventData.responseVariables["Text_headline"]
                val body: Any? = it.eventData.responseVariables["Text_body"]
                // For example, a headline of "Hi" with no Text_body gives "Hi|null".
                response = "$heading|$body"
                print(response)
            } else if (it.eventData.responseVariables.isNotEmpty() && it.eventData.responseVariables.containsKey("LTS")) {
                SharedPreferencesUtil.getInstance(context)
                    .lts = it.eventData.responseVariables["LTS"].toString()
            }
        }, ExperienceExecuteListener {
          function(response);
        }
        )

        // If Composer reports an error, the callback gets an empty string instead of a response.
        Composer.getInstance().getExperience(request, setResponseVariableListener, errorCallback = {
            function("")
        })
    }

    @JvmStatic
    fun refreshToken(
        context: Context,
        function: (Boolean) -> Unit
    ) {
        val sp = SharedPreferencesUtil.getInstance(context)
        val refreshToken = sp.refreshToken

        // On success, the new access token, refresh token and expiry are saved along with the
        // current time in milliseconds. Only then does the callback get true.
        PianoId.refreshToken(refreshToken) { result ->
            if (result.isSuccess) {
                val token = result.getOrNull()
                sp.pianoToken = token?.accessToken
                sp.refreshToken = token?.refreshToken
                // A null token result stores the text "null" as the expiry.
                sp.expiryTimestamp = token?.expiresInTimestamp.toString()
                sp.refreshTimestamp = Date().time.toString()
                function.invoke(true)
            }
            // A failure is recorded in Crashlytics and reported to the caller as false.
            result.exceptionOrNull()?.let {
                FirebaseCrashlytics.getInstance().recordException(it)
                function.invoke(false)
            }
        }
    }


    fun performLogout(context: Context, function: (Boolean) -> Unit) {
        val token = SharedPreferencesUtil.getInstance(context).pianoToken
        // The analytics calls read email, uid, subscriber status and user state before clearAll
        // wipes them, so this order must stay.
        PianoId.signOut(token!!) { result ->
            if (result.isSuccess) {
                EventClass.getInstance(context)
                    .setLogOutSuccess(SharedPreferencesUtil.getInstance(context).email, "Android", SharedPreferencesUtil.getInstance(context).subscriberStatus)
                EventClass.getInstance(context).setLogOut(SharedPreferencesUtil.getInstance(context).uid,SharedPreferencesUtil.getInstance(context).userState)
                StandardEventsClass.getInstance(context).setLogOut()
                SharedPreferencesUtil.getInstance(context).clearAll()
                function.invoke(true)
            }
            result.exceptionOrNull()?.let {
                FirebaseCrashlytics.getInstance().recordException(it)
                function.invoke(false)
            }
        }
    }

    /**
     * Starts a PianoId sign-in, choosing the register or login widget by the flag; nothing here
     * handles the result.
     */
    fun performLogin(isRegister: Boolean) {
        if (isRegister) {
            PianoId.signIn()
                .widget("register")
        } else {
            PianoId.signIn()
                .widget("login")
        }
    }
}
