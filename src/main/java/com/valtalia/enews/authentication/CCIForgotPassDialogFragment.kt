package com.valtalia.enews.authentication

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valtalia.lib.enews.R

/**
 * Asks for the email a new password goes to and hands it to the listener; the listener closes
 * the dialog once the request went through.
 */
class CCIForgotPassDialogFragment : DialogFragment() {

    interface EmailInputListener {
        fun onEmailInput(email: String)

        fun onCancelClicked()
    }

    private var emailInputListener: EmailInputListener? = null

    fun setEmailInputListener(listener: EmailInputListener?) {
        emailInputListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.access_forgot_password_title)
            .setView(R.layout.access_forgot_password)
            .setPositiveButton(R.string.access_send, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        // The dialog stays open until the listener dismisses it (a failed request can be retried).
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val email = dialog.findViewById<EditText>(R.id.access_email)!!.text.toString().trim()
            if (email.isNotEmpty()) {
                emailInputListener?.onEmailInput(email)
            }
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            emailInputListener?.onCancelClicked()
            dismiss()
        }
    }

    companion object {
        const val TAG = "CCIForgotPassDialogFragment"
    }
}
