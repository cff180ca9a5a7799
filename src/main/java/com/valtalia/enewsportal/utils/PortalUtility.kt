/*
 * Helpers for the portal's on-disk and network data. Gson writes response objects to a file as
 * JSON and reads publication and issue JSON back into objects. Other helpers delete stale cache
 * folders, build the relative issue-list query and take a publication ID from its URL. Every
 * method sits in the companion object, so they are called on the class with no instance and share
 * no state.
 */
package com.valtalia.enewsportal.utils

import android.net.Uri
import android.util.Log
import com.valtalia.enews.util.TimeUtil
import com.valtalia.enewsportal.data.IssueResponse
import com.valtalia.enewsportal.data.PublicationResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class PortalUtility {
    companion object{
        /**
         * The parent folders and the file are created first, then FileWriter overwrites any old
         * content. The use block closes the writer even if serialisation throws.
         */
        fun savePOJOJsonToFile(objectToSave: Any, outputFilePath: String){
            val gson = GsonBuilder().create()
            createFileIfDoesNotExists(outputFilePath)
            FileWriter(File(outputFilePath)).use { gson.toJson(objectToSave, it) }
        }

        fun parsePublicationsJSONFileToPOJO(inputFilePath: String): PublicationResponse? {
            // The FileReader is opened outside the try, so a missing file throws to the caller,
            // while a parse failure is logged and gives null.
            val jsonReader = JsonReader(FileReader(inputFilePath))

            val result = try {
                jsonReader.use { Gson().fromJson<PublicationResponse>(it, PublicationResponse::class.java) }
            }catch (err: Exception){
                Log.w("PortalUtility", "parseJSONFileToPOJO: ${err.message}")
                null
            }
            return result
        }

        fun parseIssuesJSONFileToPOJO(inputFilePath: String): IssueResponse? {
            val jsonReader = JsonReader(FileReader(inputFilePath))
            val result = try {
                jsonReader.use { Gson().fromJson<IssueResponse>(it, IssueResponse::class.java) }
            } catch (err: Exception) {
                Log.w("PortalUtility", "parseJSONFileToPOJO: ${err.message}")
                null
            }
            return result
        }

        /**
         * The path must have a parent directory, because parentFile is dereferenced without a
         * check.
         */
        private fun createFileIfDoesNotExists(filePath: String){
            val file = File(filePath)
            val folder = File(file.parentFile.absolutePath)
            if(!folder.exists()){
                folder.mkdirs()
            }
            if(!file.exists()){
                file.createNewFile()
            }
        }

        fun removeDirectoriesNotMatchingNames(parentDirectory: File, names: List<String>) {
            // An empty list returns early, so nothing is deleted at all rather than every
            // subfolder.
            if(names.isEmpty()) return
            val directories = parentDirectory.listFiles()
            directories?.forEach { dir ->
                if (dir.isDirectory && dir.name !in names) {
                    dir.deleteRecursively()
                }
            }
        }

        /**
         * For example, limit 10 and publicationId abc give issues/?limit=10&epubName=abc_android.
         * A null isDraft becomes draft=false, and a filtered query sets fromDate and toDate to
         * selectedDate to pick a single day.
         */
        fun prepareIssueQueryWithParams(limit: Int, isDraft: Boolean?, publicationId: String?, shouldShowFutureIssue: Boolean, isFiltered: Boolean, selectedDate: String ): String{
            return if(isFiltered){
                "issues/?limit=$limit&epubName=${publicationId}_android&json=true&skipSections=true&draft=${(isDraft?:false)}&toDate=$selectedDate&fromDate=$selectedDate"
            } else{
                "issues/?limit=$limit&epubName=${publicationId}_android&json=true&skipSections=true&draft=${(isDraft?:false)}&toDate=${if(shouldShowFutureIssue) TimeUtil.getTimeForward(5) else TimeUtil.getTodayDateString()}"
            }
        }
        fun getPubIdFromUrl(pubUrl: String): String?{
            return Uri.parse(pubUrl).lastPathSegment
        }
    }
}
