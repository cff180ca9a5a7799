package com.valtalia.enews.reader

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import com.valtalia.enews.model.Article
import java.io.File
import java.io.IOException

/**
 * Makes the cutout view of an article: the part of its page PDF that the article covers, as a PDF
 * of its own.
 */
object ArticleReaderHelper {
    private const val TAG = "ArticleReaderHelper"

    /** Pixels per PDF point of the image the cutout is drawn from. */
    private const val RENDER_SCALE = 2f

    /**
     * Renders the article's bounding box (from its position on its page) of the first page of
     * [sourceFile] and writes it as a one-page PDF of the box's size to [outputFilePath]. Returns
     * that file, or null when the article has no page or no area, or the PDF can't be read or
     * written (nothing is left at the output path then).
     */
    fun getArticleCutoutFromPage(sourceFile: File, article: Article, outputFilePath: String): File? {
        article.page ?: return null
        val box = article.getNormalizedBoundingRect()
        if (box.width() <= 0f || box.height() <= 0f) return null
        val outputFile = File(outputFilePath)
        try {
            ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    if (renderer.pageCount == 0) return null
                    renderer.openPage(0).use { page ->
                        val cut = RectF(
                            box.left * page.width, box.top * page.height,
                            box.right * page.width, box.bottom * page.height
                        )
                        val bitmap = Bitmap.createBitmap(
                            Math.max(1, (cut.width() * RENDER_SCALE).toInt()),
                            Math.max(1, (cut.height() * RENDER_SCALE).toInt()),
                            Bitmap.Config.ARGB_8888
                        )
                        // The renderer leaves the background transparent; a page is white.
                        bitmap.eraseColor(Color.WHITE)
                        val transform = Matrix()
                        transform.postTranslate(-cut.left, -cut.top)
                        transform.postScale(RENDER_SCALE, RENDER_SCALE)
                        page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        writeAsPdf(bitmap, cut.width(), cut.height(), outputFile)
                        bitmap.recycle()
                    }
                }
            }
            return outputFile
        } catch (e: IOException) {
            Log.e(TAG, "No cutout of ${article.id} from $sourceFile", e)
        } catch (e: RuntimeException) {
            // PdfRenderer refuses broken or protected files with IllegalArgument/Security exceptions.
            Log.e(TAG, "No cutout of ${article.id} from $sourceFile", e)
        }
        outputFile.delete()
        return null
    }

    private fun writeAsPdf(bitmap: Bitmap, widthPoints: Float, heightPoints: Float, outputFile: File) {
        val document = PdfDocument()
        try {
            val pageInfo = PdfDocument.PageInfo.Builder(
                Math.max(1, widthPoints.toInt()), Math.max(1, heightPoints.toInt()), 1
            ).create()
            val page = document.startPage(pageInfo)
            page.canvas.drawBitmap(bitmap, null, RectF(0f, 0f, pageInfo.pageWidth.toFloat(), pageInfo.pageHeight.toFloat()), null)
            document.finishPage(page)
            outputFile.parentFile?.mkdirs()
            outputFile.outputStream().use { document.writeTo(it) }
        } finally {
            document.close()
        }
    }
}
