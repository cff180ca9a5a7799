package com.valtalia.enews.authentication

/**
 * One entry of the local access store; a null value means nothing is stored under the key.
 */
class CCIAccessStoreData(val key: String, val value: String?)
