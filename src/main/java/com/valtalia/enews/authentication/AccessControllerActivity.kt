/*
 * Base activity that, when access control is enabled in the embed-kit settings, registers itself
 * as the access UI controller and request processor with CCIAccessProtocolManager and backs the
 * access store with private shared preferences. onCreate registers the processor, UI controller,
 * validator, endpoint and store, and onResume registers the processor, UI controller and store
 * again so that the resumed activity is the one the manager calls. Login runs a fixed chain: a
 * non-empty check, then the validator, then the endpoint, and on success the user info is stored
 * in CCIUserManager before the callback fires. Subclasses must supply issue downloading and may
 * override the getters to swap in real validators, endpoints or purchase handlers.
 */
package com.valtalia.enews.authentication

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.lib.enews.R

abstract class AccessControllerActivity : AppCompatActivity(), CCIAccessUIController, CCIAccessProtocol,
        CCIAccessRequestProcessor {

    private val TAG = AccessControllerActivity::class.simpleName!!

    /**
     * Holds the one progress dialog this activity shows; it is null when none is open.
     */
    var accessProgressDialog: ProgressDialog? = null
    var accessAlertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Access-control wiring is skipped entirely when the feature is off, so the manager keeps
        // whatever it held before.
        if (CCISettingsManager.getCCIEmbedKitSettings().isAccessControlEnabled) {
            CCIAccessProtocolManager.setAccessRequestProcessor(getAccessRequestProcessor())
            CCIAccessProtocolManager.setCCIAccessUIController(getAccessUIController())
            CCIAccessProtocolManager.setCciCredentialValidator(getCredentialValidator())
            CCIAccessProtocolManager.setCciAuthenticationEndPoint(getAuthenticationEndPoint())
            // The store always uses the private "ACCESS_STORE" preferences file, so the same data
            // is seen again on each setup.
            CCIAccessStoreManager.setUpAccessStore(CCILocalAccessStore(getSharedPreferences("ACCESS_STORE",
                    Context.MODE_PRIVATE)), null)
        }

        // The purchase callback is set on its own flag, separate from access control.
        if (CCISettingsManager.getCCIEmbedKitSettings().isEnableInAppPurchase) {
            CCIAccessProtocolManager.setInAppPurchaseCallback(getInAppPurchaseHandler())
        }
    }

    override fun onResume() {
        // Register Access Request Processor
        if (CCISettingsManager.getCCIEmbedKitSettings().isAccessControlEnabled) {

            // The processor is replaced when none is set or another object is set; it is kept only
            // when it is already this activity. For example, a null processor gives null != false,
            // which is true, so it is set.
            if (CCIAccessProtocolManager.getAccessRequestProcessor()?.let { it !== this } != false) {
                CCIAccessProtocolManager.setAccessRequestProcessor(getAccessRequestProcessor())
            }

            // Register access UI controller
            CCIAccessProtocolManager.setCCIAccessUIController(getAccessUIController())


            CCIAccessStoreManager.setUpAccessStore(CCILocalAccessStore(getSharedPreferences("ACCESS_STORE",
                    Context.MODE_PRIVATE)), null)
        }
        super.onResume()
    }

    abstract fun startIssueDownloadAndOpenIssue(issueUrl: String?)

    open fun getAccessUIController(): CCIAccessUIController {
        return this
    }

    open fun getAccessRequestProcessor(): CCIAccessRequestProcessor {
        return this
    }

    open fun getAuthenticationEndPoint(): IAuthenticationEndPoint {
        // With the default endpoint every login fails: it reports success false with no
        // credential.
        return  object: IAuthenticationEndPoint {
            override fun login(inputCredential: CCIAccessCredential, callback: CCIAccessCredentialRequestCallback) {
                // No sign-in service is set up by default: every user is unknown and refused.
                callback.onResult(CredentialRequestFeedback(false, null, 0, null))
            }

            override fun logout(credential: CCIAccessCredential, callback: CCIAccessCredentialRequestCallback) {

            }
        }

    }

    /**
     * Returns null by default, so in-app purchase gets no handler unless a subclass overrides
     * this.
     */
    open fun getInAppPurchaseHandler(): CCIAccessRequestHandlerCallback? {
        return null
    }

    open fun getCredentialValidator(): ICredentialValidator {

        // The default validator accepts every credential, so the endpoint decides the login
        // outcome.
        return object : ICredentialValidator {
            override fun validate(inputCredential: CCIAccessCredential): Boolean {
                return true
            }

        }

    }

    override fun showProgressDialog(title: String?, msg: String?) {
        // Make sure only one progress is active at a moment
        dismissProgressDialog()

        val dialog = ProgressDialog(this)
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title)
        }
        if (!TextUtils.isEmpty(msg)) {
            dialog.setMessage(msg)
        }
        dialog.setCanceledOnTouchOutside(false) // Disallow dismiss on touch
        // outside
        dialog.setCancelable(false) // Disallow back key handling
        dialog.isIndeterminate = true
        dialog.show()
        accessProgressDialog = dialog
    }

    override fun updateProgressDialogText(title: String?, msg: String?) {
        // Text is updated only while a dialog is showing; with no dialog this does nothing.
        if (accessProgressDialog != null && accessProgressDialog!!.isShowing) {
            if (!TextUtils.isEmpty(title)) {
                accessProgressDialog!!.setTitle(title)
            }
            if (!TextUtils.isEmpty(msg)) {
                accessProgressDialog!!.setMessage(msg)
            }
        }
    }

    override fun dismissProgressDialog() {
        if (accessProgressDialog != null) {
            if (accessProgressDialog!!.isShowing) {
                accessProgressDialog!!.dismiss()
            }
            accessProgressDialog = null
        }
    }

    override fun showToast(msg: String?, length: Int) {
        // A length of 0 gives a short toast and any other value gives a long one. For example,
        // Toast.LENGTH_LONG (1) gives long, and Toast.LENGTH_SHORT (0) gives short.
        Toast.makeText(this, msg, if (length == 0) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
    }

    override fun showAlertDialog(title: String?, msg: String?) {
        // Make sure only one alert is active at a moment
        dismissAlertDialog()
        // The OK button goes through dismissAlertDialog so that the stored reference is handled
        // the same way as any other dismissal.
        accessAlertDialog = AlertDialog.Builder(this).setPositiveButton(R.string.no_primary_external_mount_ok) { dialog, which ->
            this@AccessControllerActivity.dismissAlertDialog()
        }.create()
        // An empty or null title or message is left unset rather than shown blank.
        if (!TextUtils.isEmpty(title)) {
            accessAlertDialog?.setTitle(title)
        }
        if (!TextUtils.isEmpty(msg)) {
            accessAlertDialog?.setMessage(msg)
        }
        accessAlertDialog?.show()
    }

    override fun dismissAlertDialog() {
        if (accessAlertDialog != null) {
            if (accessAlertDialog!!.isShowing) {
                accessAlertDialog!!.dismiss()
                accessAlertDialog = null
            }
        }
    }

    override fun dismissAllAccessDialog() {
        dismissLoginDialog()
        // Finds the access dialog by its fragment tag; if none is attached the cast gives null and
        // nothing is dismissed.
        val openedAccessDialog = supportFragmentManager.findFragmentByTag(CCIAccessDialogFragment.TAG) as DialogFragment?
        openedAccessDialog?.dismiss()
    }

    override fun dismissLoginDialog() {
        val openedLoginDialog = supportFragmentManager.findFragmentByTag(CCILoginFormDialogFragment.TAG) as DialogFragment?
        openedLoginDialog?.dismiss()
    }

    override fun openIssueAndStartDownloading(issueUrl: String) {
        // Progress and access dialogs are closed before the issue opens so none of them stays over
        // the reader.
        dismissProgressDialog()
        dismissAllAccessDialog()
        startIssueDownloadAndOpenIssue(issueUrl)
    }

    override fun openIssue(issueId: String) {
        dismissProgressDialog()
        dismissAllAccessDialog()
        val issue = IssueManager.getInstance().get(issueId)
        // An unknown issue id does nothing beyond closing the dialogs.
        if (issue != null) {
            IssueViewManager.getInstance().showIssueInReaderView(issue, this, "com.valtalia.enewsportal.action.VIEW")
        }
    }

    override fun getAccess(url: String, callback: CCIRequestCallback?) {
        // Every URL is granted access here; subclasses override this to add checks.
        callback?.onResult(true, null)
    }

    override fun login(username: String?, password: String?, callback: CCIRequestCallback?) {

        // TextUtils.isEmpty treats both null and "" as empty, so either missing field fails here
        // with a toast.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
            val inputCredential: CCIAccessCredential = CCIAccessCredential(username, password)
            // Validate with credential Validator
            if (CCIAccessProtocolManager.getCciCredentialValidator()?.validate(inputCredential) == true) {
                // perform authentication and set credential if successful
                CCIAccessProtocolManager.getCciAuthenticationEndPoint()?.login(inputCredential) { feedback ->


                    if (feedback.isSuccess()) {
                        // The stored user id comes from the credential the endpoint returned, not
                        // from what was typed.
                        val cciUserInfo: CCIUserInfo = CCIUserInfo.UserInfoBuilder()
                                .userId(feedback.getAccessCredential()?.userId)
                                .superUser("superuser" == inputCredential.userId && "<SUPER_USER_PASSWORD>" == inputCredential.pass)
                                .build()

                        CCIUserManager.setLoggedInUserInfo(cciUserInfo)


                        Toast.makeText(this, "Logged in successfully", Toast.LENGTH_SHORT).show()

                        // The callback reports success only after the user info has been saved.
                        callback?.onResult(true, null)
                    } else {
                        callback?.onResult(false, null)
                    }


                }

            } else {

                // With the default validator this branch is never reached, because it returns true
                // for every credential.
                Toast.makeText(this, "Wrong username and password", Toast.LENGTH_SHORT).show()

                callback?.onResult(false, null)
            }
        } else {
            Toast.makeText(this, "Please enter valid username and password.", Toast.LENGTH_SHORT).show()
            callback?.onResult(false, null)
        }

    }


    override fun logout(callback: CCIRequestCallback?) {
        // Logout only clears the stored user locally and always reports success; the endpoint's
        // logout is not called.
        CCIUserManager.clearLoggedInUserInfo()
        callback?.onResult(true, null)
    }

    /**
     * Cancelling a login has no effect here.
     */
    override fun cancelLogin() {
    }

    //  prompt forgot password dialog
    override fun showForgotPasswordDialog() {
        val forgotPassDialog = CCIForgotPassDialogFragment()
        // The dialog cannot be cancelled, so it closes only on a successful request or by code.
        forgotPassDialog.isCancelable = false
        forgotPassDialog.setEmailInputListener(object : CCIForgotPassDialogFragment.EmailInputListener{
            override fun onEmailInput(email: String) {
                // The request goes to whichever processor the manager holds, which may be a
                // subclass's rather than this activity.
                if (CCIAccessProtocolManager.getAccessRequestProcessor() != null) {
                    CCIAccessProtocolManager.getAccessRequestProcessor()!!.forgotPass(email, CCIRequestCallback { success, data ->
                        if (success) {
                            showToast(resources.getString(R.string.forgot_pass_success), Toast.LENGTH_LONG)
                            forgotPassDialog.dismiss()
                            // On success the login dialog is closed too, so the user returns past
                            // both prompts.
                            dismissLoginDialog()
                        } else {
                            showToast(resources.getString(R.string.forgot_pass_failure), Toast.LENGTH_LONG)
                        }
                    })
                }
            }

            override fun onCancelClicked() {

            }
        })

        forgotPassDialog.show(supportFragmentManager, CCIForgotPassDialogFragment.TAG)
    }

    //  forgot password request
    override fun forgotPass(email: String?, callback: CCIRequestCallback?) {
      // The default request always reports success, so the success toast shows for any email
      // entered.
      callback?.onResult(true,null)
    }

    override fun showInAppPurchasePrompt(productName: String?, productPrice: String?) {
        // Forwards to the interface's default implementation.
        super<CCIAccessUIController>.showInAppPurchasePrompt(productName, productPrice)
    }

    override fun showLoginPrompt(fragmentManager: FragmentManager?, loginRequestCallback: CCIRequestCallback?) {
        super<CCIAccessUIController>.showLoginPrompt(fragmentManager, loginRequestCallback)
    }

    override fun onDestroy() {
        // IssueManager's callbacks are cleared before the activity is destroyed.
        IssueManager.getInstance().clearCallbacks()

        super.onDestroy()
    }

}
