/*
 * Wraps a Context with a nullable PdfRenderer field and a suspending converter that takes a
 * content Uri.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.net.Uri

class PdfBitmapConverter(private val context: Context) {

    var pdfRenderer: PdfRenderer? = null

    suspend fun pdfToBitmaps(contentUri: Uri?) {
    }
}
