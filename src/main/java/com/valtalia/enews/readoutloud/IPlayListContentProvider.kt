package com.valtalia.enews.readoutloud

/** Gives the current text of a playlist item when the playlist holds none yet. */
interface IPlayListContentProvider {
    fun getContentForId(id: String): ReadableText
}
