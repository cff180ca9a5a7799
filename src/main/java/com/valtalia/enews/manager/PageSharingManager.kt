/*
 * Prepares page images for sharing. initiate empties the selected page indexes and recreates a
 * temp folder for the issue. getTempImageUri then decodes a page image, scales it to a width taken
 * from settings, writes it into that folder as a JPEG and returns a file URI. Selected page
 * indexes are collected separately through addSelectedPageIndex. initiate should run before images
 * are requested, since it creates the folder the JPEG is written to.
 */
package com.valtalia.enews.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.Log

import com.valtalia.enews.model.Issue
import com.valtalia.enews.model.Page
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.util.FileManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

enum class PageSharingManager {
    INSTANCE;

    companion object {
        private val TAG = PageSharingManager::class.java.name
    }

    /**
     * Keeps insertion order and accepts duplicates; only reset empties it.
     */
    private val mSelectedIndexes = ArrayList<Int>()

    fun addSelectedPageIndex(selectedIndex: Int) {
        mSelectedIndexes.add(selectedIndex)
    }

    fun reset() {
        mSelectedIndexes.clear()
    }

    fun getSelectedPageIndexes(): List<Int> {
        // Returns the backing list itself, so callers see later additions and resets.
        return mSelectedIndexes
    }

    fun initiate(issueId: String) {
        reset()
        Log.d(TAG, "deleting cache folder for issue: " + issueId);
        // Deleting first drops JPEGs from an earlier session, because getTempImageUri reuses any
        // file that already exists under the same name.
        FileManager.getInstance().deleteTemp(issueId + "_share");

        var cacheDir: File = File(FileManager.getInstance().getTempPath(issueId + "_share"));
        if (!cacheDir.exists()) {
            Log.d(TAG, "creating cache folder for issue: " + issueId);
            cacheDir.mkdir();
        }

    }

    private fun getTempImageFile(issueId: String, pName: String): File {
        val cacheDir = File(FileManager.getInstance().getTempPath(issueId + "_share"))
        return File(cacheDir, pName)
    }

    fun getTempImageUri(issue: Issue, page: Page): Uri? {
        val imageName = page.getPageImage()
        if (imageName == null) {
            Log.w(TAG, "page image name is null")
            return null
        }
        Log.d(TAG, "started image information gathering image: " + imageName)

        try {

            var imageFile = issue.getFile(imageName)
            /* First decode with inJustDecodeBounds=true to check dimensions */
            var imageInputStream: InputStream = FileInputStream(imageFile)

            val options = BitmapFactory.Options()
            // Only the dimensions are read here, so no pixel memory is allocated; the stream is
            // then reopened for the full decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(imageInputStream, null, options)
            imageInputStream.close()
            val imageWidth = options.outWidth
            val imageHeight = options.outHeight

            Log.d(TAG, "started image output size calculation for image: " + imageName)

            // Digital issues and spreads get twice the configured width, and the height keeps the
            // image's aspect ratio. For example, a width of 600 doubles to 1200, and a 2400x3000
            // image gives a height of ceil(3000/2400*1200) = 1500.
            var outputWidth = CCISettingsManager.getCCIEmbedKitSettings().getShareImageContentWidth() * if (issue.isDigital || page.isSpread()) 2 else 1
            var outputHeight = Math.ceil((imageHeight.toFloat() / imageWidth * outputWidth.toFloat()).toDouble()).toInt()

            /* Decode bitmap with inSampleSize set */
            imageInputStream = FileInputStream(imageFile)
            val options2 = BitmapFactory.Options()
            // Integer division gives the subsample factor: max(2400/1200, 3000/1500) = 2 decodes
            // the image at 1200x1500. BitmapFactory rounds the factor down to a power of two, so
            // the result can be larger than the target, and the matrix step scales it down to fit.
            options2.inSampleSize = Math.max(imageWidth / outputWidth,
                    imageHeight / outputHeight)
            var scaledBitmap = imageInputStream.use { BitmapFactory.decodeStream(it, null, options2) } ?: return null

            var transformationMatrix = Matrix()
            // CENTER picks one uniform scale, the smaller of the two axis ratios, so the bitmap
            // fits inside the output size without distortion.
            transformationMatrix.setRectToRect(
                    RectF(0f, 0f, scaledBitmap.width.toFloat(), scaledBitmap.height.toFloat()),
                    RectF(0f, 0f, outputWidth.toFloat(), outputHeight.toFloat()),
                    Matrix.ScaleToFit.CENTER)

            var transformationMatrixVals = FloatArray(9)
            transformationMatrix.getValues(transformationMatrixVals)

            Log.d(TAG, "started image scaling for image: " + imageName)

            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
                    (scaledBitmap.width * transformationMatrixVals.get(Matrix.MSCALE_X)).toInt(),
                    (scaledBitmap.height * transformationMatrixVals.get(Matrix.MSCALE_Y)).toInt(),
                    false)

            var file: File
            try {
                file = getTempImageFile(issue.id!!, imageName)
                // An existing file is kept as it is, so the first scaled version of each image
                // name stays until initiate clears the folder.
                if (!file.exists()) {
                    Log.d(TAG, "generating temporary image with name:" + file)
                    FileOutputStream(file).use { tempImageOutStream ->
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempImageOutStream)
                    }
                }
                return Uri.parse("file://" + file.absolutePath)
            } catch (e: Exception) {
                Log.e(TAG, "failed to create output file:" + e.message, e)
            }
        } catch (e: IOException) {
            Log.e(TAG, e.message, e)
        }

        return null
    }
}
