package com.valtalia.enews.activities.pageview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtalia.enews.activities.pageview.digital.PhysicalIssue;
import com.valtalia.enews.manager.AnalyticsServiceManager;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.InternalURLHandler;
import com.valtalia.enews.reader.IReaderView;
import com.valtalia.enews.settings.CCISettingsManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Web client of one web page of the page view. The overlay and the preview cover the page until
 * it has loaded, then they are removed. Taps on links: an article opens the article view, a link
 * to another page file of the issue jumps there, and anything with a scheme the SDK does not
 * handle goes to another app.
 */
public class PageWebViewClient extends WebViewClient {

	private final WeakReference<Activity> parentActivity;
	private final PhysicalIssue physicalIssue;
	private final int pageIndex;
	private View overlay;
	private View preview;
	private boolean loaded = false;
	private boolean shown = false;

	public PageWebViewClient(WeakReference<Activity> parentActivity, PhysicalIssue physicalIssue, int pageIndex) {
		this.parentActivity = parentActivity;
		this.physicalIssue = physicalIssue;
		this.pageIndex = pageIndex;
	}

	/** A view dimming the page while it loads; null for none. */
	public void setOverlay(View overlay) {
		this.overlay = overlay;
		if (loaded) {
			removeFromParent(overlay);
		}
	}

	/** A view showing the page's thumbnail while it loads; null for none. */
	public void setPreview(View preview) {
		this.preview = preview;
		if (loaded) {
			removeFromParent(preview);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loaded = true;
		removeFromParent(overlay);
		removeFromParent(preview);
		overlay = null;
		preview = null;
		if (shown) {
			notifyAnalyticsServiceForSelectedPageView();
		}
	}

	private static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void shown() {
		shown = true;
		notifyAnalyticsServiceForSelectedPageView();
	}

	public void hidden() {
		shown = false;
	}

	/** Reports a page view once the page has loaded and is the issue's current page. */
	public void notifyAnalyticsServiceForSelectedPageView() {
		Issue issue = physicalIssue.getIssue();
		Page page = issue.getCurrentPage();
		Activity activity = parentActivity.get();
		if (!loaded || activity == null || page == null || page.getIndex() != pageIndex) {
			return;
		}
		boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		AnalyticsServiceManager.INSTANCE.trackPageView(pageIndex, issue.getPublicationName() + "/" + issue.getIssueName() + "/" + page.getName(), portrait);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrl(request.getUrl());
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(Uri.parse(url));
	}

	private boolean handleUrl(Uri uri) {
		String url = uri.toString();
		Activity activity = parentActivity.get();
		if (InternalURLHandler.isCciArticleTouchUrl(url)) {
			openArticle(InternalURLHandler.articleIdInCallback(url));
			return true;
		}
		Page jumpTarget = pageOfFile(uri);
		if (jumpTarget != null) {
			if (jumpTarget.getIndex() != pageIndex && activity instanceof IReaderView) {
				((IReaderView) activity).gotoPage(jumpTarget.getId());
			}
			return true;
		}
		if (InternalURLHandler.isExternalUrl(uri) && activity != null) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// no installed app handles this scheme
			}
			return true;
		}
		return false;
	}

	/** An article of the page, or the article a continued part belongs to, in the article view. */
	private void openArticle(String articleId) {
		Issue issue = physicalIssue.getIssue();
		if (articleId == null || !CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isArticlesEnabled()) {
			return;
		}
		Article article = issue.getArticle(articleId);
		if (article == null && issue.getJumpOriginArticleId(articleId) != null) {
			article = issue.getArticle(issue.getJumpOriginArticleId(articleId));
		}
		if (article == null) {
			return;
		}
		issue.setCurrentArticle(article);
		CCIArticleManager.INSTANCE.setLastSelectedArticleInfo(article.getId());
		if (parentActivity.get() instanceof IReaderView) {
			((IReaderView) parentActivity.get()).showArticleView(true, true);
		}
	}

	/** The issue page whose page file the file URL names, or null. */
	private Page pageOfFile(Uri uri) {
		if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
			return null;
		}
		Issue issue = physicalIssue.getIssue();
		List<String> portraitFiles = issue.getPortraitPageFiles();
		List<String> landscapeFiles = issue.getLandscapePageFiles();
		for (Page page : issue.getPages()) {
			for (String file : new String[] { portraitFiles.get(page.getIndex()), landscapeFiles.get(page.getIndex()) }) {
				if (!file.isEmpty() && issue.getFile(file).getPath().equals(uri.getPath())) {
					return page;
				}
			}
		}
		return null;
	}
}
