package com.pelbevan.thehindu.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The settings page: the account part ([MyAccountFragment]: signed-in or signed-out view, log in,
 * free trial, purchase, log out) above the settings list ([AppSettingsFragment]). It is their
 * [ISettingsFragmentListener]: a request to go home goes to the screen holding this page, either
 * SettingsActivity (itself a listener) or the home page (an [ITriggerLoginListener]).
 */
class SettingsFragment : Fragment(), ISettingsFragmentListener {

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Set on every attach, so parts restored after re-creation get it too.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is MyAccountFragment -> fragment.setListener(this)
                is AppSettingsFragment -> fragment.setListener(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.settings_account_container, MyAccountFragment.newInstance("", ""))
                .replace(R.id.settings_list_container, AppSettingsFragment.newInstance("", ""))
                .commit()
        }
    }

    override fun triggerHome() {
        when (val host = activity) {
            is ISettingsFragmentListener -> host.triggerHome()
            is ITriggerLoginListener -> host.goToHome()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SettingsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
