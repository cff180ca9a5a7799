/*
 * Calls that PortalWebViewClient makes into the screen showing the web portal: navigation, opening
 * issues, starting other apps, running scripts, and refresh or error state. WebPortalFragment
 * implements it.
 */
package com.valtalia.enewsportal.view.portal

import android.content.Intent

/** What PortalWebViewClient asks of the screen showing the web portal. */
interface IWebPortalContainer {
    fun handleInAppPurchaseAction(url: String)
    fun allowPullRefresh(allow: Boolean)
    fun administerMenuItemSelected()
    fun openBookmarkCollectionFromPortalSelected()
    fun aboutMenuItemSelected()
    fun reloadPortal()
    fun issueOpeningRequest(url: String)
    fun startActivityRequested(intent: Intent)
    fun navigatePortal(url: String)
    fun showPortalErrorView(show: Boolean)
    fun executeJS(script: String)
    fun swipeRefreshDone(siteError: Boolean)
}
