/*
 * A base fragment that inflates a view binding, keeps it and runs a setup hook once the view
 * exists. It also shows a no-internet dialog and opens the search screen. Subclasses provide
 * bindingInflater. The binding is valid only from onCreateView until onDestroyView, so subclasses
 * should touch it only in between.
 */
package com.valtalia.enewsportal.view.portal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.valtalia.enewsportal.R
import com.valtalia.nativesearchkit.search.SearchFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class BaseFragment <BaseFragmentViewBinding : ViewBinding> : Fragment() {


    abstract val bindingInflater: (inflater: LayoutInflater, container: ViewGroup?, b: Boolean) -> BaseFragmentViewBinding

    private var _binding: BaseFragmentViewBinding? = null

    /**
     * Casting null to the non-null type throws, so reading this before onCreateView or after
     * onDestroyView fails at once.
     */
    protected val binding: BaseFragmentViewBinding
        get() = _binding as BaseFragmentViewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = bindingInflater(inflater, container, false)
        return requireNotNull(_binding).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup runs after onCreateView has stored the binding, so overrides can use binding
        // safely.
        setup()
    }

    open fun setup(){


    }

    /**
     * Shows callout to user if internet is not available at the moment
     */
    protected fun showNoInternetDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.text_error)
            .setMessage(R.string.no_internet_title)
            .setPositiveButton(R.string.no_internet_ok) { _, _ -> }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the destroyed view hierarchy be collected while the fragment
        // itself stays on the back stack.
        _binding = null
    }

    internal fun addSearchFragment(
        portalUrl: String,
        singlePub: Boolean,
        publicationID: String = "",
        startPoint: String = ""
    ) {
        val searchFragment = SearchFragment.newInstance(
            portalUrl,
            singlePub,
            publicationID,
            startPoint
        )
        // The search screen replaces whatever is in the activity's fragment_holder container. The
        // back-stack entry means Back returns to the previous screen.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_holder, searchFragment)
            .addToBackStack(searchFragment::class.java.name)
            .commit()
    }
}
