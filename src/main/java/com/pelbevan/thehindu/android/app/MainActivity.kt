/*
 * Runs a download screen for e-paper issues. On creation it stores a token from the launching
 * intent as a cookie, picks the first issue known to IssueManager and puts a DownloadFragment in
 * the container. Button handlers open that issue in the reader, delete it, or move to
 * NativePortalActivity. Between onResume and onPause the activity is registered with
 * IssueNotificationManager for page, article, request, start, completion and failure events, so
 * callbacks reach it only while it is in the foreground. The issueId field is the state shared by
 * the open, delete and dialog-cancel paths.
 */
package com.pelbevan.thehindu.android.app

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast
import com.valtalia.administration.DownloadFragment
import com.valtalia.enews.api.CCIIssueDataState
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.notification.ArticleDownloadedListener
import com.valtalia.enews.events.notification.DownloadCompletedListener
import com.valtalia.enews.events.notification.DownloadFailedListener
import com.valtalia.enews.events.notification.DownloadRequestedListener
import com.valtalia.enews.events.notification.DownloadStartedListener
import com.valtalia.enews.events.notification.IssueNotificationManager
import com.valtalia.enews.events.notification.PageDownloadedListener
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enewsportal.view.portal.NativePortalActivity
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.BaseActivity

 class MainActivity : BaseActivity(), PageDownloadedListener, ArticleDownloadedListener, DownloadRequestedListener, DownloadStartedListener,
    DownloadCompletedListener, DownloadFailedListener, DialogInterface.OnClickListener {
    /**
     * Issue the buttons act on; empty means none is selected, which onClick checks before
     * deleting. It is set from the first data state in onCreate and openDownloadedIssue, and
     * cleared by revalidate.
     */
    var issueId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing saved state is replaced by an empty Bundle, so the superclass always receives
        // a non-null bundle, even on a fresh start.
        super.onCreate(savedInstanceState ?: Bundle())
        val token = intent.getStringExtra("token") // token to load epaper
        val cookieManager = CookieManager.getInstance()
        // The token extra becomes the __utp cookie for the e-paper host; a missing extra is
        // written into the cookie as the text null.
        cookieManager.setCookie("https://epaper.publisher.example", "__utp=$token;");

        // The layout must be set before updateButtons, which looks up its views with findViewById.
        this.setContentView(R.layout.activity_main)
        this.updateButtons()
        // Only the first data state is used, so with several issues the rest are never selected;
        // with none, issueId stays empty.
        if (IssueManager.getInstance().getIssueDataStates().size != 0) {
            // The !! throws NullPointerException if the first entry of the list is null.
            var dataStateObj: CCIIssueDataState = IssueManager.getInstance().getIssueDataStates()[0]!!
            this.issueId = dataStateObj.getIssueIdentifier()
            Log.d(
                TAG, " Issued : " + this.issueId + " is openable : "
                        + IssueManager.getInstance().isIssueOpenAble(this.issueId)
            )
        } //end of if
        val supportManager = supportFragmentManager
        // replace swaps out whatever fragment is already in the container, so a recreated activity
        // does not stack a second DownloadFragment.
        supportManager.beginTransaction()
            .replace(R.id.fragment_container, DownloadFragment()).commit();
    }

    /**
     * This method loads the issue in reader view using Intent filter of the
     * Reader app. com.valtalia.enews.test.action.VIEW is the value of the
     * intent
     */
    fun openDownloadedIssue(v: View?) {
        // The selection is taken again from the first data state, overwriting issueId; if
        // IssueManager returns no Issue for that id, nothing is shown.
        if (IssueManager.getInstance().getIssueDataStates().size != 0) {
            var dataStateObj: CCIIssueDataState = IssueManager.getInstance().getIssueDataStates()[0]!!
            this.issueId = dataStateObj.getIssueIdentifier()
            val issue: Issue? = IssueManager.getInstance().get(this.issueId)
            if (null != issue) {
                // runOnUiThread runs the block at once when already on the main thread and posts
                // it otherwise, so this handler also works when called from a download callback.
                this.runOnUiThread({
                    IssueViewManager.getInstance().showIssueInReaderView(
                        issue, this,
                        "com.valtalia.enews.test.action.VIEW"
                    )
                    this.updateButtons()
                })
            } //end of if
        } //end of if
    } //end of method

    /**
     * This method displays a
     * [ProgressDialog] with corresponding message
     */
    private fun showDownloadProgressDialog(): ProgressDialog {
        // Displays the downloading dialog
        val progressDialog = ProgressDialog(this)
        // The title comes from a string resource id and the message from a resolved string; both
        // belong to the e-news library's resources.
        progressDialog.setTitle(com.valtalia.lib.enews.R.string.downloading_initial_title)
        progressDialog.setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message))
        progressDialog.setCanceledOnTouchOutside(false)
        // With cancel-on-touch and back both turned off, the negative button is the only way the
        // dialog can lead to onClick.
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true
        // The negative button is wired to this activity's onClick, which deletes the selected
        // issue.
        progressDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            this.getResources().getString(com.valtalia.lib.enews.R.string.downloading_cancel),
            this
        )
        progressDialog.show()
        // getButton returns the button only after show has built the dialog's views, so it is
        // disabled after show and not before.
        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setEnabled(false)
        return progressDialog
    }

    override fun onResume() {
        super.onResume()
        // Buttons are refreshed before the listeners are registered, so the screen is consistent
        // before any event callback arrives.
        this.updateButtons()
        IssueNotificationManager.registerPageDownloadListener(this)
        IssueNotificationManager.registerArticleDownloadListener(this)
        IssueNotificationManager.registerIssueDownloadloadRequestedListener(this)
        IssueNotificationManager.registerDownloadStartedListener(this)
        IssueNotificationManager.registerDownloadCompletedListener(this)
        IssueNotificationManager.registerDownloadFailedListener(this)

    } //end of method

    override fun onPause() {
        super.onPause()
        // Each registration made in onResume is removed here, which stops callbacks into a paused
        // activity.
        IssueNotificationManager.unRegisterPageDownloadListener(this)
        IssueNotificationManager.unRegisterArticleDownloadListener(this)
        IssueNotificationManager.unRegisterIssueDownloadloadRequestedListener(this)
        IssueNotificationManager.unRegisterDownloadStartedListener(this)
        IssueNotificationManager.unRegisterDownloadCompletedListener(this)
        IssueNotificationManager.unRegisterDownloadFailedListener(this)
    } //end of method

    /**
     * Starts NativePortalActivity on top of this screen; no issue data is touched here.
     */
    fun deleteAll(v: View?) {
        val navigateToLogin = Intent(this, NativePortalActivity::class.java)
        startActivity(navigateToLogin)
    } //end of method

    fun delete(v: View?) {
        // After deleting, revalidate clears issueId so later open or cancel actions do not reuse
        // the deleted id.
        IssueManager.getInstance().delete(this.issueId)
        this.revalidate()
    } //end of method

    private fun revalidate() {
        this.issueId = ""
        this.updateButtons()
    } //end of method

    /**
     * Every call enables all four buttons, whatever the number of data states.
     */
    private fun updateButtons() {
        IssueManager.getInstance().getIssueDataStates().size
        val openIssue: View = findViewById(R.id.openIssue)
        val download: View = findViewById(R.id.download)
        val delete: View = findViewById(R.id.delete)
        val deleteAll: View = findViewById(R.id.deleteAll)

            openIssue.setEnabled(true)
            download.setEnabled(true)
            delete.setEnabled(true)
            deleteAll.setEnabled(true)
    } //end of method

    override fun articleDownloaded(issueId: String, position: Int) {
        Log.d(TAG, "Article :$position downloaded for issue : $issueId")
    }

    override fun pageDownloaded(issueId: String?, position: Int) {
        Log.d(
            TAG, "Page :$position downloaded for issue : "
                    + IssueManager.getInstance().get(issueId).getDataState()
                .getCCIObjectsJsonUrl()
        )
    }

    override fun downloadRequested(requestedObjectJsonURL: String) {
        Log.d(
            TAG, "Issue download is requested for  :"
                    + requestedObjectJsonURL
        )
    }

    override fun downloadFailed(
        issueId: String?,
        errorInformation: CCIeNewsErrorInformation?
    ) {
        Log.e(
            TAG, " Download failed for issue : " + issueId
                    + " Description : " + errorInformation?.getErrorDescription()
                    + " Reason : " + errorInformation?.getErrorReason()
                    + " Recovery suggestion : " + errorInformation?.getRecoverySuggestion()
        );
        // Notifier calls from the download thread; a toast needs the main thread.
        runOnUiThread { Toast.makeText(
            this, " Download failed \n Description : "
                    + errorInformation?.getErrorDescription() + "\n . Reason : "
                    + errorInformation?.getErrorReason() + "\n . Recovery suggestion : "
                    + errorInformation?.getRecoverySuggestion(), Toast.LENGTH_LONG
        ).show() }
    }

	override fun onClick(dialog: DialogInterface?, which: Int) {
		// Make sure that the issue cannot be used in the future if the user
		// cancel the download
		if (DialogInterface.BUTTON_NEGATIVE == which) {
			// No issue is selected, so there is nothing to delete.
			if (null == this.issueId || this.issueId.trim { it <= ' ' }.isEmpty()) {
				return
			}
			IssueManager.getInstance().delete(this.issueId)

		} //end of if
	} //end of method

    override fun downloadCompleted(issueId: String) {
        Log.d("downloadCompleted", issueId)
    }

    override fun downloadStarted(issueId: String) {
        Log.d("downloadStarted", issueId)

    }

    companion object {
        /**
         * The fully qualified class name serves as the log tag.
         */
        private val TAG = MainActivity::class.java.getName()
    }
}
