package com.valtalia.enews.readoutloud

/**
 * One item of the read-aloud playlist: its [title] (shown in the player) and the [content] to
 * speak; [available] is false while the text is not complete yet (its article not downloaded).
 */
data class ReadableText(val title: String, val content: String?, val available: Boolean)
