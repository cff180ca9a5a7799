/*
 * Shares a link through an installed Facebook app. It asks the package manager which activities
 * accept a plain-text send intent, and sends the intent to the first one from a Facebook package;
 * if none is found, it shows a toast instead.
 */
package com.valtalia.enews.protocol.social.providers

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.widget.Toast
import com.valtalia.enews.protocol.social.SocialProvider
import com.valtalia.lib.enews.R

class FacebookProvider : SocialProvider {
  override fun share(
    context: Context,
    title: String?,
    subject: String?,
    body: String?,
    url: String?
  ) {
    val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    val packages: List<ResolveInfo> = context.packageManager.queryIntentActivities(sharingIntent, 0)
    if (packages.isNotEmpty()) {
      for (info in packages) {
        // Either the package name or the activity class name may match by prefix. Only url goes
        // into the text extra, so title, subject and body are not sent.
        if (info.activityInfo.packageName.startsWith("com.facebook.") || info.activityInfo.name.startsWith("com.facebook.")) {
          sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
          sharingIntent.setPackage(info.activityInfo.packageName)
          context.startActivity(sharingIntent)
          return
        }
      }
    }
    Toast.makeText(context, context.getString(R.string.no_facebook_client), Toast.LENGTH_SHORT).show()
  }
}
