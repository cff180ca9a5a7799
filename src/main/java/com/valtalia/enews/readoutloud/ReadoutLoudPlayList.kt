package com.valtalia.enews.readoutloud

import java.util.LinkedHashMap

/**
 * The read-aloud playlist of one issue: its readables in order, keyed by content id, and the index
 * of the one being played. Text that is missing or not yet complete is asked of [contentProvider];
 * text that arrives later is put in by [postUpdate]. Downloads update it from their own threads.
 */
class ReadoutLoudPlayList(
    val issueId: String,
    initialIndex: Int,
    textList: LinkedHashMap<String, ReadableText>,
    private var contentProvider: IPlayListContentProvider? = null
) : AbstractCollection<ReadableText>() {

    private val texts = LinkedHashMap(textList)

    @Volatile
    private var playListIndex = initialIndex

    override val size: Int
        get() = synchronized(texts) { texts.size }

    override fun iterator(): Iterator<ReadableText> = synchronized(texts) { texts.values.toList() }.iterator()

    fun get(index: Int): ReadableText = synchronized(texts) { texts.values.elementAt(index) }

    fun get(contentId: String): ReadableText? = synchronized(texts) { texts[contentId] }

    /** Position of [contentId] in the playlist, -1 when it isn't in it. */
    fun getIndex(contentId: String): Int = synchronized(texts) { texts.keys.indexOf(contentId) }

    fun getPlayListIndex() = playListIndex

    fun setPlayListIndex(index: Int) {
        playListIndex = index
    }

    fun getContentIdForIndex(index: Int): String? = synchronized(texts) { texts.keys.elementAtOrNull(index) }

    /**
     * The readable at [index] once its text is available, asking the provider when the playlist's
     * copy isn't; null while the text is still missing or the index is outside the playlist.
     */
    fun requestContentForIndex(index: Int): ReadableText? {
        val contentId = getContentIdForIndex(index) ?: return null
        var readable = get(contentId)
        if (readable == null || !readable.available || readable.content == null) {
            readable = contentProvider?.getContentForId(contentId) ?: readable
            readable?.let { postUpdate(contentId, it) }
        }
        return readable?.takeIf { it.available }
    }

    fun postUpdate(contentId: String, readableText: ReadableText) {
        synchronized(texts) { texts[contentId] = readableText }
    }

    /** Lets go of the content provider (a screen that is going away). */
    fun onDestroy() {
        contentProvider = null
    }
}
