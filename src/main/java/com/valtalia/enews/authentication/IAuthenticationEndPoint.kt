package com.valtalia.enews.authentication

/**
 * An authentication endPoint class
 *
 */
interface IAuthenticationEndPoint {

    /**
     * handles [CCIAccessCredential] validation using the specified end point and responds via the
     * [CCIAccessCredentialRequestCallback]
     * @param credential a credential to validate
     * @param requestCallback the callback to which the request publishes it's [CredentialRequestFeedback] post
     * validation
     */
    fun login(credential: CCIAccessCredential, requestCallback: CCIAccessCredentialRequestCallback) {
        if (credential.pass.isNullOrEmpty() || credential.userId.isNullOrEmpty()) requestCallback.onResult(
            CredentialRequestFeedback(false, null, 0, null)
        ) else requestCallback.onResult(CredentialRequestFeedback(true, null, 200, credential))
    }

    fun logout(credential: CCIAccessCredential, requestCallback: CCIAccessCredentialRequestCallback) {
        if (credential.pass.isNullOrEmpty() || credential.userId.isNullOrEmpty()) requestCallback.onResult(
            CredentialRequestFeedback(false, null, 0, null)
        ) else requestCallback.onResult(CredentialRequestFeedback(true, null, 200, credential))
    }


}
