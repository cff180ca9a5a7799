package com.valtalia.enews.authentication

/**
 * A user's login: the user id (name or email) and the password as typed.
 */
data class CCIAccessCredential(val userId: String?, val pass: String?)
