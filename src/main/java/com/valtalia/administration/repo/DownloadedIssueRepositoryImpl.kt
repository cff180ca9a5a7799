/*
 * Builds a flat list of downloaded issues from the JSON that the IssueManager singleton reports,
 * and passes resume, pause and delete requests straight to that same singleton. The list puts one
 * publication row first, followed by that publication's issue rows. All rows are numbered by one
 * running index.
 */
package com.valtalia.administration.repo

import android.content.Context

import com.valtalia.administration.IssueItem
import com.valtalia.administration.IssueItemHelper
import com.valtalia.administration.R
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager

import org.json.JSONException

class DownloadedIssueRepositoryImpl(val context: Context) : DownloadedIssueRepository {

    override fun getDownloadedIssue(): List<IssueItem> {
        // Starts at -1 so that the first pre-increment gives 0. For example, publication A with
        // two issues gets rows 0, 1 and 2, and the next publication row gets 3.
        var index: Long = -1
        val downloadedIssues = mutableListOf<IssueItem>()
        val issueManager = IssueManager.getInstance()
        val issueInformationInJSON = issueManager.issueInformationInJSONFormat
        if (issueInformationInJSON.has("publications")) {
            try {
                val publications = issueInformationInJSON.getJSONArray("publications")
                for (j in 0 until publications.length()) {
                    val publication = publications.getJSONObject(j)
                    var publicationName: String? = null
                    if (publication != null && publication.has("publicationName")) {
                        publicationName = publication.getString("publicationName")
                    }
                    // A publication without a name is skipped together with its issues, and it
                    // takes no index.
                    if (publication != null && publicationName != null) {
                        downloadedIssues.add(IssueItem.newPublication(publicationName, ++index))
                        // This throws if the key is missing. Parsing then stops for all the
                        // publications that follow.
                        val issues = publication.getJSONArray("issues")
                        for (i in 0 until issues.length()) {
                            val item = issues.getJSONObject(i)
                            // Each issue row also records whether the issue is locked from
                            // auto-delete, and holds a cover image sized by the thumbnail
                            // dimension.
                            downloadedIssues.add(
                                IssueItem.newItem(
                                    item.getString("id"),
                                    item.getString("date"),
                                    IssueManager.getInstance()
                                        .getIssueDataState(item.getString("id"))
                                        .lockedFromAutoDelete,
                                    item.getString("size"), ++index,
                                    IssueItemHelper.getIssueCoverImage(
                                        item.getString("id"),
                                        context.resources.getDimensionPixelSize(R.dimen.thumbnail_item_height_factor)
                                    )
                                )
                            )
                        }
                    }
                }
            } catch (e: JSONException) {
                // A JSONException from any missing key ends the loop. The rows added before it are
                // still returned.
                e.printStackTrace()
            }

        }
        return downloadedIssues
    }

    override fun resumeDownloading(issueId: String) {
        IssueManager.getInstance()
            .resumeDownloading(issueId, object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {}

                override fun downloadFailed(issueId: String?, errorInformation: CCIeNewsErrorInformation?) {}

                override fun downloadCompleted(issue: Issue) {}

                override fun openIssue(issue: Issue) {}
            })
    }

    override fun pauseDownloading(issueId: String) {
        IssueManager.getInstance().suspendDownloading(issueId)
    }

    override fun deleteIssue(issueId: String) {
        IssueManager.getInstance().delete(issueId)
    }

}
