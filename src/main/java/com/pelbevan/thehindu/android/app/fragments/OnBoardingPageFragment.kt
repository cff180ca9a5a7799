/*
 * Builds one onboarding page from its arguments: the page number picks a picture, and the
 * last-page flag shows the continue button. newInstance stores both values in a Bundle, so they
 * survive re-creation. The button's click goes to the host activity.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IContinueToAppListener

/**
 * One page of the onboarding helper: a picture, and on the last page the button that tells the
 * host (an IContinueToAppListener) to go on into the app.
 */
class OnBoardingPageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_on_boarding_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = requireArguments().getInt(ARG_PAGE)
        view.findViewById<ImageView>(R.id.onboarding_image)
            .setImageResource(IMAGES[page % IMAGES.size])
        val continueButton = view.findViewById<Button>(R.id.onboarding_continue)
        continueButton.visibility = if (requireArguments().getBoolean(ARG_LAST)) View.VISIBLE else View.GONE
        // The host activity must implement IContinueToAppListener; otherwise the cast throws a
        // ClassCastException on click.
        continueButton.setOnClickListener {
            (activity as IContinueToAppListener).handleClick()
        }
    }

    companion object {
        private const val ARG_PAGE = "page"
        private const val ARG_LAST = "last"
        /**
         * The pictures in page order, by index.
         */
        private val IMAGES = intArrayOf(
            R.drawable.onb_img1, R.drawable.onb_img2, R.drawable.onb_img3, R.drawable.onb_img4
        )

        fun newInstance(page: Int, last: Boolean): OnBoardingPageFragment {
            val fragment = OnBoardingPageFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_PAGE, page)
                putBoolean(ARG_LAST, last)
            }
            return fragment
        }
    }
}
