/*
 * Shows four onboarding images in a ViewPager and leaves once the user swipes past the last one.
 * It tells an overscroll on the last page apart from simply arriving there by counting consecutive
 * scroll callbacks that rest on that page. It then either returns to the caller or opens the home
 * page, depending on the FROMSETTINGS extra.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.ViewPagerAdapter

class OnBoardingActivity : AppCompatActivity() {
    /**
     * Must match the number of images added below, since the last page index is MAX_LAYOUTS - 1.
     */
    private val MAX_LAYOUTS = 4
    lateinit var viewPager: ViewPager
    lateinit var viewPagerAdapter: ViewPagerAdapter
    lateinit var imageList: List<Int>
    /**
     * Counts consecutive resting callbacks on the last page; any other callback resets it to zero.
     */
    private var counterPageScroll = 0
    /**
     * Stops the exit from running twice if more resting callbacks arrive before finish takes
     * effect.
     */
    private var isLastPageSwiped = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        viewPager = findViewById(R.id.viewpager)
        imageList = ArrayList()
        imageList = imageList + R.drawable.onb_img1
        imageList = imageList + R.drawable.onb_img2
        imageList = imageList + R.drawable.onb_img3
        imageList = imageList + R.drawable.onb_img4
        viewPagerAdapter = ViewPagerAdapter(this, imageList)
        viewPager.adapter = viewPagerAdapter

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Arriving on index 3 with offset 0 only raises the counter from 0 to 1. A second
                // such callback in a row, as when dragging past the end, finds the counter nonzero
                // and exits.
                if ((position == MAX_LAYOUTS - 1) && (positionOffset == 0f) && (!isLastPageSwiped)) {
                    if (counterPageScroll != 0) {
                        isLastPageSwiped = true
                        // When opened from settings it just closes; otherwise it starts the home
                        // page first.
                        if (intent.getBooleanExtra("FROMSETTINGS", false)) {
                            finish()
                        } else {
                            startActivity(Intent(this@OnBoardingActivity, HomePageActivity::class.java))
                            finish()
                        }
                    }
                    counterPageScroll += 1
                } else {
                    counterPageScroll = 0
                }
            }

            override fun onPageSelected(position: Int) {}
        })
    }
}
