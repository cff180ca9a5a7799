package com.valtalia.enews.sharing;

import android.content.Context;
import android.net.Uri;

import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.settings.CCIEmbedKitSettings;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.lib.enews.R;

/**
 * The links an article is shared with. The article's online URL comes first when it has one and
 * online articles are on; otherwise the settings' sharing type decides: "print" (the article's
 * printable page on the issue's server), "online" (the online URL) or "custom_website" (the
 * portal's sharing endpoint with the issue and article ids).
 */
public final class CCIArticleSharingHelper {

    private CCIArticleSharingHelper() {
    }

    /** Sharing is on in the settings and a link can be built for this article. */
    public static boolean shouldShowArticleSharingMenu(Context context, Issue issue, Article article) {
        if (!CCISettingsManager.getCCIEmbedKitSettings().getArticleShareEnabled() || issue == null || article == null || article.isDummy()) {
            return false;
        }
        return getSharingUrl(context, issue, article) != null;
    }

    /** The link the article would be shared with, or null when there is none. */
    private static String getSharingUrl(Context context, Issue issue, Article article) {
        CCIEmbedKitSettings settings = CCISettingsManager.getCCIEmbedKitSettings();
        if (!article.getOnlineURL().isEmpty() && settings.isEnableOnlineArticle()) {
            return getOnlineURL(article);
        }
        String sharingType = settings.getArticleSharingType();
        if (context.getString(R.string.sharing_type_print).equals(sharingType)) {
            return getPrintArticleURL(issue, article);
        } else if (context.getString(R.string.sharing_type_online).equals(sharingType)) {
            return getOnlineURL(article);
        } else if (context.getString(R.string.sharing_type_custom_website).equals(sharingType)) {
            return getCustomWebsiteSharingUrl(issue, article);
        }
        return null;
    }

    /** The article's online URL, or null when it has none. */
    public static String getOnlineURL(Article article) {
        String onlineUrl = article.getOnlineURL();
        return onlineUrl.isEmpty() ? null : onlineUrl;
    }

    /**
     * The article's printable page on the server the issue came from: the issue's OPS folder URL
     * and the article's html file without "_body" (the file the print button prints offline).
     * Null for an article without html file.
     */
    public static String getPrintArticleURL(Issue issue, Article article) {
        String htmlFile = article.getHtmlFile();
        String manifestUrl = issue.getCciObjectsJsonUrl();
        int opsIndex = manifestUrl == null ? -1 : manifestUrl.lastIndexOf("/OPS/");
        if (htmlFile == null || htmlFile.isEmpty() || opsIndex < 0) {
            return null;
        }
        return manifestUrl.substring(0, opsIndex) + "/OPS/" + htmlFile.replace("_body", "");
    }

    /**
     * The portal's sharing endpoint (settings: portal URL + endpoint name) with the issue and
     * article ids as query parameters; null when no endpoint name is set.
     */
    public static String getCustomWebsiteSharingUrl(Issue issue, Article article) {
        CCIEmbedKitSettings settings = CCISettingsManager.getCCIEmbedKitSettings();
        String endpoint = settings.getArticleShareCustomWebsiteEndpointName();
        String portalUrl = settings.getPortalUrl();
        if (endpoint == null || endpoint.isEmpty() || portalUrl == null || portalUrl.isEmpty()) {
            return null;
        }
        return Uri.parse(portalUrl + endpoint).buildUpon()
                .appendQueryParameter("issue", issue.getIssueInternalId())
                .appendQueryParameter("article", article.getId())
                .build().toString();
    }
}
