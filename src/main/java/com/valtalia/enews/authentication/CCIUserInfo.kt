/*
 * An immutable user record whose constructor is private, so UserInfoBuilder is the only way to
 * make one. The builder collects values through chained setters, and build copies them into a new
 * CCIUserInfo.
 */
package com.valtalia.enews.authentication

/**
 * The logged-in user as CCIUserManager stores it. Built with [UserInfoBuilder].
 */
class CCIUserInfo private constructor(
    val userId: String?,
    val isSuperUser: Boolean,
    val email: String?,
    val permissions: Set<String>?,
    val fullName: String?,
    val password: String?
) {
    /**
     * Each setter returns the builder itself for chaining. A value set twice keeps the later one.
     */
    class UserInfoBuilder {
        private var userId: String? = null
        private var superUser = false
        private var email: String? = null
        private var permissions: Set<String>? = null
        private var fullName: String? = null
        private var password: String? = null

        fun userId(userId: String?) = apply { this.userId = userId }

        fun superUser(superUser: Boolean) = apply { this.superUser = superUser }

        fun email(email: String?) = apply { this.email = email }

        fun permissions(permissions: Set<String>?) = apply { this.permissions = permissions }

        fun fullName(fullName: String?) = apply { this.fullName = fullName }

        fun passWord(password: String?) = apply { this.password = password }

        /**
         * Fields never set stay null, and superUser stays false. Each call makes a new instance
         * from the current values.
         */
        fun build(): CCIUserInfo = CCIUserInfo(userId, superUser, email, permissions, fullName, password)
    }
}
