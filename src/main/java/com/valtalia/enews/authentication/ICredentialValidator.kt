/*
 * Accepts a credential only when both userId and pass are non-empty.
 */
package com.valtalia.enews.authentication

interface ICredentialValidator {

    fun validate(accessCredential: CCIAccessCredential): Boolean {
        return !(accessCredential.userId.isNullOrEmpty() || accessCredential.pass.isNullOrEmpty())
    }
}
