/*
 * Registers an anonymous credentials provider with the shared Cxense SDK configuration; its
 * username, API key and DMP persistent ID getters each return a constant string.
 */
package com.pelbevan.thehindu.android.app

import io.piano.android.cxense.CredentialsProvider
import io.piano.android.cxense.CxenseSdk

object CxenseConfig {
    fun init() {
        CxenseSdk.getInstance()
            .configuration
            .setCredentialsProvider(object : CredentialsProvider {
                override fun getUsername(): String {
                    return ""
                }

                override fun getApiKey(): String {
                    return ""
                }

                override fun getDmpPushPersistentId(): String {
                    return ""
                }
            })
    }
}
