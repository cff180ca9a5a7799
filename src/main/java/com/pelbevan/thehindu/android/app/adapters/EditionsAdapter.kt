/*
 * Shows the editions as rows, each with a name and a select button whose look depends on whether
 * that edition's id is the one stored as selected in SharedPreferencesUtil. RecyclerView inflates
 * rows through onCreateViewHolder and fills them in onBindViewHolder from list at the given
 * position, with getItemCount bounding positions by list.size. Tapping a row's button asks every
 * row to be redrawn and passes that edition's id to listener.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.utils.IEditionNavListener
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

import java.util.HashMap

import unnamed.EditionsModel

class EditionsAdapter(
    var context: Context, var list: List<EditionsModel>,
    var listener: IEditionNavListener,
    var correctedNames: HashMap<String, String>
) :
    RecyclerView.Adapter<EditionsAdapter.ViewHolder>() {

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val textView: TextView = itemView.findViewById(R.id.editionName)
        val editionButton: ImageButton = itemView.findViewById(R.id.edition_select_btn)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.edition_item_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model = list[position]

        // A name in correctedNames, keyed by edition id, takes precedence over the title; only ids
        // without an entry fall back to splitting the title, where "A-B-C" shows just "B", the
        // piece between the first and second dash.
        if (correctedNames.containsKey(model.id)) {
            holder.textView.text = correctedNames[model.id]
        } else {
            // Show the part of the title after the first dash
            holder.textView.text = model.title.split("-")[1]
        }
        var typeface = ResourcesCompat.getFont(context, R.font.merriweather)
        holder.textView.setTypeface(typeface)

        // The selected state is read from shared preferences on every bind, so the adapter keeps
        // no selection of its own and a row reflects whatever id is stored at the time it is
        // bound.
        if (SharedPreferencesUtil.getInstance(context).selectedEdition == model.id) {
            holder.editionButton.background =
                context.resources.getDrawable(R.drawable.drop_shadow_blue)
            holder.editionButton.setImageResource(R.drawable.ic_action_tick)
            holder.editionButton!!.setColorFilter(context.resources.getColor(com.valtalia.bookmark.R.color.white))
            holder.editionButton!!.setPadding(15, 15, 15, 15)
        } else {
            holder.editionButton.background =
                context.resources.getDrawable(R.drawable.drop_shadow)
            holder.editionButton.setImageResource(com.valtalia.lib.enews.R.drawable.ic_plus)
            holder.editionButton!!.setColorFilter(context.resources.getColor(com.valtalia.lib.enews.R.color.black))
        }

        // The refresh is requested before the listener call, and the rows are rebound at the next
        // layout, reading the selection again from preferences.
        holder.editionButton.setOnClickListener {
            this@EditionsAdapter.notifyDataSetChanged()
            listener.onItemSelected(model.id)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
