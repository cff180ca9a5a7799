package com.valtalia.enews.authentication

/**
 * Carries out the user's access requests: login, logout and the forgotten-password mail.
 */
interface CCIAccessRequestProcessor {

    fun login(username: String?, password: String?, callback: CCIRequestCallback?)

    fun logout(callback: CCIRequestCallback?)

    /** The user closed the login form without logging in. */
    fun cancelLogin()

    fun forgotPass(email: String?, callback: CCIRequestCallback?)
}
