/*
 * Shows each string in a list as one row of plan_details_item, with the text put into
 * plan_details_textView. It has no click handling and keeps no state beyond the list it was given.
 * SubscriptionItemsAdapter nests it inside each plan card to list that plan's features.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R

class SubscriptionDescriptionAdapter(
    var context: Context,
    private val descriptions: List<String>
) :
    RecyclerView.Adapter<SubscriptionDescriptionAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.plan_details_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: CustomViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        // The row at position N shows the Nth string, so the list order is the order on screen.
        val description = descriptions[position]
        holder.title.text = description
    }

    override fun getItemCount(): Int {
        return descriptions.size
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.plan_details_textView)
    }


}
