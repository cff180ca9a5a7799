/*
 * Gives a ViewPager one centre-cropped, full-size picture for each drawable id. It creates each
 * page's ImageView when the pager asks for it and removes that view when the pager lets it go.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

/**
 * One full-screen picture per page, from drawable ids, for the onboarding pager.
 */
class ViewPagerAdapter(var context: Context, var imageList: List<Int>) : PagerAdapter() {

    override fun getCount(): Int {
        return imageList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the ImageView itself as the page key, so the match is by
        // identity.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(imageList[position])
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is the view that instantiateItem added, so removing it frees the page.
        container.removeView(`object` as View)
    }
}
