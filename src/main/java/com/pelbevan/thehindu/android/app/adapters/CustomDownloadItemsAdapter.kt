/*
 * Shows downloaded issues as cells with a thumbnail, date and size, and offers open or delete
 * through a bottom sheet on tap. Opening requires a logged-in user whose stored state is not
 * "ExpiredAccess". It then asks IssueViewManager to show the issue that IssueManager returns for
 * the item's id. Deleting asks for confirmation and hands the position and issue id to
 * IDeleteIssueListener, which does the removal. The adapter never changes list itself.
 */
package com.pelbevan.thehindu.android.app.adapters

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

/**
 * list may be null when constructed, but it must be non-null by the time the count is requested,
 * because getItemCount uses !!.
 */
class CustomDownloadItemsAdapter(
    var context: Context,
    var list: List<IssueItem>?,
    var listener: IDeleteIssueListener?
) :
    RecyclerView.Adapter<CustomDownloadItemsAdapter.CustomViewHolder>() {

    class CustomViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        val title: TextView = ItemView.findViewById(R.id.item_title_listitem)
        val imageView: ImageView = ItemView.findViewById(R.id.item_image_listitem)
        /**
         * This delete view belongs to the row layout and is not wired here. The delete action used
         * is the view of the same id inside the bottom sheet.
         */
        val delete: ImageView = ItemView.findViewById(R.id.delete)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_download_issue_item, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        val item = list?.get(position)

        // With date D and size S the text is two lines, "D" and "(S)". A null item renders
        // "null\n(null)" because of the safe calls.
        holder.title.text = "${item?.date}\n(${item?.size})"

        // Glide loads the item's bitmap with a request tied to context.
        Glide.with(context).load(item?.bitmap).into(holder.imageView)

        holder.itemView.setOnClickListener {

            // A new sheet and view are built on every tap, so no dialog state carries over between
            // taps.
            val dialog = BottomSheetDialog(
                context,
                R.style.BottomSheetDialogTheme
            )

            // Inflating with a null root drops layout params, and the sheet sizes the view when
            // setContentView runs.
            val view = LayoutInflater.from(context.applicationContext).inflate(
                R.layout.bottom_sheet_layout, null
            )
            val openReader = view.findViewById<AppCompatTextView>(
                R.id.openReader
            )

            val delete = view.findViewById<AppCompatTextView>(
                R.id.delete
            )

            openReader.setOnClickListener {

                // The sheet is dismissed first, so it closes whichever branch follows.
                dialog.dismiss()
                if (CommonUtils.isUserLoggedIn(context)) {

                    // Only the exact string "ExpiredAccess" blocks the reader, and any other
                    // state, including null, goes through.
                    if (SharedPreferencesUtil.getInstance(context).userState == "ExpiredAccess") {
                        Toast.makeText(context, "You haven't subscribed to e-Paper", Toast.LENGTH_LONG)
                            .show()
                    } else {
                        // context is cast to Activity, so this adapter must be created with an
                        // Activity context or the cast throws when the user taps.
                        IssueViewManager.getInstance().showIssueInReaderView(
                            IssueManager.getInstance().get(item?.issueId),
                            context as Activity,
                            "com.pelbevan.thehindubusinessline.android.action.VIEW"
                        )
                    }

                } else {
                    Toast.makeText(context, "Please login to continue", Toast.LENGTH_LONG).show()
                }

            }

            delete.setOnClickListener {

                // The alert cannot be cancelled, so the user must choose. Both buttons also
                // dismiss the bottom sheet.
                val builder = AlertDialog.Builder(context)
                builder.setTitle(context.resources.getString(R.string.Alert)).setCancelable(false)
                    .setMessage(context.resources.getString(R.string.article_warning))
                    .setPositiveButton(context.resources.getString(R.string.logout_Yes)
                    ) { dialog1, _ ->

                        dialog1.dismiss()

                        // The listener receives the position captured at bind time and must update
                        // the data and notify the adapter itself.
                        listener?.deleteIssue(position, item?.issueId)

                        dialog.dismiss()

                    }
                    .setNegativeButton(context.resources.getString(R.string.logout_No)
                    ) { dialog2, _ ->

                        dialog2.dismiss()

                        dialog.dismiss()
                    }.create()
                    .apply {
                        // getButton returns the buttons only after show, so the caps changes come
                        // after it.
                        show()
                        getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
                        getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
                    }

            }

            dialog.setContentView(view)
            dialog.show()

        }

    }

    override fun getItemCount(): Int {
        // The count is read from list, which must be non-null here.
        return list!!.size
    }

}
