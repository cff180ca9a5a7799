package com.valtalia.enews.cookiemanager

import android.os.Bundle
import android.webkit.CookieManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens whose web content keeps a session in cookies: cookies are accepted, and
 * written to disk when the screen goes to the background, so the session survives the process.
 */
abstract class CookieManagerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CookieManager.getInstance().setAcceptCookie(true)
    }

    override fun onPause() {
        super.onPause()
        CookieManager.getInstance().flush()
    }
}
