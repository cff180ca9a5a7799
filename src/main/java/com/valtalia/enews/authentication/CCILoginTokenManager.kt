package com.valtalia.enews.authentication

/**
 * The session token an authentication end point hands out at login, kept in the token store.
 */
object CCILoginTokenManager {
    const val LOGIN_TOKEN_KEY = "login_token"

    /** Forgets the token (at logout). */
    fun clearToken() {
        CCIAccessStoreManager.getTokenAccessStore()?.clearData(LOGIN_TOKEN_KEY)
    }
}
