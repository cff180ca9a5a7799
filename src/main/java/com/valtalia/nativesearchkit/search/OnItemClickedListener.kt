package com.valtalia.nativesearchkit.search

import com.valtalia.enews.Doc

/** Told when the reader taps a search result; the host of [SearchFragment] implements it. */
interface OnItemClickedListener {
    fun onItemClicked(item: Doc)
}
