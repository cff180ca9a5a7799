package com.valtalia.enewsportal.data

/** A publication's issue listing, as Gson reads it: {"issues": [...]}. */
data class IssueResponse(val issues: List<IssueInfo>)
