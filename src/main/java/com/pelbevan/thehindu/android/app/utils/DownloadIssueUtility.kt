/*
 * Downloads an issue in the background and opens it in the reader view, covering the wait with a
 * blocking progress dialog. downloadAndOpenIssue sends a cookie built from the stored token, shows
 * the dialog, and starts the download of the issue's cciobjects.json. The callback dismisses the
 * dialog on failure, or just before it opens the issue on the UI thread. The passed context is
 * cast to Activity throughout, so it must be one. A single shared instance is obtained through
 * getInstance.
 */
package com.pelbevan.thehindu.android.app.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.util.Log

import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueDownloadCallback
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.lib.enews.R

class DownloadIssueUtility {

    companion object {
        @Volatile
        private var sharedInstance: DownloadIssueUtility? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the recheck inside synchronized stops two threads from creating separate instances.
         */
        fun getInstance(): DownloadIssueUtility {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: DownloadIssueUtility().also { sharedInstance = it }
            }
        }
    }

    /**
     * Builds a non-cancelable indeterminate dialog. If the activity is already destroyed, the
     * dialog is returned unshown, so callers still get an object to pass to dismissProgressDialog.
     */
    private fun showDownloadProgressDialog(context: Context): ProgressDialog {
        val mProgressDialog = ProgressDialog(context)
        mProgressDialog.setTitle("Loading")
        mProgressDialog.setMessage(
            context.getString(
                R.string.downloading_message
            )
        )
        mProgressDialog.setCanceledOnTouchOutside(false)
        mProgressDialog.setCancelable(false)
        mProgressDialog.isIndeterminate = true
        val activity = context as Activity
        if (activity.isDestroyed) {
            return mProgressDialog
        }
        if (!mProgressDialog.isShowing) {
            mProgressDialog.show()
        }
        return mProgressDialog
    }

    /**
     * Dismisses only a dialog that is showing and whose activity is not destroyed; a null dialog
     * is ignored.
     */
    fun dismissProgressDialog(pDialog: ProgressDialog?, context: Context) {
        if (pDialog != null && pDialog.isShowing) {
            val activity = context as Activity
            if (activity.isDestroyed) {
                return
            }
            pDialog.dismiss()
        }
    }

    fun downloadAndOpenIssue(context: Context, url: String?) {
        val sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context)

        val customHeaders: MutableMap<String, String?> =
            HashMap()
        // A token abc gives the header value "__utp=abc;".
        customHeaders["Cookie"] = "__utp=${sharedPreferencesUtil.getPianoToken()};"
        val mProgressDialog = showDownloadProgressDialog(context)

        // url is used as a prefix, so .../issue/ gives .../issue/OPS/cciobjects.json.
        IssueManager.getInstance().startBackgroundDownload(
            "${url}OPS/cciobjects.json",
            0,
            customHeaders,
            object : IssueDownloadCallback {
                override fun downloadStarted(issueId: String) {
                }

                override fun downloadFailed(
                    issueId: String?,
                    errorInformation: CCIeNewsErrorInformation?
                ) {
                    // errorInformation must be non-null, since it is dereferenced with !!.
                    dismissProgressDialog(mProgressDialog, context)
                    Log.e(
                        "TAG",
                        " Download failed, Description : " + errorInformation!!.errorDescription +
                                " . Reason : " + errorInformation.errorReason +
                                " . Recovery suggestion : " + errorInformation.recoverySuggestion
                    )
                }

                // Only logs; the dialog stays up until openIssue runs.
                override fun downloadCompleted(issue: Issue) {
                    Log.d(
                        "TAG",
                        "After downloadCompleted Is openable : " + IssueManager.getInstance()
                            .isIssueOpenAble(
                                issue.id
                            )
                    )
                }

                override fun openIssue(issue: Issue) {
                    (context as Activity).runOnUiThread {
                        val activity = context as Activity
                        // A finishing or destroyed activity skips both dismissal and opening,
                        // leaving the dialog untouched.
                        if (activity.isFinishing || activity.isDestroyed) {
                            return@runOnUiThread
                        }
                        dismissProgressDialog(mProgressDialog, context)

                        val issueViewManager = IssueViewManager.getInstance()
                        issueViewManager.showIssueInReaderView(
                            issue,
                            activity,
                            activity.packageName + ".action.VIEW"
                        )
                    }
                }
            }
        )

    }

    fun clearCallBacks() {
        val issueDataManager = IssueManager.getInstance()
        issueDataManager.clearCallbacks()
    }

}
