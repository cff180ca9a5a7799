package com.valtalia.enews.model

import com.valtalia.enews.util.FileManager

import java.io.File

/**
 * The widget (or photo gallery) of an article, filled by Article from a child
 * `{"kind": "Widget", "resource": "w1.html", "attributes": {"ObjectWidth": "600",
 * "ObjectHeight": "400"}, "FirstElement": {"resource": "w1_first.png"}}`. Paths are relative to
 * the app directory.
 */
class CCIArticleWidgetModel {
    var opsFilePath: String? = null
    var resource: String? = null
    var objectHeight: String? = null
    var objectWidth: String? = null
    var firstElementResource: String? = null
    var url: String? = null

    /** Path of the first element's image, or null when the widget names none. */
    val firstElementImageUrl: String?
        get() = firstElementResource?.takeIf { it.isNotEmpty() }?.let { (opsFilePath ?: "") + it }

    /** The first element's image file once it is on disk, else null. */
    val firstElementImage: File?
        get() = firstElementImageUrl?.let { FileManager.getInstance().getFile(it) }?.takeIf { it.exists() }

    /** Width over height of the widget, or 0 when either is missing or not a number. */
    val aspectRatio: Double
        get() {
            val w = objectWidth?.toDoubleOrNull() ?: return 0.0
            val h = objectHeight?.toDoubleOrNull()?.takeIf { it != 0.0 } ?: return 0.0
            return w / h
        }

    fun isDownloaded(): Boolean =
        !resource.isNullOrEmpty() && FileManager.getInstance().getFile((opsFilePath ?: "") + resource).exists()
}
