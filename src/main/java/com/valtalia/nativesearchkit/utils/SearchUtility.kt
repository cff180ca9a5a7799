package com.valtalia.nativesearchkit.utils

/** Turns what a search result names (issue, publication, article file) into what the reader opens. */
object SearchUtility {

    /**
     * The issue's base URL on the distribution server: "<portal>/<publicationId>/issues/<issueId>/",
     * e.g. ".../ccidist-ws/th/" + "th_chennai" + "2024050102" gives ".../ccidist-ws/th/th_chennai/issues/2024050102/".
     */
    @JvmStatic
    fun buildIssueUrl(portalUrl: String, issueId: String?, publicationId: String?): String {
        val portal = if (portalUrl.endsWith("/")) portalUrl else "$portalUrl/"
        return "$portal$publicationId/issues/$issueId/"
    }

    /** The article id a file is named after: "a1.xhtml" (or "OPS/a1.xhtml") gives "a1"; "" for none. */
    @JvmStatic
    fun findArticleIdFromFileName(fileName: String?): String {
        if (fileName.isNullOrBlank()) return ""
        return fileName.substringAfterLast('/').substringBeforeLast('.')
    }
}
