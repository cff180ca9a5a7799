/*
 * Declares a key-value preference store for search settings and results, addressed by the string
 * keys in the companion object. Writes are suspend functions, while reads are plain synchronous
 * getters. Search results go in as a whole Response through saveSearchedDataAsString and come back
 * out as a list of Doc through searchedData.
 */
package com.valtalia.nativesearchkit

import com.valtalia.enews.Doc
import com.valtalia.enews.Response

interface PreferenceUtil {
    /**
     * These strings are the storage key names, so renaming one makes values saved under the old
     * name unreadable.
     */
    companion object{
        const val PREF_NAME = "com.valtalia.nativesearchkit"
        const val KEY_SEARCHED_TEXT = "KEY_SEARCHED_TEXT"
        const val KEY_FROM_DATE = "KEY_FROM_DATE"
        const val KEY_TO_DATE = "KEY_TO_DATE"
        const val KEY_FROM_DATE_API = "KEY_FROM_DATE_API"
        const val KEY_TO_DATE_API = "KEY_TO_DATE_API"
        const val KEY_NUMBER_OF_RESULT = "KEY_NUMBER_OF_RESULT"
        const val KEY_SEARCHED_RESULT = "KEY_SEARCHED_RESULT"
        const val KEY_SHOULD_SEARCH_SINGLE_PUB = "KEY_SHOULD_SEARCH_SINGLE_PUB"
        const val KEY_PUBLICATION_ID = "KEY_PUBLICATION_ID"
        const val KEY_PORTAL_URL = "KEY_PORTAL_URL"
        const val KEY_START_POINT_OF_SEARCH = "KEY_START_POINT_OF_SEARCH"
        const val KEY_OLDEST_ISSUE_DATE_YEAR = "KEY_OLDEST_ISSUE_DATE_YEAR"
        const val KEY_OLDEST_ISSUE_DATE_MONTH = "KEY_OLDEST_ISSUE_DATE_MONTH"
        const val KEY_IS_VALUE_SAVED = "KEY_IS_VALUE_SAVED"
        const val KEY_SAVED_POSITION = "KEY_SAVED_POSITION"
    }

    val lastIssueYear: Int
    val lastIssueMonth: Int
    fun getString(key: String):String
    suspend fun saveString(key: String, value: String)
    suspend fun saveInt(key: String, value: Int)

    fun getInt(key: String): Int
    fun saveSelectedPosition(value: Int)
    val savedPosition: Int
    /**
     * A null value replaces any earlier result and does not throw.
     */
    suspend fun saveSearchedDataAsString(value: Response?)
    fun getBoolean(key: String): Boolean
    suspend fun saveBoolean(key: String, value: Boolean)
    val searchedData: List<Doc>
}
