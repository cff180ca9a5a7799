package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener
import com.pelbevan.thehindu.android.app.models.IssuesModel
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import org.json.JSONObject
import java.util.Locale

/**
 * editions maps upper-case edition codes to display names.
 */
class SupplementsAdapter(
    var context: Context,
    var list: List<IssuesModel>,
    var listener: IDownloadIssueOpenListener,
    var editions: JSONObject,
) :
    RecyclerView.Adapter<SupplementsAdapter.ViewHolder>() {


    // Override the onCreateViewHolder method to inflate the layout for each item in the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.supplements_item, parent, false)
        return ViewHolder(view)
    }

    // Override the getItemCount method to return the number of items in the supplements list
    override fun getItemCount(): Int {
        return list.size
    }

    // Override the onBindViewHolder method to bind the data to the views in each item of the RecyclerView
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val supplement = list[position]

        // Set the title of the supplement to the TextView
        if (supplement.id == SharedPreferencesUtil.getInstance(context).selectedEdition) {
            holder.textView.text = "Main Edition"
        } else {
            // The last "-" part of the id holds edition codes joined by "_"
            val idsplit = supplement.id.split("-")
            try {
                // For example, an id ending "-ab_cd" gives codes "AB" and "CD", and their names
                // are joined with " - ". Codes after the second are ignored.
                val dec = idsplit[idsplit.size-1].uppercase(Locale.ROOT).split("_")
                if(dec.size > 1) {
                     holder.textView.text = editions.getString(dec[0])+" - "+editions.getString(dec[1])

                } else {
                    holder.textView.text =  editions.getString(dec[0])
                }
            } catch (e: Exception) {
                // getString throws when a code has no entry in editions, so any unknown code falls
                // back to this label.
                holder.textView.text = "Supplement"
            }

        }
        // Load the cover image with Glide
        Glide.with(context).load(supplement.coverImageThumbnailUri).into(holder.coverImage)
        holder.itemView.setOnClickListener {
            // The whole row is tappable, and the tap passes the supplement's url with no login or
            // access check.
            listener.downloadAndOpenIssue(supplement.url)
        }
    }

    // Define the ViewHolder class to hold the views for each item in the RecyclerView
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.item_title)
        val coverImage: ImageView = itemView.findViewById(R.id.item_image)
    }
}
