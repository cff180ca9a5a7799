package com.valtalia.enews.cookiemanager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the page view screens (AbstractPageViewActivity). Its screens use only what
 * AppCompatActivity offers; web pages keep the app's cookies through the platform CookieManager.
 */
public class CookieManagerActivity extends AppCompatActivity {
}
