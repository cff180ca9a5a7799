/*
 * Holds a row view with no bound data.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
