package com.valtalia.enews.authentication

/**
 * An authentication end point's answer to a login or logout: whether it succeeded, a message for
 * the user (may be null), the end point's status code, and the credential it accepted (null when
 * refused).
 */
class CredentialRequestFeedback(
    private val success: Boolean,
    val message: String?,
    val code: Int,
    private val accessCredential: CCIAccessCredential?
) {
    fun isSuccess(): Boolean = success

    fun getAccessCredential(): CCIAccessCredential? = accessCredential
}
