package com.valtalia.enews.util

import android.content.Context
import android.util.Log

/**
 * Process-wide holder created lazily by getInstance(). init() must run before any lookup with a
 * non-blank id.
 */
class CCIeNewsAndroidResourceManager private constructor() {

    @Volatile
    private var applicationContext: Context? = null

    /**
     * Get a string resource by ID, with optional placeholder.
     *
     * @param id The resource key, e.g., "cci_accessibility_not_buy".
     * @param valueForPlaceHolder Optional string to substitute in the resource.
     * @return The localized string, or null if the id is blank or the resource is not found.
     * @throws IllegalStateException if init(context) has not been called.
     * @deprecated Use getString(id, placeholder, fallback) for a non-null result.
     */

    @Deprecated(
        message = "Use getString(id, placeholder, fallback) for a non-null result with fallback handling.",
        replaceWith = ReplaceWith("getString(id ?: return null, valueForPlaceHolder)")
    )
    fun getStringResourceByStringId(id: String?, valueForPlaceHolder: String?): String? {
        // A null or blank id returns null before the context is checked, so it never throws, even
        // before init.
        if (id.isNullOrBlank()) return null

        val context = applicationContext ?: throw IllegalStateException(
            "CCIeNewsAndroidResourceManager.init(context) not called"
        )

        // getIdentifier returns 0 when the app package has no string resource with this name.
        val resId = context.resources.getIdentifier(id, "string", context.packageName)
        if (resId == 0) {
            Log.w(TAG, "String resource not found for key: $id")
            return null
        }

        // With a placeholder, it is passed as the single format argument. Without one, the
        // resource is returned unformatted.
        return valueForPlaceHolder?.let { context.getString(resId, it) } ?: context.getString(resId)
    }


    /**
     * Preferred API: returns the resource string, or the fallback if it cannot be resolved.
     */
    fun getString(id: String, valueForPlaceHolder: String? = null, fallback: String = id): String {
        val result = getStringResourceByStringId(id, valueForPlaceHolder)
        // The fallback defaults to the id, so an unresolved key shows as its raw name. A non-blank
        // id still throws if init was not called.
        return result ?: fallback
    }

    /**
     * Initialize the service with an application Context.
     * Safe to call multiple times; only first context is retained.
     */
    fun init(context: Context) {
        // Keeps the application context, not the caller's, so the stored reference is not tied to
        // one Activity.
        val appContext = context.applicationContext
        // The first context wins. A later, different one is only logged and never replaces it.
        if (applicationContext == null) {
            applicationContext = appContext
            Log.d(TAG, "Initialized with Application Context: ${appContext.packageName}")
        } else if (applicationContext != appContext) {
            Log.w(TAG, "init() called again with different context; ignoring.")
        }
    }

    /**
     * Returns true if the manager has been initialized.
     */
    fun isInitialized(): Boolean = applicationContext != null

    /**
     * Returns the stored application context (may be null if not initialized).
     */
    fun getContext(): Context? = applicationContext

    /**
     * Clears the stored application context reference.
     */
    fun cleanup() {
        // After this, isInitialized() is false and lookups with a non-blank id throw until init
        // runs again.
        applicationContext = null
        Log.d(TAG, "Cleaned up Application Context reference")
    }

    companion object {
        private var resourceService: CCIeNewsAndroidResourceManager? = null

        val TAG: String = CCIeNewsAndroidResourceManager::class.java.name

        /**
         * Synchronized so that concurrent first calls still create only one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): CCIeNewsAndroidResourceManager {
            if (resourceService == null) {
                resourceService = CCIeNewsAndroidResourceManager()
            }
            return resourceService!!
        }
    }
}
