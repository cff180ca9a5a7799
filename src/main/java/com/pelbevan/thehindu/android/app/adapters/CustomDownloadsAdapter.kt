/*
 * Lists groups of downloaded issues, with each row showing a header above a nested grid. Each
 * element of list is a map whose first key is the header text and whose value is that group's
 * issue list. That list is handed to a fresh CustomDownloadItemsAdapter along with the shared
 * delete listener.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valtalia.administration.IssueItem
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDeleteIssueListener

class CustomDownloadsAdapter(
    var context: Context,
    var list: List<HashMap<String, List<IssueItem>>>,
    var listener: IDeleteIssueListener?
) :
    RecyclerView.Adapter<CustomDownloadsAdapter.CustomViewHolder>() {

    class CustomViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        val title: TextView = ItemView.findViewById(R.id.text_header_name)
        val recyclerView: RecyclerView = ItemView.findViewById(R.id.item_grid_recycler)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_downloads_item, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        val map = list[position]

        // Each map holds a single group; its key is the header
        holder.title.text = map.keys.elementAt(0)

        val recyclerView = holder.recyclerView

        // The column count comes from an integer resource, so it can vary with configuration. A
        // new layout manager and a new inner adapter are created on every bind.
        val layoutManager = GridLayoutManager(context, context.resources.getInteger(R.integer.column_count))

        recyclerView.layoutManager = layoutManager
        recyclerView.hasFixedSize()
        // Map lookup returns a nullable list, which matches the nullable list parameter of the
        // item adapter.
        recyclerView.adapter = CustomDownloadItemsAdapter(
            context, map[map.keys.elementAt(0)], listener
        )

    }

    override fun getItemCount(): Int {
        return list.size
    }

}
