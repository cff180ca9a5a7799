package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener
import com.pelbevan.thehindu.android.app.models.IssuesModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

/**
 * Lists older issues. Tapping a cover reaches the listener's issue path only for a logged-in user
 * with access. Everyone else goes to userNotLoggedIn.
 */
class PreviousEditionsAdapter(
    var context: Context,
    var list: List<IssuesModel>,
    var listener: IDownloadIssueOpenListener
) :
    RecyclerView.Adapter<PreviousEditionsAdapter.ViewHolder>() {

    // Override the onCreateViewHolder method to inflate the layout for each item in the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.previous_editions_item, parent, false)
        return ViewHolder(view)
    }

    // Override the getItemCount method to return the number of items in the editions list
    override fun getItemCount(): Int {
        return list.size
    }

    // Override the onBindViewHolder method to bind the data to the views in each item of the RecyclerView
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val issue = list[position]

        // Set the title of the edition to the TextView
        holder.textView.text = issue.title

        // Load the cover image with Glide
        Glide.with(context).load(issue.coverImageSmallUri).into(holder.coverImage)
        holder.coverImage.setOnClickListener {
            // Check if user is logged in and has access
            if (CommonUtils.isUserLoggedIn(context) && SharedPreferencesUtil.getInstance(context).access) {
                // Access type "FT" does not open older issues. These users get a dialog instead of
                // the supplements lookup.
                if(SharedPreferencesUtil.getInstance(context).accessType=="FT"){
                    // Free-trial users are told that older issues need a subscription
                    val alert = AlertDialog.Builder(context)
                        .setTitle(context.resources?.getString(R.string.Alert))
                        .setCancelable(false)
                        .setMessage(context.resources?.getString(R.string.Subs_Alert_older_issue))
                        .setPositiveButton(context.resources?.getString(R.string.Ok)) { dialog, which ->
                            dialog.dismiss()
                            // OK sends the user down the same path as a logged-out user. Close
                            // only dismisses the dialog.
                            listener.userNotLoggedIn()
                        }
                      .setNegativeButton("Close") { dialog, _ ->
                          dialog.dismiss()
                      }
                        .create()
                    // AlertDialog buttons can only be fetched after show(), so the isAllCaps
                    // changes below must come after this call.
                    alert.show()
                    // Keep both button labels in their original case
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
                }else{
                    // Passes the issue's published date so the listener can look up what was
                    // issued that day.
                    listener.checkIfHasSupplements(issue.publishedDate)
                }
            } else {
                // Let the listener ask the user to subscribe or login
                listener.userNotLoggedIn()
            }
        }

    }

    // Define the ViewHolder class to hold the views for each item in the RecyclerView
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.item_title_listitem)
        val coverImage: ImageView = itemView.findViewById(R.id.item_image_listitem)
    }
}
