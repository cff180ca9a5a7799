/*
 * Holds a row view and caches its R.id.text TextView for binding.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.text)
}
