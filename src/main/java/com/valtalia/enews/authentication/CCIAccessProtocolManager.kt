package com.valtalia.enews.authentication

/**
 * The SDK's access plug-ins. Only the header provider is here so far (HttpFileDownloader asks it);
 * the host app registers one. Java reaches it through INSTANCE, Kotlin by the object's name.
 */
object CCIAccessProtocolManager {
    private var headerProvider: IHeaderProvider? = null

    fun getHeaderProvider(): IHeaderProvider? = headerProvider

    fun setHeaderProvider(provider: IHeaderProvider?) {
        headerProvider = provider
    }
}
