package com.valtalia.enews.model

import org.json.JSONObject

/**
 * A photo or graphic of an article, read from an entry of the article's "children":
 * `{"kind": "Photo", "resource": "a1_photo.png", "caption": "a1_photo_caption.html",
 * "attributes": {"LastRev": "2"}}`. The URLs are paths relative to the app directory
 * (OPS folder + file), as FileManager takes them.
 */
class CCIArticleImageModel(json: JSONObject, opsDirPath: String?) {

    var mResource: String? = json.optString("resource").takeIf { it.isNotEmpty() }

    private val caption: String? = json.optString("caption").takeIf { it.isNotEmpty() }

    val lastRev: String = json.optJSONObject("attributes")?.optString("LastRev") ?: ""

    val imageUrl: String? = mResource?.let { (opsDirPath ?: "") + it }

    val captionUrl: String? = caption?.let { (opsDirPath ?: "") + it }

    fun hasResource() = mResource != null

    fun hasCaption() = caption != null
}
