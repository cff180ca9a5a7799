/*
 * Stores values in EncryptedSharedPreferences under the androidx security library's master key,
 * which encrypts both key names and values. Each write uses commit, and the suspend writers move
 * it onto Dispatchers.IO. Readers return fixed defaults when a key is absent. Search results are
 * stored as Gson JSON and parsed again on every read of searchedData.
 */
package com.valtalia.nativesearchkit

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.valtalia.enews.Doc
import com.valtalia.enews.Response
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreferenceUtilImpl (val context : Application): PreferenceUtil {
    /**
     * AES256_SIV encrypts key names deterministically, so the same plain key always finds its
     * entry, while AES256_GCM protects the values; the file name matches PreferenceUtil.PREF_NAME.
     */
    var sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        "com.valtalia.nativesearchkit",
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    override fun getString(key: String): String {
        // A missing key yields "" rather than null.
        return sharedPreferences.getString(key,"") ?: ""
    }

    override suspend fun saveString(key: String, value: String) {
        // commit writes synchronously to disk, which is why it runs on the IO dispatcher.
        withContext(Dispatchers.IO){
            sharedPreferences.edit().putString(key, value).commit()
        }
    }

    override fun getInt(key: String): Int {
        return sharedPreferences.getInt(key,0)
    }

    /**
     * The -1 default lets callers tell "never saved" apart from a stored 0, unlike getInt, which
     * defaults to 0.
     */
    override val lastIssueMonth: Int
    get() = sharedPreferences.getInt(PreferenceUtil.KEY_OLDEST_ISSUE_DATE_MONTH,-1)


    override val lastIssueYear: Int
        get() = sharedPreferences.getInt(PreferenceUtil.KEY_OLDEST_ISSUE_DATE_YEAR,-1)

    override suspend fun saveInt(key: String, value: Int) {
        withContext(Dispatchers.IO){
            sharedPreferences.edit().putInt(key, value).commit()
        }
    }

    override fun saveSelectedPosition(value: Int) {
        // This writer is not suspend, so commit blocks the caller's thread.
        sharedPreferences.edit().putInt(PreferenceUtil.KEY_SAVED_POSITION, value).commit()
    }

    override val savedPosition: Int
        get() = sharedPreferences.getInt(PreferenceUtil.KEY_SAVED_POSITION,-1)

    override suspend fun saveSearchedDataAsString(value: Response?) {
        withContext(Dispatchers.IO){
            // A null Response stores an empty string instead of removing the key.
            if (value!=null){
                val gson = GsonBuilder().create()
                val json = gson.toJson(value, Response::class.java)
                sharedPreferences.edit().putString(PreferenceUtil.KEY_SEARCHED_RESULT,json).commit()
            }else{
                sharedPreferences.edit().putString(PreferenceUtil.KEY_SEARCHED_RESULT,"").commit()
            }
        }
    }

    override val searchedData: List<Doc>
        get() {
            val gson = GsonBuilder().create()
            // Gson returns null for empty input, so a missing or cleared result becomes an empty
            // list here.
            val model=  gson.fromJson(
                sharedPreferences.getString(PreferenceUtil.KEY_SEARCHED_RESULT,"")
                ,Response::class.java) ?: return mutableListOf()
            return model.getDocs()
        }

    override fun getBoolean(key: String): Boolean {
        // An absent flag reads as false.
        return sharedPreferences.getBoolean(key, false)
    }

    override suspend fun saveBoolean(key: String, value: Boolean) {
       withContext(Dispatchers.IO){
           sharedPreferences.edit().putBoolean(key,value).commit()
       }
    }
}
