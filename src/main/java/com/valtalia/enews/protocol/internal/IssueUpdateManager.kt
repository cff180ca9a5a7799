/*
 * Checks an issue for content updates by downloading its event change log into a temporary file,
 * parsing it with the issue's last-updated date, and returning the links it lists. The temporary
 * file is deleted on every path once the download has returned. Download outcomes are mapped onto
 * the sealed Result: success yields the parsed links, not-modified yields an empty list, and
 * failures carry the response code and messages.
 */
package com.valtalia.enews.protocol.internal

import android.net.Uri
import com.valtalia.enews.model.EventFeed
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.http.HttpFileDownloader
import com.valtalia.enews.util.FileManager

class IssueUpdateManager
{
    companion object
    {
        // Reported when the downloader returns a result type not handled below.
        const val UNKNOWN_RESPONSE_CODE = -1

        fun checkForUpdates(issue: Issue, headers: Map<String, String>?): Result
        {
            val changeLogUrl = createChangeLogUrl(issue)

            var fileManager = FileManager.getInstance()
            // The temporary path depends only on the issue id, so concurrent checks of the same
            // issue would share one file.
            var changeLogFile = fileManager.getFile("temp/events/${issue.id}")

            val downloadResponse = HttpFileDownloader().get(null, changeLogUrl, headers, changeLogFile)

            if(downloadResponse is HttpFileDownloader.SuccesResult)
            {
                val eventFeed = EventFeed(issue.dataState.lastUpdatedDate)
                eventFeed.parse(changeLogFile)
                fileManager.delete(changeLogFile)

                // The code is fixed at 200 here rather than taken from the download response.
                return Result.SuccessResult(eventFeed.links, 200)
            }
            else
            {
                fileManager.delete(changeLogFile)

                when(downloadResponse)
                {
                    is HttpFileDownloader.FailedResult ->
                        return Result.FailedResult(downloadResponse.responseCode, downloadResponse.message, downloadResponse.exceptionMessage)

                    is HttpFileDownloader.NotModifiedResult ->
                        return Result.SuccessResult(listOf(), downloadResponse.responseCode)

                    else ->
                        return Result.FailedResult(UNKNOWN_RESPONSE_CODE, null, null)
                }
            }
        }

        // Derives the events URL from the issue's data root: for example
        // "…/issue/OPS/cciobjects.json" becomes "…/issue/events?lastupdated=<issue's last-updated
        // date>&json=false".
        private fun createChangeLogUrl(pIssue: Issue): String
        {
            // Removes the substring wherever it occurs; if it is absent, the whole URL is used as
            // the root.
            val dataRootUrl = pIssue.dataState.cciObjectsJsonUrl.replace("/OPS/cciobjects.json", "")

            return Uri.parse(dataRootUrl)
                    .buildUpon()
                    .appendPath("events")
                    .appendQueryParameter("lastupdated", pIssue.dataState.lastUpdatedDate)
                    .appendQueryParameter("json", "false")
                    .build()
                    .toString()
        }
    }

    // Outcome of checkForUpdates, either a list of changed links with the response code or a
    // failure with the code and messages.
    sealed class Result
    {
        class SuccessResult(val data: List<Uri>, val responseCode: Int): IssueUpdateManager.Result()
        class FailedResult(val responseCode: Int, val responseMessage: String?, val exceptionMessage: String?): IssueUpdateManager.Result()
    }
}
