/*
 * Shows one card per Play Billing ProductDetails: the plan name, the price per billing period, a
 * monthly figure for yearly plans, and a nested list of feature lines. The feature lines come from
 * the matching Constants.NATIVE_PRODS entry. The subscribe button passes the product id, that
 * entry's term id and the details to the listener.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.ISubscribeClickListener
import com.pelbevan.thehindu.android.app.utils.Constants

class SubscriptionItemsAdapter(
    var context: Context,
    var list: List<ProductDetails>,
    var listener: ISubscribeClickListener?
) :
    RecyclerView.Adapter<SubscriptionItemsAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.subscription_native_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: CustomViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        val details = list[position]
        holder.title.text = details.name
        // Index 1 of pricingPhaseList is the second pricing phase of the first offer, and its
        // price and period drive all the text below.
        val price =
            details.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[1].formattedPrice
        val period =
            details.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[1].billingPeriod

        val product = Constants.NATIVE_PRODS.firstOrNull { it.productId == details.productId }
        // Billing periods are ISO 8601 durations: "P1M" shows as "month", "P1Y" as "year", and any
        // other period leaves the unit empty, so the text ends in "per ".
        val billPeriod = if(period=="P1M"){
            "month"
        }else if (period=="P1Y"){
            "year"
        }else{
            ""
        }
        holder.price.text = "$price per $billPeriod"

        if (period == "P1Y"){
            // This turns micros into currency units, spreads them over twelve months and rounds
            // up. For example, 1,199,000,000 micros gives 1199.0 / 12 = 99.92, shown as "Only
            // 100.0 / month".
            val yearly = details.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[1].priceAmountMicros / 1000000.0 / 12
            val monthly = Math.ceil(yearly)
            holder.breakUp.text = "Only $monthly / month"
            holder.breakUp.visibility = View.VISIBLE
        }else{
            // The breakup is cleared and hidden because a recycled holder may still carry text
            // from a yearly card.
            holder.breakUp.text = ""
            holder.breakUp.visibility = View.GONE
        }

        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        holder.recyclerView.hasFixedSize()
        // Each "|"-separated segment of the matched product's description becomes one row, so
        // "A|B" gives two rows.
        holder.recyclerView.adapter = SubscriptionDescriptionAdapter(context,product?.description.toString().split("|"))
        holder.subscribe.setOnClickListener {
            // The listener is called once for each NATIVE_PRODS entry with this product id, and a
            // null listener makes the click do nothing.
            for (product in Constants.NATIVE_PRODS) {
                if (product.productId == details.productId) {
                    listener?.onSubscribeClick(details.productId, product.termId, details)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.title)
        val price: AppCompatTextView = itemView.findViewById(R.id.price)
        val breakUp: AppCompatTextView = itemView.findViewById(R.id.breakup)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.planDetailsList)
        val subscribe: AppCompatButton = itemView.findViewById(R.id.subscribe)
    }


}
