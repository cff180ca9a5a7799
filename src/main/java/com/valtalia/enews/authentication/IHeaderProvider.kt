package com.valtalia.enews.authentication

/**
 * Gives fresh request headers (e.g. a renewed session cookie) for a URL whose download was refused;
 * HttpFileDownloader retries with them.
 */
fun interface IHeaderProvider {
    fun refreshHeaders(url: String?): Map<String, String>
}
