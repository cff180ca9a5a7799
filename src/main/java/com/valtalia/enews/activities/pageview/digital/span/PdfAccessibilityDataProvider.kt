package com.valtalia.enews.activities.pageview.digital.span

import com.artifex.mupdf.viewer.DocumentContainer
import com.artifex.mupdf.viewer.HitLinkInfo
import com.valtalia.enews.protocol.internal.InternalURLHandler

class PdfAccessibilityDataProvider(private val pageBundle: SpanFragment2.PageBundle, private val fragment: SpanFragment2) : DocumentContainer.DocumentAccessibilityDataProvider {

    override fun getContentDescriptionForLink(hitLinkInfo: HitLinkInfo?): String? {
        // An empty string, not null, is returned when there is no URI or doc container, the URL is
        // not an article link, or the article or its header is missing.
        var result = ""
        val internalUrl = hitLinkInfo?.link?.uri?.replace("file://", "", false)
        if (null != internalUrl && null != pageBundle.pdfDocContainer) {
            if (InternalURLHandler.isCciArticleTouchUrl(internalUrl)) {
                val articleId = InternalURLHandler.articleIdInCallback(internalUrl)
                articleId?.let { id ->
                    val article = fragment.physicalIssue!!.issue.getArticle(id)
                    article?.header?.let { description ->
                        result = description
                    }
                }
            }
        }
        return result
    }
}
