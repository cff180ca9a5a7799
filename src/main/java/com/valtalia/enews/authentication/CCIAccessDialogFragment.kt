/*
 * A confirm dialog shown when content needs a product the user lacks. newInstance stores the
 * product name and price as fragment arguments, and onCreateDialog reads them back to choose the
 * message. Login hands off to the registered UI controller's login form, and Buy goes to the
 * registered purchase handler. Both registrations are read from CCIAccessProtocolManager when the
 * dialog is built.
 */
package com.valtalia.enews.authentication

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valtalia.lib.enews.R

/**
 * The access prompt: the content needs a product the user does not have. Offers to log in (the
 * UI controller's login form) and, when the host registered an in-app purchase handler, to buy
 * the product.
 */
class CCIAccessDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val productName = arguments?.getString(PRODUCT_NAME)
        val productPrice = arguments?.getString(PRODUCT_PRICE)
        // Only the non-null parts are joined: name "Gold" with price "4.99" gives "Gold 4.99", a
        // price alone gives "4.99", and with neither the text is empty and the generic message is
        // used.
        val product = listOfNotNull(productName, productPrice).joinToString(" ")
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.access_required_title)
            .setMessage(
                if (product.isEmpty()) getString(R.string.access_required_message)
                else getString(R.string.access_required_product_message, product)
            )
            .setPositiveButton(R.string.access_login) { _, _ ->
                CCIAccessProtocolManager.getCCIAccessUIController()?.showLoginPrompt(parentFragmentManager, null)
            }
            .setNegativeButton(R.string.cancel, null)
        // The Buy button exists only if a handler was registered when the dialog was created. The
        // handler gets the product name and a null callback.
        CCIAccessProtocolManager.getInAppPurchaseCallback()?.let { purchaseHandler ->
            builder.setNeutralButton(R.string.access_buy) { _, _ ->
                purchaseHandler.onPurchaseRequested(productName, null)
            }
        }
        return builder.create()
    }

    companion object {
        const val TAG = "CCIAccessDialogFragment"
        private const val PRODUCT_NAME = "productName"
        private const val PRODUCT_PRICE = "productPrice"

        /**
         * The values go into the arguments Bundle rather than fields, so the fragment can read
         * them again after the system recreates it.
         */
        fun newInstance(productName: String?, productPrice: String?): CCIAccessDialogFragment {
            val dialog = CCIAccessDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(PRODUCT_NAME, productName)
                putString(PRODUCT_PRICE, productPrice)
            }
            return dialog
        }
    }
}
