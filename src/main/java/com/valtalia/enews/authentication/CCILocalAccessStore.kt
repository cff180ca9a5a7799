package com.valtalia.enews.authentication

import android.content.SharedPreferences

/**
 * Keeps the SDK's saved values (settings choices, the signed-in user) in the given
 * SharedPreferences.
 */
class CCILocalAccessStore(private val sharedPreferences: SharedPreferences) {

    fun saveData(data: CCIAccessStoreData) {
        sharedPreferences.edit().putString(data.key, data.value).apply()
    }

    /**
     * Never null: a key with nothing stored gives an entry whose value is null.
     */
    fun getData(key: String): CCIAccessStoreData {
        return CCIAccessStoreData(key, sharedPreferences.getString(key, null))
    }

    fun clearData(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    fun saveSetData(key: String, values: Set<String>) {
        sharedPreferences.edit().putStringSet(key, values).apply()
    }

    fun getSetData(key: String): Set<String>? {
        return sharedPreferences.getStringSet(key, null)
    }
}
