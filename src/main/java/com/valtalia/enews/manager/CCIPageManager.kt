/*
 * Stateless lookups over an issue's pages: finding a page by id, checking whether a page holds any
 * non-dummy article, and turning a page-number label into an int.
 */
package com.valtalia.enews.manager

import android.util.Log

import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.Page

enum class CCIPageManager {
    INSTANCE;

    companion object {
        private val TAG = "INSTANCE"
    }

    fun getPageById(issue: Issue, pageId: String?): Page? {
        var result: Page? = null
        // Null or empty ids return null without scanning; otherwise the first page with an equal
        // id is returned.
        if (pageId != null && pageId.length != 0) {
            for (page in issue.pages) {
                if (page.id == pageId) {
                    result = page
                    break
                }
            }
        }
        return result
    }

    fun pageHasRealArticles(page: Page): Boolean {
        val articles = page.articles
        for (article in articles)
            if (!article.isDummy)
                return true
        return false
    }

    fun parsePageNoFromString(pageNo: String?): Int {
        var result = -1
        var page: String? = pageNo
        if (page != null && page.length != 0) {
            try {
                result = Integer.parseInt(page)
            } catch (e: NumberFormatException) {
                // A label that isn't a plain integer falls back to the part before the first
                // slash: "12" gives 12 and "3/4" gives 3, while "abc" or "x/4" leave -1.
                if (page!!.contains("/")) {
                    val numbers = page!!.split("/".toRegex()).toTypedArray()
                    if (numbers.size > 0) {
                        try {
                            result = Integer.parseInt(numbers[0])
                        } catch (e1: NumberFormatException) {
                            Log.e(TAG, "Couldn't parse number from : $page", e1)
                        }

                    }
                }
            }

        }
        return result
    }
}
