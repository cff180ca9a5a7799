package com.valtalia.enews.authentication

/**
 * Hears an authentication end point's answer to a login or logout request.
 */
fun interface CCIAccessCredentialRequestCallback {
    fun onResult(feedback: CredentialRequestFeedback)
}
