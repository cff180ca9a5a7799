/*
 * Stores the logged-in user's profile as string entries plus a permission set in the local access
 * store, and rebuilds a CCIUserInfo from those entries on every read of loggedInUserInfo. Writing,
 * reading and clearing all go through getLocalAccessStore(), and each access is skipped when that
 * returns null. The login, super-user and permission checks hold no cached state and derive from
 * the rebuilt snapshot, so they reflect whatever the store holds at call time.
 */
package com.valtalia.enews.authentication

object CCIUserManager {

    fun setLoggedInUserInfo(userInfo: CCIUserInfo) {
        // The super-user flag is always written, as "true" or "false". The other fields are
        // written only when non-null, so a null field leaves any earlier stored value in place.
        CCIAccessStoreManager.getLocalAccessStore()?.saveData(
            CCIAccessStoreData(
                "user_is_super_user",
                userInfo.isSuperUser.toString()
            )
        )

        userInfo.userId?.let { saveLoggedInUserId(it) }
        userInfo.password?.let { saveLoggedInUserPass(it) }
        userInfo.fullName?.let {
            CCIAccessStoreManager.getLocalAccessStore()
                ?.saveData(CCIAccessStoreData("user_full_name", it))
        }
        userInfo.email?.let {
            CCIAccessStoreManager.getLocalAccessStore()
                ?.saveData(CCIAccessStoreData("user_email", it))
        }
        userInfo.permissions?.let { saveLoggedInUserPermissions(it) }
    }

    fun saveLoggedInUserId(userId: String?) {
        CCIAccessStoreManager.getLocalAccessStore()
            ?.saveData(CCIAccessStoreData("user_id", userId))
    }

    fun saveLoggedInUserPass(userPass: String?) {
        CCIAccessStoreManager.getLocalAccessStore()
            ?.saveData(CCIAccessStoreData("user_pass", userPass))
    }

    private fun saveLoggedInUserPermissions(userPermissions: Set<String>) {
        CCIAccessStoreManager.getLocalAccessStore()
            ?.saveSetData("user_permissions", userPermissions)
    }

    fun getLoggedInUserPermissions(): Set<String>? {
        return CCIAccessStoreManager.getLocalAccessStore()
            ?.getSetData("user_permissions")
    }

    fun clearLoggedInUserInfo() {
        // Clearing happens only when an email or user id is stored, so that loggedInUserInfo is
        // non-null; otherwise the stored permissions and token are left as they are.
        if (loggedInUserInfo != null) {
            CCIAccessStoreManager.getLocalAccessStore()?.clearData("user_email")
            CCIAccessStoreManager.getLocalAccessStore()?.clearData("user_full_name")
            CCIAccessStoreManager.getLocalAccessStore()?.clearData("user_id")
            CCIAccessStoreManager.getLocalAccessStore()?.clearData("user_pass")
            CCIAccessStoreManager.getLocalAccessStore()
                ?.clearData("user_is_super_user")
            CCIAccessStoreManager.getLocalAccessStore()?.clearData("user_permissions")
            // The login token is dropped together with the profile entries.
            CCILoginTokenManager.clearToken()
        }
    }

    val loggedInUserInfo: CCIUserInfo?
        get() {
            val userEmail = CCIAccessStoreManager.getLocalAccessStore()
                ?.getData("user_email")?.value
            val userFullName = CCIAccessStoreManager.getLocalAccessStore()
                ?.getData("user_full_name")?.value
            val userId = CCIAccessStoreManager.getLocalAccessStore()
                ?.getData("user_id")?.value
            val userPass = CCIAccessStoreManager.getLocalAccessStore()
                ?.getData("user_pass")?.value
            val userPermissions = getLoggedInUserPermissions()
            // A missing flag falls back to false, and toBoolean gives true only for "true" in any
            // letter case.
            val userIsSuper = CCIAccessStoreManager.getLocalAccessStore()
                ?.getData("user_is_super_user")?.value?.toBoolean() ?: false
            val builder = CCIUserInfo.UserInfoBuilder()
            if (!userEmail.isNullOrEmpty()) {
                builder.email(userEmail)
            }
            builder.superUser(userIsSuper)
            if (userPermissions != null) {
                builder.permissions(userPermissions)
            }
            if (userId != null) {
                builder.userId(userId)
            }
            if (userFullName != null) {
                builder.fullName(userFullName)
            }
            if (userPass != null) {
                builder.passWord(userPass)
            }

            // A user only counts as logged in when an email or a user id is stored
            return if ((userEmail.isNullOrEmpty() && userId.isNullOrEmpty())) {
                null
            } else builder.build()
        }


    fun hasUserLoggedIn(): Boolean {
        // Each check rebuilds the user info from the store rather than reading a cached copy.
        return loggedInUserInfo != null || hasSuperUserLoggedIn()
    }

    fun hasSuperUserLoggedIn(): Boolean {
        return loggedInUserInfo != null && loggedInUserInfo?.isSuperUser ?: false
    }

    fun userHasPermission(permissionId: String): Boolean {
        // Super users pass every permission check, whatever set is stored.
        if (hasSuperUserLoggedIn()) {
            return true
        }
        if (hasUserLoggedIn()) {
            val userPermissions = getLoggedInUserPermissions()
            // A missing or empty stored set denies every permission. For example, a logged-in user
            // with no stored permissions gets false for any id.
            if (!getLoggedInUserPermissions().isNullOrEmpty()) {
                return userPermissions!!.contains(permissionId)
            }
        }
        return false
    }
}
