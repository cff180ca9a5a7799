/*
 * Shows downloaded issues as rows of date, size and cover image, and turns a tap on a row into a
 * bottom sheet with open and delete actions. Opening checks login and the stored user state, then
 * looks the issue up by id in IssueManager and hands it to IssueViewManager for the reader.
 * Deleting asks for confirmation and then only calls the listener with the row position and issue
 * id. The adapter never edits its own list, so whoever owns the listener must update the list and
 * notify the adapter.
 */
package com.pelbevan.thehindu.android.app

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valtalia.administration.IssueItem
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.protocol.internal.IssueManager
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDeleteIssueListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.bottomsheet.BottomSheetDialog

class SubscriptionItemDescriptionAdapter(
    var context: Context,
    var list: List<IssueItem>?,
    var listener: IDeleteIssueListener?
) : RecyclerView.Adapter<SubscriptionItemDescriptionAdapter.CustomViewHolder>() {
    /**
     * Looks up the three row views once per inflated row, so binding only has to set their
     * content.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.item_title_listitem)
        val imageView: ImageView = itemView.findViewById(R.id.item_image_listitem)
        val delete: ImageView = itemView.findViewById(R.id.delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_download_issue_item, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val issueItem: IssueItem? = list?.get(position)
        // Puts the date and size on two lines, the size in brackets: date D and size S give "D"
        // over "(S)". If issueItem is null, both parts show the text null.
        holder.title.text = issueItem?.date + "\n" + "(${issueItem?.size})"
        // Glide loads the item's bitmap into the row image, tied to the adapter's context.
        Glide
            .with(context)
            .load(issueItem?.bitmap)
            .into(holder.imageView)

        // Builds a fresh bottom sheet and its listeners on every tap, capturing the position and
        // issueItem from this bind.
        holder.itemView.setOnClickListener {
            // Create a dialog for the options
            val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
            val modalSheetView =
                LayoutInflater.from(context.applicationContext).inflate(R.layout.bottom_sheet_layout, null)
            val delete: AppCompatTextView = modalSheetView.findViewById(R.id.delete)
            val open: AppCompatTextView = modalSheetView.findViewById(R.id.openReader)
            open.setOnClickListener {
                dialog.dismiss()
                // Checks login before subscription state, so a logged-out user gets the login
                // toast whatever their state is.
                if (CommonUtils.isUserLoggedIn(context)) {
                    // Only the exact state "ExpiredAccess" blocks the reader; any other state
                    // opens the issue.
                    if (SharedPreferencesUtil.getInstance(context).userState == "ExpiredAccess") {
                        Toast.makeText(context, "You haven't subscribed to e-Paper", Toast.LENGTH_LONG)
                            .show()
                    } else {
                        // The cast needs the adapter's context to be an Activity.
                        IssueViewManager.getInstance()
                            .showIssueInReaderView(
                                IssueManager.getInstance().get(issueItem?.issueId),
                                (context) as Activity,
                                "com.pelbevan.thehindubusinessline.android.action.VIEW"
                            )
                    }
                } else {
                    Toast.makeText(context, "Please login to continue", Toast.LENGTH_LONG)
                        .show()
                }
            }
            // The confirmation cannot be cancelled by tapping outside, and both of its buttons
            // also close the bottom sheet under it.
            delete.setOnClickListener {
                val alertBuilder = AlertDialog.Builder(context)
                val alertDialog =
                    alertBuilder.setTitle(context.resources?.getString(R.string.Alert))
                        .setCancelable(false)
                        .setMessage(context.resources?.getString(R.string.article_warning))
                        .setPositiveButton(context.resources?.getString(R.string.logout_Yes)) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // Passes the position captured at bind time, along with the issue id,
                            // for the listener to act on.
                            listener?.deleteIssue(position, issueItem?.issueId)
                            dialog.dismiss()  // Dismiss the bottom sheet as well
                        }
                        .setNegativeButton(context.resources?.getString(R.string.logout_No)) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            dialog.dismiss()  // Dismiss the bottom sheet as well
                        }.create()
                alertDialog.show()
                // The dialog's buttons can only be fetched after show(), so the all-caps styling
                // is set afterwards.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            }
            dialog.setContentView(modalSheetView)
            dialog.show()
        }
    }

    /**
     * The list must be set here, because the non-null assertion throws when it is null.
     */
    override fun getItemCount(): Int {
        return list?.size!!
    }
}
