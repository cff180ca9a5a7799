/*
 * Edits HTML with Jsoup in two ways: it strips the elements that match a selector, and it inlines
 * linked stylesheets read from disk as style elements. Each method returns the serialized
 * document. When there is nothing to parse, the input or null comes back instead.
 */
package com.valtalia.enews.util

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.parser.Tag
import org.jsoup.select.Elements

object HTMLParserUtil {
    @JvmStatic
    fun deleteHtmlTag(
        pArticleHtmlString: String?,
        pTag: String?,
    ):String? {
        var vReturn = pArticleHtmlString
        // Blank or whitespace-only input is returned unchanged without being parsed.
        if (!isEmpty(pArticleHtmlString)) {
            val vHtmlDocument: Document = Jsoup.parse(pArticleHtmlString)
            // pTag is a CSS selector, so "iframe" matches every iframe element, and remove()
            // detaches all the matches at once.
            val vIFrames: Elements = vHtmlDocument.select(pTag)
            vIFrames.remove()
            // The whole document is serialized, so a fragment comes back wrapped in html, head and
            // body.
            vReturn = vHtmlDocument.toString()
        }
        return vReturn
    }

    @JvmStatic
    fun isEmpty(pValue: String?): Boolean {
        // Trimming every character up to a space makes strings of only whitespace or control
        // characters count as empty.
        return pValue?.trim { it <= ' ' }.isNullOrEmpty()
    }

    @JvmStatic
    fun convertExternalCSSToInline(filePath: String?, cssAbsolutePath : String): String? {
        var doc: Document? = null

        try {
            // If reading fails, the stack trace is printed, doc stays null and the method returns
            // null.
            doc = Jsoup.parse(File(filePath), "UTF-8")

        } catch (e: IOException) {
            e.printStackTrace()
        }

        doc?.let {
              println(
                """
                BEFORE:
                ${it.outerHtml()}
                """.trimIndent()
                )

            for (link in it.select("link[rel=stylesheet]")) {
                  val href = link.attr("href")
                  val style = Element(Tag.valueOf("style"), "")
                  style.appendText("/* $href */")
                  try {
                      // The href is appended directly to the base. For example, "/data/css/" and
                      // "main.css" read "/data/css/main.css". If the file is unreadable, the style
                      // keeps only its comment.
                      style.appendText(loadCssFileContent(cssAbsolutePath+href, "UTF-8"))
                  } catch (e: IOException) {
                      e.printStackTrace()
                  }
                  // Each link is swapped in place, so the stylesheets keep their order.
                  link.replaceWith(style)
              }
             println(
                """
                
                AFTER:
                ${it.outerHtml()}
                """.trimIndent()
                )

            return it.outerHtml()
        }
        return null
    }

    @Throws(IOException::class)
    private fun loadCssFileContent(path: String, charsetName: String): String{
        return String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
    }
}
