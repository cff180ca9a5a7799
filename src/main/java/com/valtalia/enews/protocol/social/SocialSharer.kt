package com.valtalia.enews.protocol.social

import android.content.Context
import com.valtalia.enews.activities.LastIssuePage
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.InternalURLHandler
import com.valtalia.enews.protocol.social.providers.EmailProvider
import com.valtalia.enews.protocol.social.providers.FacebookProvider
import com.valtalia.enews.protocol.social.providers.TwitterProvider
import com.valtalia.enews.protocol.social.providers.UnknownProvider
import com.valtalia.enews.settings.CCISettingsManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Share the passed url for the passed target.
 */
class SocialSharer(url: String?) {
  enum class SharingType {
    MAIL, TWITTER, FACEBOOK, UNKNOWN
  }

  private var target: SharingType
  private val subject: String
  private val body: String
  private val title: String
  private val contextPage: String
  private val contextArticle: String

  init {
    // A null url throws NullPointerException here. Only the exact target values "twitter", "email"
    // and "facebook" are recognised; any other value, or none, gives UNKNOWN.
    target =
      when (InternalURLHandler.parameterValue(url!!, "target")) {
        "twitter" -> SharingType.TWITTER
        "email" -> SharingType.MAIL
        "facebook" -> SharingType.FACEBOOK
        else -> SharingType.UNKNOWN
      }
    subject = InternalURLHandler.parameterValue(url, "subject")
    body = InternalURLHandler.parameterValue(url, "body")
    title = InternalURLHandler.parameterValue(url, "title")
    contextPage = InternalURLHandler.parameterValue(url, "contextPage")
    contextArticle = InternalURLHandler.parameterValue(url, "contextArticle")
  }

  /**
   * Will handle the share with the passed target with information about the passed issue.
   *
   * @param context the context to build up the sharing window.
   * @param issue   the issue object with information about what should be shared.
   */
  fun share(
    context: Context,
    issue: Issue
  ) {
    val url = constructSharingUrl(context, issue)
    // The "{title}" placeholder in the subject is replaced by the title parameter, so subject
    // "Read {title}" with title "News" becomes "Read News". The braces are escaped because they
    // are special in a regex.
    val subject = subject.replace("\\{title\\}".toRegex()) { title }
    createSocialProvider().share(context, title, subject, body, url)
  }

  /**
   * Will construct the url to be used as content in the sharing.
   *
   * @param context the context to get information from.
   * @param issue   the issue object with information about what should be shared.
   * @return a string with an url.
   */
  private fun constructSharingUrl(
    context: Context,
    issue: Issue
  ): String {
    val page = issue.pages[LastIssuePage.lastOpenPage()]
    val url =
      InternalURLHandler.OPSUrlFromCCIObjectJsonUrl(
        issue.dataState.cCIObjectsJsonUrl.split("?").toTypedArray()[0]
      ).toString()
    var data = ""
    try {
      // The epub address is encoded so it travels as the value of a single query parameter. If
      // encoding throws, data stays empty and the link carries an empty epub value.
      data = URLEncoder.encode(url + issue.portraitPageFiles[page.index], "UTF-8")
    } catch (e: UnsupportedEncodingException) {
    }
    // contextPage and contextArticle are appended as they were received, without encoding.
    return (
      CCISettingsManager.getCCIEmbedKitSettings().portalUrl +
        "share?epub=" + data + "&page=" + contextPage +
        "&article=" + contextArticle
    )
  }

  /**
   * Will create a new instance of a SocialProvider based on the sharing target.
   *
   * @return a new instance of a SocialProvider based on the sharing target.
   */
  private fun createSocialProvider(): SocialProvider {
    // A new provider is created on every share.
    return when (target) {
      SharingType.TWITTER -> TwitterProvider()
      SharingType.FACEBOOK -> FacebookProvider()
      SharingType.MAIL -> EmailProvider()
      SharingType.UNKNOWN -> UnknownProvider()
    }
  }
}
