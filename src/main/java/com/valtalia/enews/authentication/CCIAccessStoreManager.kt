package com.valtalia.enews.authentication

/**
 * Holds the stores the access classes save to: the local store (the user, settings choices) and
 * the store of the login token, which is the local store unless a separate one is given.
 */
object CCIAccessStoreManager {
    private var localAccessStore: CCILocalAccessStore? = null
    private var tokenAccessStore: CCILocalAccessStore? = null

    fun setUpAccessStore(localAccessStore: CCILocalAccessStore, tokenAccessStore: CCILocalAccessStore?) {
        this.localAccessStore = localAccessStore
        this.tokenAccessStore = tokenAccessStore
    }

    /** Null until an access controller screen has set the stores up. */
    fun getLocalAccessStore(): CCILocalAccessStore? = localAccessStore

    fun getTokenAccessStore(): CCILocalAccessStore? = tokenAccessStore ?: localAccessStore
}
