/*
 * Binds one downloaded-issue row: selection and lock markers, date and size text, cover image and
 * click forwarding to the adapter listener. When the issue is still downloading, bind hands off to
 * bindDownloadProgress. That method records mIssueId, draws the current percentage and registers
 * the holder with Notifier for progress and completion events. Progress events run on the main
 * dispatcher and are dropped unless their id matches mIssueId. bind first unregisters and clears
 * mIssueId, so a recycled row never reacts to the issue it showed before. Completion, a 100
 * percent event or the adapter unregister the holder.
 */
package com.valtalia.administration

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valtalia.administration.databinding.IssueItemViewBinding
import com.valtalia.enews.api.CCIIssueDataState
import com.valtalia.enews.events.CCIeNewsErrorInformation
import com.valtalia.enews.events.notification.DownloadCompletedListener
import com.valtalia.enews.events.notification.DownloadFailedListener
import com.valtalia.enews.events.notification.DownloadProgressListener
import com.valtalia.enews.events.notification.Notifier
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.utility.AdministationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The holder registers itself with Notifier. It stays registered until removeAllDownloadListener
 * runs, which happens on completion, on the next bind or from the adapter.
 */
class DownloadedIssueVH(val binding: IssueItemViewBinding) : RecyclerView.ViewHolder(binding.root), DownloadProgressListener,
    DownloadFailedListener, DownloadCompletedListener {

    /**
     * A null value means the row is not tracking a download. Only bindDownloadProgress sets it,
     * and the callbacks ignore events for any other issue id.
     */
    var mIssueId: String? = null

    /**
     * SupervisorJob keeps one failed progress update from cancelling later ones. Both values are
     * created lazily, on the first progress callback.
     */
    private val helperJob by lazy { SupervisorJob() }
    /**
     * The Main dispatcher lets progress callbacks arriving on any thread touch views safely on the
     * UI thread.
     */
    private val helperScope by lazy { CoroutineScope(Dispatchers.Main + helperJob) }

    fun removeAllDownloadListener() {
        Notifier.removeDownloadProgressListener(this);
        Notifier.removeDownloadFailedListener(this);
        Notifier.removeDownloadCompletedListener(this);
    }


    @SuppressLint("SetTextI18n")
    fun bind(item: IssueItem, listener: IssueItemAdapterListener) {
        // A recycled row stops listening for the issue it showed before.
        removeAllDownloadListener()
        mIssueId = null
        // The lock marker is only evaluated for selected items. It is taken from the issue's data
        // state through AdministationUtils.
        if (item.isSelected) {
            binding.issueSelectionMarker.visibility = View.VISIBLE

            val issueDataState = AdministationUtils.getIssueDataStateByissueId(item.issueId)
            AdministationUtils.setLockMarker(issueDataState,binding.issueLockMarker)
        } else {
            binding.issueSelectionMarker.visibility = View.INVISIBLE
            binding.issueLockMarker.visibility = View.INVISIBLE
        }

          val pubDate = item.date
          val modifiedDate = convertDateString(pubDate)
            // Shows item.size exactly as stored, after the date reformatted by convertDateString.
            binding.txtIssueInfo.text = "$modifiedDate (${item.size})"



        // Hide the auto-delete badge when auto delete is enabled
        if (CCISettingsManager.getCCIEmbedKitSettings().isIssueAutoDeleteEnabled) {
            binding.issueAutoDeleteMarker.visibility = View.GONE
        }

        // Fetch state once
        val issueDataState: CCIIssueDataState? = IssueManager.getInstance().getIssueDataState(item.issueId)
        // Handle download progress visibility
        if (issueDataState?.downloadState == IssueDownloadState.DOWNLOADING) {
            bindDownloadProgress(item.issueId)
        } else {
            binding.issueDownloadProgress.visibility = View.INVISIBLE
        }

        binding.issueAutoDeleteMarker.visibility = View.GONE

        // Set cover image
        binding.issueImage.setImageBitmap(item.bitmap)



        // Handle item click
        binding.root.setOnClickListener {
            listener.onDownloadedItemClicked(
                item,
                adapterPosition,
                binding.issueSelectionMarker,
                if (binding.root.getTag(binding.issueAutoDeleteMarker.id) == "LOCK_VIEW") {
                    binding.issueAutoDeleteMarker
                } else null,
                binding.issueLockMarker
            )
        }
    }
    /**
     * Acts only when the id is non-null and IssueManager knows the issue. mIssueId is set before
     * the first issueDownloadProgress call so that call passes its filter and shows the current
     * percent at once, rather than waiting for the next event.
     */
    private fun bindDownloadProgress(issueId: String?) {
        // Initialize listeners only if valid issue
        if (issueId != null && IssueManager.getInstance().get(issueId) != null) {
            mIssueId = issueId
            binding.issueDownloadProgress.visibility = View.VISIBLE
            issueDownloadProgress(issueId, IssueManager.getInstance().getIssueDataState(issueId).percentDownloaded)

            // Register listeners
            Notifier.addDownloadProgressListener(this)
            Notifier.addDownloadFailedListener(this)
            Notifier.addDownloadCompletedListener(this)
        }
    }


    override fun downloadCompleted(pIssueId: String) {
        if (mIssueId == pIssueId) {
            // Only acts if the bar is visible. Setting progress to 100 and hiding the bar are both
            // posted, so they run on the UI thread in that order.
            if (binding.issueDownloadProgress.visibility == View.VISIBLE) {
                binding.issueDownloadProgress.post(Runnable { binding.issueDownloadProgress.progress = 100 })
                removeAllDownloadListener()
                binding.issueDownloadProgress.post(Runnable { binding.issueDownloadProgress.visibility = View.GONE })
            }
        }
    }


    override fun issueDownloadProgress(pIssueId: String, pDownloadedPercent: Double) {
        helperScope.launch {
            // The check runs inside the coroutine, so it sees mIssueId as it stands when the
            // update executes, after any rebind in between.
            if ((mIssueId == null) || (pIssueId != mIssueId)) {
                return@launch // if mIssueId (1st)is not set or pIssueId (2nd) is does not match...stop it
            }

            binding.issueDownloadProgress.progress = pDownloadedPercent.toInt()

            if (mIssueId != null && IssueManager.getInstance().get(mIssueId) != null) {
                val pubDate = IssueManager.getInstance().get(mIssueId).publicationDate
                // Downloaded bytes are divided by 1048576 and shown to two decimals, so 5242880
                // bytes becomes 5.00. The default locale may use a comma as the decimal separator.
                val size = String.format("%.2f",IssueManager.getInstance().get(pIssueId).dataState.downloadedBytes.toDouble() / (1024 * 1024))
                val sizeText = "$pubDate ($size MB)"
                binding.txtIssueInfo.post(Runnable { binding.txtIssueInfo.text = sizeText })
                // At 100 percent the row stops listening, hides the bar and announces the info
                // text followed by the download-completed string.
                if (pDownloadedPercent.toInt() == 100) {
                    binding.issueDownloadProgress.progress = 100
                    removeAllDownloadListener()
                    binding.issueDownloadProgress.visibility = View.GONE
                    binding.txtIssueInfo.announceForAccessibility(binding.txtIssueInfo.text.toString() +
                        binding.root.context.getString(R.string.download_completed))
                }
            }
        }
    }

    override fun downloadFailed(issueId: String, errorInformation: CCIeNewsErrorInformation) {

    }

}
