package com.valtalia.enews.authentication

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valtalia.lib.enews.R

/**
 * The login form: user id and password. Login hands them to the registered access request
 * processor and stays open, with a message, when the login is refused; Cancel tells the
 * processor and closes. "Forgot password" opens the UI controller's forgotten-password dialog.
 */
class CCILoginFormDialogFragment : DialogFragment() {

    private var loginRequestCallback: CCIRequestCallback? = null

    fun setLoginRequestCallback(callback: CCIRequestCallback?) {
        loginRequestCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val form = layoutInflater.inflate(R.layout.access_login_form, null)
        form.findViewById<View>(R.id.access_forgot_password).setOnClickListener {
            CCIAccessProtocolManager.getCCIAccessUIController()?.showForgotPasswordDialog()
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.access_login_title)
            .setView(form)
            .setPositiveButton(R.string.access_login, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        // Set here rather than on the builder, so a click does not close the form by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { login(dialog) }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            CCIAccessProtocolManager.getAccessRequestProcessor()?.cancelLogin()
            dismiss()
            loginRequestCallback?.onResult(false, null)
        }
    }

    private fun login(dialog: AlertDialog) {
        val userId = dialog.findViewById<EditText>(R.id.access_user_id)!!.text.toString()
        val password = dialog.findViewById<EditText>(R.id.access_password)!!.text.toString()
        val error = dialog.findViewById<TextView>(R.id.access_login_error)!!
        error.visibility = View.GONE
        val processor = CCIAccessProtocolManager.getAccessRequestProcessor()
        if (processor == null) {
            error.setText(R.string.access_login_refused)
            error.visibility = View.VISIBLE
            return
        }
        processor.login(userId, password) { success, data ->
            if (success) {
                dismissAllowingStateLoss()
            } else if (isAdded && userId.isNotEmpty() && password.isNotEmpty()) {
                error.setText(R.string.access_login_refused)
                error.visibility = View.VISIBLE
            }
            loginRequestCallback?.onResult(success, data)
        }
    }

    companion object {
        const val TAG = "CCILoginFormDialogFragment"
    }
}
