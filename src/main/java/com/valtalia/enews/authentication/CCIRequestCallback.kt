package com.valtalia.enews.authentication

/**
 * Hears the outcome of an access request (access to an issue, login, logout, forgotten
 * password): whether it succeeded, and data that goes with it (e.g. the issue URL), or null.
 */
fun interface CCIRequestCallback {
    fun onResult(result: Boolean, data: String?)
}
