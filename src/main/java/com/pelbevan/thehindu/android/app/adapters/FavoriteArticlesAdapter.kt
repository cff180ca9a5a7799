/*
 * Lists saved favourite articles, each row showing headline, first content entry, issue name and
 * publication, with a delete action and a tap that opens the article. The list is shared with the
 * caller: addItems appends and refreshes, while clearItems only empties it. Delete goes through a
 * confirmation dialog and hands the article to listener. Opening builds a URL from the publication
 * id, issue id and file name and starts WebViewActivity with it under the "URL" extra.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.listeners.IDeleteArticleFavListener
import com.pelbevan.thehindu.android.app.models.articles.ArticleDetailModel

class FavoriteArticlesAdapter(
    var context: Context,
    val list: MutableList<ArticleDetailModel>,
    private val listener: IDeleteArticleFavListener
) : RecyclerView.Adapter<FavoriteArticlesAdapter.ViewHolder>() {

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.title)
        val description: AppCompatTextView = itemView.findViewById(R.id.description)
        val date: AppCompatTextView = itemView.findViewById(R.id.date)
        val edition: AppCompatTextView = itemView.findViewById(R.id.edition)
        val delete: AppCompatTextView = itemView.findViewById(R.id.delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fav_articles_item, parent, false)
        )
    }

    /**
     * Appends rather than replaces, so a full reload needs clearItems before it;
     * notifyDataSetChanged then rebinds every row.
     */
    fun addItems(newList: MutableList<ArticleDetailModel>) {
        list.addAll(newList)
        notifyDataSetChanged()
    }

    /**
     * Only empties list without notifying, so the rows on screen change at the next notify, such
     * as the one in a following addItems.
     */
    fun clearItems() {
        list.clear()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only the first entry of articleheadline and CONTENT is shown; an empty list or any
        // exception while reading leaves the text blank instead of failing the bind.
        try {
            if (list[position].articleheadline.isNotEmpty())
                holder.title.text = list[position].articleheadline[0]
            else holder.title.text = ""

        } catch (e: Exception) {
            holder.title.text = ""
        }

        try {
            if (list[position].CONTENT.isNotEmpty())
                holder.description.text = list[position].CONTENT[0]
            else
                holder.description.text = ""

        } catch (e: Exception) {
            holder.description.text = ""
        }


        holder.date.text = list[position].issueName
        // Show the part of the publication name after the first dash
        holder.edition.text = list[position].publicationName!!.split("-")[1]

        // The article is passed to listener only after the positive button; the adapter never
        // removes it from list itself, and the negative button just dismisses.
        holder.delete.setOnClickListener {
            context?.let { it1 ->
                val alertDialog = AlertDialog.Builder(context)
                    .setTitle(context?.resources?.getString(R.string.Alert)).setCancelable(false)
                    .setMessage(context?.resources?.getString(R.string.article_warning))
                    .setPositiveButton(context?.resources?.getString(R.string.logout_Yes)) { dialog, which ->
                        dialog.dismiss()
                        listener.deleteFavorite(list[position])

                    }.setNegativeButton(context?.resources?.getString(R.string.logout_No)) { dialog, which ->
                        dialog.dismiss()
                    }.create()
                alertDialog.show()
                // The dialog's buttons can be fetched only once it is shown, so all-caps is turned
                // off after show().
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
            }
        }

        holder.itemView.setOnClickListener {
            // The EDITIONID placeholder is replaced by publicationId, then issueId, "/OPS/" and
            // articlefilename are appended; publicationId 5, issueId "abc" and file "a.xhtml" end
            // the path in "th/5/issues/abc/OPS/a.xhtml".
            val urls = "https://epaper.news.example/ccidist-ws/th/EDITIONID/issues/".replace(
                "EDITIONID",
                list[position].publicationId.toString()
            ) + list[position].issueId + "/OPS/" + list[position].articlefilename
            context.startActivity(
                Intent(
                    context,
                    WebViewActivity::class.java
                ).putExtra("URL", urls)
            )
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
