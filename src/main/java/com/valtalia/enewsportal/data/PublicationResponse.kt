package com.valtalia.enewsportal.data

/** The portal's publication listing, as Gson reads it: {"publications": [...]}. */
data class PublicationResponse(val publications: List<PublicationInfo>)
