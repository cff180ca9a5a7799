// Stand-in for the Cxense SDK (io.piano.android:cxense), Piano's audience-data service: it keeps the
// configuration the app sets and sends nothing anywhere.
package io.piano.android.cxense

class CxenseSdk private constructor() {

    val configuration = CxenseConfiguration()

    companion object {
        private val instance = CxenseSdk()

        @JvmStatic
        fun getInstance(): CxenseSdk = instance
    }
}

/** The SDK's settings; here only where its credentials come from. */
class CxenseConfiguration internal constructor() {
    private var credentialsProvider: CredentialsProvider? = null

    fun setCredentialsProvider(provider: CredentialsProvider) {
        credentialsProvider = provider
    }
}

/** Supplies the Cxense account credentials on demand. */
interface CredentialsProvider {
    fun getUsername(): String
    fun getApiKey(): String
    fun getDmpPushPersistentId(): String
}
