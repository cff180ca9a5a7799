package com.valtalia.enewsportal.data

/** A publication the portal lists: its title and the base URL its issue listing hangs off. */
data class PublicationInfo(val title: String, val url: String)
