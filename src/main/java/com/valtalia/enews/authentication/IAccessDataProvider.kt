package com.valtalia.enews.authentication

/**
 * Gives the web portal the user's access data (a JSON text) through the callback.
 */
fun interface IAccessDataProvider {
    fun getAccessDataFeed(callback: CCIRequestCallback)
}
