/*
 * Renders setting labels as rows and turns a tap on a row into navigation. Binding shows each
 * item's setting text. The row's click handler first reports the tap to both analytics event
 * classes, then matches the exact label to pick a destination. A destination is one of three
 * things: an activity start, a page opened in WebViewActivity through a "URL" extra, or a call to
 * the subscription listener. A label that no branch matches is still reported but leads nowhere.
 * The adapter keeps a reference to list and does not observe it, so anyone who replaces the list
 * must notify the adapter.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import com.pelbevan.thehindu.android.app.activities.PodcastHistory
import com.pelbevan.thehindu.android.app.activities.SearchActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.ISubscriptionListener
import com.pelbevan.thehindu.android.app.models.AppSettingItem
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

/**
 * Every destination is started with context.startActivity and no new-task flag is added, so
 * context is expected to be an Activity.
 */
class AppSettingsAdapter(
    var context: Context,
    var list: List<AppSettingItem>,
    var listener: ISubscriptionListener?
) :
    RecyclerView.Adapter<AppSettingsAdapter.ViewHolder>() {

    class ViewHolder(ItemView: View) : RecyclerView.ViewHolder(ItemView) {

        /**
         * The label view is looked up once when the row is inflated, then reused on every rebind.
         */
        val textView: TextView = ItemView.findViewById(R.id.setting_name)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against parent supplies layout params, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_settings_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // position stays within 0 until list.size because getItemCount reports list.size.
        val appSettingItem = list[position]
        holder.textView.text = appSettingItem.setting
        // The lambda captures this bind's item, and a later rebind of the holder replaces the
        // listener.
        holder.itemView.setOnClickListener {

            // The UID and user state are read from preferences when the row is tapped, not when it
            // is bound, so they reflect the current login.
            EventClass.getInstance(context).setSettingsClick(
                SharedPreferencesUtil.getInstance(context).getUID(),
                SharedPreferencesUtil.getInstance(context).userState,
                appSettingItem.setting
            )

            StandardEventsClass.getInstance(context).setSettingsClick(appSettingItem.setting)

            // Matching is on exact display strings, including case and punctuation. For example, a
            // label "Rate Us" would not match "Rate us", so that tap would only be logged.
            when (appSettingItem.setting) {

                "Search" -> {
                    context.startActivity(Intent(context, SearchActivity::class.java))
                }
                "Contact Us" -> {
                    context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "URL",
                            "https://portal.publisher.example/appwebview/contact"
                        )
                    )
                }
                "Subscribe to e-Paper" -> {

                    // When listener is null, this branch does nothing beyond the logging above.
                    listener?.openAvailablePlans()

                }

                "Change Edition" -> {
                    // Only the edition chooser and the onboarding screen receive the FROMSETTINGS
                    // extra, both with the value true.
                    context.startActivity(
                        Intent(
                            context,
                            ChooseEditionActivity::class.java
                        ).putExtra("FROMSETTINGS", true)
                    )
                }

                "History" -> {
                    context.startActivity(Intent(context, PodcastHistory::class.java))
                }
                "Privacy Policy" -> {
                    context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "URL",
                            "https://www.publisher-group.example/privacy.html"
                        )
                    )
                }
                "Terms & Conditions" -> {
                    context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "URL",
                            "https://portal.publisher.example/appwebview/terms-and-condition"
                        )
                    )
                }
                "Help Screens" -> {
                    context.startActivity(
                        Intent(context, OnBoardingActivity::class.java).putExtra(
                            "FROMSETTINGS",
                            true
                        )
                    )
                }

                "Rate us" -> {
                    // Falls back to the web store page when no market app can handle the intent
                    try {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=${context.packageName}")
                            )
                        )
                    } catch (e: Exception) {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=${context.packageName}"
                                )
                            )
                        )
                    }
                }

                "FAQ" -> {
                    context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "URL",
                            "https://portal.publisher.example/appwebview/faq"
                        )
                    )
                }

                "Daily Quiz" ->{

                    // The two learning entries reuse WebViewActivity, and only the URL extra
                    // differs between them.
                    context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "URL",
                            "https://learning.portal.publisher.example/quizapp"
                        )
                    )

                }

                "Learning Corner" ->{

                    context.startActivity(
                        Intent(context, WebViewActivity::class.java).putExtra(
                            "URL",
                            "https://learning.portal.publisher.example/"
                        )
                    )

                }

            }

        }

    }

    override fun getItemCount(): Int {
        // The count comes straight from list, so it changes only when the adapter is notified.
        return list.size
    }


}
