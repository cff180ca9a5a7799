package com.valtalia.enewsportal.data

/** A publication with the cover of its newest issue, once that is known. */
data class PublicationWithCoverImage(val publicationInfo: PublicationInfo, var coverImageUrl: String?)
