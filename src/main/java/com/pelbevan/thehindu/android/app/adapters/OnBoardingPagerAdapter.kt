package com.pelbevan.thehindu.android.app.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelbevan.thehindu.android.app.fragments.OnBoardingPageFragment

/**
 * The onboarding helper's pages: totalTabs pages, the last one with the button that continues into
 * the app.
 */
class OnBoardingPagerAdapter(
    var context: Context,
    fm: FragmentManager,
    var totalTabs: Int
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return totalTabs
    }

    override fun getItem(position: Int): Fragment {
        return OnBoardingPageFragment.newInstance(position, position == totalTabs - 1)
    }
}
