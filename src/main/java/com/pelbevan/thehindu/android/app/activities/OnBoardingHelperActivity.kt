/*
 * Hosts a tabbed, pager-based onboarding and leaves it when handleClick is called through
 * IContinueToAppListener. It extends BaseActivity, so setContentView also applies the system bar
 * insets.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.OnBoardingPagerAdapter
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.listeners.IContinueToAppListener
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.tabs.TabLayout

class OnBoardingHelperActivity : BaseActivity(), IContinueToAppListener {

    lateinit var viewPager: ViewPager
    lateinit var tabs: TabLayout
    lateinit var adapter: OnBoardingPagerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding_helper)
        // Records the page visit together with the stored install referrer and subscriber status.
        EventClass.getInstance(this).setPageVisited(
            "OnBoardingHelperActivity", "Android", SharedPreferencesUtil.getInstance(
                this
            ).installReferrer, SharedPreferencesUtil.getInstance(this).subscriberStatus
        )
        viewPager = findViewById(R.id.viewPager2)

        adapter = OnBoardingPagerAdapter(this, supportFragmentManager, 5)
        viewPager.adapter = adapter

        tabs = findViewById(R.id.tab_layout)
        // Passing true makes the tabs rebuild whenever the adapter's data changes.
        tabs.setupWithViewPager(viewPager, true)

    }

    /**
     * Follows the same exit rule as OnBoardingActivity: opened from settings it only finishes;
     * otherwise it starts the home page and then finishes.
     */
    override fun handleClick() {
        if (intent.getBooleanExtra("FROMSETTINGS", false)) {
            finish()
        } else {
            startActivity(Intent(this, HomePageActivity::class.java))
            finish()
        }
    }
}
