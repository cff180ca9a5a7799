package com.valtalia.enews.readoutloud

/** What a speech engine reports while speaking; the ids are the content ids given to speak. */
interface IPlayerListener {
    fun onStart(utteranceId: String?)

    fun onDone(utteranceId: String?)

    fun onError(utteranceId: String, errorMessage: String)
}
