package com.valtalia.enews.authentication

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The screen that shows the access flow to the user: progress, messages, the access prompt, the
 * login form and the forgotten-password dialog.
 */
interface CCIAccessUIController {

    fun showProgressDialog(title: String?, msg: String?)

    fun updateProgressDialogText(title: String?, msg: String?)

    fun dismissProgressDialog()

    /** length 0 is a short toast, anything else a long one. */
    fun showToast(msg: String?, length: Int)

    fun showAlertDialog(title: String?, msg: String?)

    fun dismissAlertDialog()

    /** Closes the login form and the access prompt. */
    fun dismissAllAccessDialog()

    fun dismissLoginDialog()

    fun showForgotPasswordDialog()

    /**
     * Tells the user that the content needs the product (name and price, either may be null) and
     * offers to buy it or to log in. Shown when the controller is a FragmentActivity; otherwise
     * nothing is shown.
     */
    fun showInAppPurchasePrompt(productName: String?, productPrice: String?) {
        val fragmentManager = (this as? FragmentActivity)?.supportFragmentManager ?: return
        CCIAccessDialogFragment.newInstance(productName, productPrice)
            .show(fragmentManager, CCIAccessDialogFragment.TAG)
    }

    /**
     * Shows the login form. Its login goes to the registered access request processor; the
     * callback hears the outcome (false also when the user cancels).
     */
    fun showLoginPrompt(fragmentManager: FragmentManager?, loginRequestCallback: CCIRequestCallback?) {
        fragmentManager ?: return
        val loginForm = CCILoginFormDialogFragment()
        loginForm.isCancelable = false
        loginForm.setLoginRequestCallback(loginRequestCallback)
        loginForm.show(fragmentManager, CCILoginFormDialogFragment.TAG)
    }
}
