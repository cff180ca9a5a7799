package com.valtalia.enews.readoutloud

/** Told when the text of a playlist item has arrived (e.g. its article was downloaded). */
interface ContentStateListener {
    fun onContentTextAvailable(contentId: String)
}
