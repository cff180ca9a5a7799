/*
 * Supplies the pages of one horizontal span column to a vertical ViewPager, building for each slot
 * a FrameLayout that holds either a WebView loaded with rescaled HTML or XHTML, or a MuPDF
 * document view, plus a loading preview and dimming overlay while the page file is missing.
 * instantiateItem builds a PageBundle, records it in activePages and calls loadPage; destroyItem
 * tears it down and drops it from that list. setPrimaryItem tracks currentPageBundle and, for
 * digital issues, shifts the other web pages sideways so their edges line up with the current page
 * or spread. In landscape replica columns a left and a right page PDF are merged into one file on
 * a background task before display. Public toggles such as fit-to-width, pause, resume, shown and
 * hidden fan out over activePages, and PDF gestures feed per-page operation flags and analytics
 * events.
 */
package com.valtalia.enews.activities.pageview.digital.span;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.artifex.mupdf.util.PDFUtil;
import com.artifex.mupdf.viewer.DocumentContainer;
import com.artifex.mupdf.viewer.HitLinkInfo;
import com.artifex.mupdf.viewer.MuPDFCore;
import com.artifex.mupdf.viewer.ReaderView;
import com.valtalia.bookmark.data.BookmarkData;
import com.valtalia.enews.activities.archive.BookmarkHelper;
import com.valtalia.enews.activities.pageview.PageWebViewClient;
import com.valtalia.enews.activities.pageview.digital.PhysicalIssue;
import com.valtalia.enews.activities.pageview.digital.workarounds.jump.JumpPolygon;
import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer;
import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.events.CCIPageEvent;
import com.valtalia.enews.events.EventIssueInformation;
import com.valtalia.enews.events.EventPageInformation;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.external.ExternalLibServiceHandler;
import com.valtalia.enews.interstitial.InterstitialService;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Bookmark;
import com.valtalia.enews.model.ClickableAd;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.model.PageSpan;
import com.valtalia.enews.protocol.internal.InternalURLHandler;
import com.valtalia.enews.reader.IReaderView;
import com.valtalia.enews.settings.CCIEmbedKitIssueSettings;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.AnalyticsHelper;
import com.valtalia.enews.util.CCIImageUtil;
import com.valtalia.enews.util.DisplayUtil;
import com.valtalia.enews.util.FileBatchIO;
import com.valtalia.enews.util.OrientationUtils;
import com.valtalia.enews.util.SystemInformationUtil;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

import static com.valtalia.enews.util.DisplayUtil.getHeight;
import static com.valtalia.enews.util.DisplayUtil.getWidth;

/**
 * Implements PageComponentContainer so the surrounding pager can ask whether the current page is
 * mid-gesture, can still scroll inside itself, or has a web view before it pages away.
 */
public class PageViewPagerAdapter extends PagerAdapter implements PageComponentContainer {

	/**
	 * Duration in milliseconds of the animated sideways shift that translateView applies to the
	 * current page; other pages jump without animation.
	 */
	private static final long TRANSLATION_ANIMATION_DURATION = 300;

	/**
	 * Held weakly. The constructor and the page-building code call get() and use the Activity
	 * directly, so it must still be alive whenever the pager instantiates or loads pages.
	 */
	private WeakReference<Activity> parentActivity;
	/**
	 * Source of the issue, the span geometry and the page for each column and vertical slot.
	 */
	private PhysicalIssue physicalIssue;
	/**
	 * Column this adapter serves. Vertical positions are mapped to pages through it, and the
	 * values 0 and physicalSpanCount - 1 mark the first and last columns, which load a single file
	 * instead of a merged spread.
	 */
	private int horizontalIndex;
	private CCIEmbedKitIssueSettings mCciEmbedKitIssueSettings;
	/**
	 * Read once in the constructor. DisplayUtil.getWidth and getHeight of this display drive all
	 * the pixel sizing and translation math below.
	 */
	private Display display;
	/**
	 * True between shown() and hidden(). setPrimaryItem only switches the web clients' shown and
	 * hidden state while this is set.
	 */
	private boolean shown;

	/**
	 * Jump polygons keyed by the pager's vertical index, read back for the current page by
	 * getCurrentJumpPolygons.
	 */
	protected SparseArray<JumpPolygon[]> pageJumpPolygons = new SparseArray<>();

	/**
	 * Bundles the pager currently holds. Each is added in instantiateItem and removed in
	 * destroyItem, and asynchronous PDF callbacks check membership so they ignore pages that were
	 * destroyed meanwhile.
	 */
	private List<PageBundle> activePages = new ArrayList<PageBundle>();
	/**
	 * Set only by setPrimaryItem and null until then, so toggleFitToWidth, isFitToWidth,
	 * getPageSnapshot, getCurrentJumpPolygons and isScrollLocked need a primary item first.
	 */
	private PageBundle currentPageBundle = null;

	/**
	 * Both maps are keyed by vertical index. A missing key yields null, which the comparison with
	 * Boolean.TRUE in isPageInteractionOnGoing treats as no interaction.
	 */
	protected SparseArray<Boolean> widgetOperationMode = new SparseArray<>();
	/**
	 * Set true when a PDF view reports motion and false when it reports being ready to move to the
	 * next or previous page.
	 */
	protected SparseArray<Boolean> pageOperationMode = new SparseArray<>();
	private boolean mIsCaptureWebview = false;
	/**
	 * May be null when no external library supplies an interstitial service. Every use checks it,
	 * or the view it provides, for null first.
	 */
	private InterstitialService interstitialService;

	private static final String TAG = PageViewPagerAdapter.class.getName();

	/**
	 * Settings and display are looked up once here, so later changes to either are not picked up
	 * by this adapter.
	 */
	public PageViewPagerAdapter(PhysicalIssue physicalIssue, int horizontalIndex, WeakReference<Activity> parentActivity) {
		this.physicalIssue = physicalIssue;
		this.horizontalIndex = horizontalIndex;
		this.parentActivity = parentActivity;
		this.mCciEmbedKitIssueSettings = CCISettingsManager.INSTANCE.getCCIEmbedKitIssueSettings(parentActivity.get(), physicalIssue.getIssue());
		this.display = parentActivity.get().getWindowManager().getDefaultDisplay();
		this.interstitialService = ExternalLibServiceHandler.INSTANCE.getLibServiceOfType(InterstitialService.class);
	}

	/**
	 * Later calls to getCount, getPhysicalPage and getItemPosition use the new column. Bundles
	 * already built keep their views until the pager asks for their positions again.
	 */
	public void setHorizontalIndex(int index) {
		this.horizontalIndex = index;
	}

	/**
	 * Linear search by vertical index. Returns null when the pager has not instantiated that slot.
	 */
	private PageBundle getPageBundle(int index) {
		for (PageBundle pageBundle : activePages) {
			if (pageBundle.verticalIndex == index) {
				return pageBundle;
			}
		}
		return null;
	}

	/**
	 * Only web pages are paused; PDF bundles have no web view and are skipped.
	 */
	protected void pauseCurrentWebViews() {
		for (PageBundle pageBundle : activePages) {
			if (pageBundle.webView != null) pageBundle.webView.onPause();
		}
	}

	protected void resumeCurrentWebViews() {
		for (PageBundle pageBundle : activePages) {
			if (pageBundle.webView != null) pageBundle.webView.onResume();
		}
	}

	/**
	 * Tears down the views of every live bundle but leaves the bundles in activePages. A null
	 * container still destroys the web views without detaching them from any parent.
	 */
	protected void destroyCurrentWebViews(final ViewGroup container) {
		for (PageBundle pageBundle : activePages) {
			if (pageBundle.webView != null) {
				if (container != null) container.removeView(pageBundle.webView);
				pageBundle.webView.destroy();
			}

			// Clearing the container and the layout lets later checks for a null pdfDocContainer
			// treat the page as unloaded.
			if (pageBundle.pdfDocContainer != null) {
				pageBundle.pdfDocContainer.onDestroy();
				pageBundle.pdfDocContainer = null;
				pageBundle.layout = null;
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page comes from the slot the pager asks for; getItemPosition rewrites verticalIndex
		// afterwards when the page moves.
		Page currentPage = physicalIssue.getPhysicalPage(horizontalIndex, position);
		// This layout is the pager's item view. isViewFromObject matches it against the returned
		// bundle.
		FrameLayout layout = new FrameLayout(parentActivity.get());
		// Checked before any views are built: when the main file is missing, the page gets a
		// dimming overlay and a thumbnail preview until loading fills it.
		boolean mainResourceAlreadyExists = mainResourceAlreadyExists(currentPage);

		// The bundle is built with no overlay and no preview yet. Both are attached below only
		// when the file is missing.
		PageBundle pageBundle = preparePageBundleWithViews(currentPage, null, null, position, layout);

		// The WebView is added before the overlay and preview, so a FrameLayout draws those later
		// children on top of it.
		if (!currentPage.hasPdf()) {
			FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			if (physicalIssue.getIssue().isDigital()) {
				pageBundle.webView.getSettings().setLoadWithOverviewMode(true);
				// Right gravity is what placePageInCenter's leftward translation relies on to
				// centre a narrower digital page.
				webViewLayoutParams.gravity = Gravity.RIGHT;
			}
			pageBundle.webView.setLayoutParams(webViewLayoutParams);
			layout.addView(pageBundle.webView);
		}

		if (!mainResourceAlreadyExists) {
			View overlayView = includeOverlay(layout);
			View previewView = parentActivity.get().getLayoutInflater().inflate(R.layout.page_loading_view, null);
			pageBundle.previewView = previewView;
			// A PDF page has no web client, so its preview goes to the DocumentContainer once
			// loadPdfFileInView builds one.
			if (!currentPage.hasPdf()) {
				pageBundle.webViewClient.setOverlay(overlayView);
				pageBundle.webViewClient.setPreview(previewView);
			}
			preparePreviewView(currentPage, pageBundle, layout, previewView);
			layout.addView(previewView);
		}

		// The bundle joins activePages before loadPage so that a background PDF merge finishing
		// later still finds it with contains().
		activePages.add(pageBundle);
		container.addView(layout);
		loadPage(pageBundle);

		return pageBundle;
	}

	/**
	 * Fills the preview ImageView with a thumbnail matching what the page will show, or reveals
	 * the progress indicator when no thumbnail can be loaded. Digital issues decode and crop their
	 * own thumbnail first; replica issues pick one or two thumbnails depending on orientation and
	 * column.
	 */
	private void preparePreviewView(Page currentPage, PageBundle pageBundle, FrameLayout layout, View previewView) {
		ImageView pageImageView = previewView.findViewById(R.id.page_preview_image_view);

		// Dummy pages never get a thumbnail, only the progress indicator set in the else branch.
		if (!currentPage.isDummy()) {
			// With top alignment and one page on screen, FIT_START pins the thumbnail to the
			// top-left instead of centring it.
			if (physicalIssue.getIssue().getAlignTop() && (physicalIssue.isSinglePageViewMode() || currentPage.getPresentAsSingle() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
				pageImageView.setScaleType(ImageView.ScaleType.FIT_START);
			}
			Bitmap thumbnailBitmap = null;
			if (physicalIssue.getIssue().isDigital()) {
				String thumbnailFile = physicalIssue.getIssue().getThumbnailFiles().get(currentPage.getIndex());
				thumbnailBitmap = BitmapFactory.decodeFile(Uri.parse("file://" + physicalIssue.getIssue().getFile(thumbnailFile).getPath()).getPath());
				double visibleRatio = (double) getVisiblePageWidthInActualPixels(pageBundle) / getVisiblePageHeightInActualPixels(pageBundle);
				// A failed decode takes the visible ratio, so neither crop branch runs on a null
				// bitmap.
				double thumbnailBitmapRatio = thumbnailBitmap == null ? visibleRatio : (double) thumbnailBitmap.getWidth() / thumbnailBitmap.getHeight();

				// Crops the thumbnail to the visible aspect. With a visible area of 1080 by 1920
				// (0.5625), a 600 by 1200 thumbnail (0.5) becomes 600 by 1066, trimming the
				// bottom; a 2400 by 1000 one (2.4) becomes 562 by 1000, keeping the left part. A
				// 600 by 800 one (0.75) is wider but not above 2, so it stays whole.
				if (thumbnailBitmapRatio < visibleRatio) {
					thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), (int) (thumbnailBitmap.getWidth() / visibleRatio));
				} else if (thumbnailBitmapRatio > visibleRatio && thumbnailBitmapRatio > 2) {
					thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, (int) (thumbnailBitmap.getHeight() * visibleRatio), thumbnailBitmap.getHeight());
				}

				pageImageView.setBackgroundColor(mCciEmbedKitIssueSettings.getIssuePreviewHtmlBackgroundColor());
				pageImageView.setImageBitmap(thumbnailBitmap);
				pageImageView.invalidate();
				pageImageView.requestLayout();

				int previewWidth = getVisiblePageWidthInActualPixels(pageBundle);
				int previewHeight = getVisiblePageHeightInActualPixels(pageBundle);
				// Snaps the preview to the design width when the design width is just under the
				// visible width. For example, with design width 1040 and visible width 1080 the
				// ratio is 0.963, so the width becomes 1040 and the height is scaled by 0.963;
				// ratios of 1 or more, or at most 0.95, leave the size alone.
				double ratio = (double) physicalIssue.getIssue().getDesignWidth() / previewWidth;
				if (ratio < 1 && ratio > 0.95) {
					previewWidth = physicalIssue.getIssue().getDesignWidth();
					previewHeight = (int) (previewHeight * ratio);
				}

				FrameLayout.LayoutParams thumbnailLayoutParams = new FrameLayout.LayoutParams(previewWidth, previewHeight);
				thumbnailLayoutParams.gravity = Gravity.CENTER;
				pageImageView.setLayoutParams(thumbnailLayoutParams);

				// Spreads get a scroll listener that keeps neighbouring pages aligned to them;
				// single pages are shifted once to the centre.
				if (isSpread(pageBundle)) {
					ensureSpreadKeptInPlace(pageBundle);
				} else {
					placePageInCenter(pageBundle);
				}
				// A decoded thumbnail ends the digital path. A failed decode falls through to the
				// replica lookup below.
				if (thumbnailBitmap != null) {
					return;
				}
			}

			// The safe-mode loader receives the path after the "/files/" segment and is bounded by
			// the screen's pixel size.
			boolean preloadImageInSafeMode = false;
			int physicalSpanCount = physicalIssue.getPhysicalSpanCount(preloadImageInSafeMode);
			Issue currentIssue = physicalIssue.getIssue();
			String currentThumbNailFile = null;
			int previewSpreadLeftIndex = currentPage.getIndex();
			int spreadLeftPageIndex = physicalIssue.getIssue().getLeftIndexForReplicaColumn(currentPage.getIndex());

			// One page on screen: the page's own thumbnail is used. If it is wider than tall, only
			// its left half is kept (width = height × ratio / 2); for example, 1600 by 1000
			// becomes 800 by 1000.
			if (physicalIssue.isSinglePageViewMode() || currentPage.getPresentAsSingle() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				currentThumbNailFile = currentIssue.getThumbnailFiles().get(previewSpreadLeftIndex);
				String fileName = currentIssue.getFile(currentThumbNailFile).getPath();
				String thumbFilePath = fileName.substring(fileName.lastIndexOf("/files/") + 7, fileName.length());
				thumbnailBitmap = CCIImageUtil.getBitmapInSafeMode(thumbFilePath, parentActivity.get().getResources().getDisplayMetrics().widthPixels, parentActivity.get().getResources().getDisplayMetrics().heightPixels);
				if (thumbnailBitmap != null) {
					double thumbnailBitmapRatio = (double) thumbnailBitmap.getWidth() / thumbnailBitmap.getHeight();
					if (thumbnailBitmapRatio > 1){
						thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, (int) (thumbnailBitmap.getHeight() * (thumbnailBitmapRatio / 2)), thumbnailBitmap.getHeight());
					}
				}
			} else {
				// Middle columns in landscape. Spread and single-page columns use the left page's
				// thumbnail; interstitial pages use their own; other columns join the left and
				// right thumbnails side by side.
				if (horizontalIndex != 0 && horizontalIndex != physicalSpanCount - 1) {
					if (currentIssue.isSpreadAtColumn(spreadLeftPageIndex) || currentIssue.isSinglePageAtColumn(spreadLeftPageIndex)) {
						currentThumbNailFile = currentIssue.getThumbnailFiles().get(spreadLeftPageIndex);
						String fileName = currentIssue.getFile(currentThumbNailFile).getPath();
						String thumbFilePath = fileName.substring(fileName.lastIndexOf("/files/") + 7, fileName.length());
						thumbnailBitmap = CCIImageUtil.getBitmapInSafeMode(thumbFilePath, parentActivity.get().getResources().getDisplayMetrics().widthPixels, parentActivity.get().getResources().getDisplayMetrics().heightPixels);
					} else {
						if (currentIssue.isInterstitialPage(currentPage.getIndex())) {
							currentThumbNailFile = currentIssue.getThumbnailFiles().get(currentPage.getIndex());
							String fileName = currentIssue.getFile(currentThumbNailFile).getPath();
							String thumbFilePath = fileName.substring(fileName.lastIndexOf("/files/") + 7, fileName.length());
							thumbnailBitmap = CCIImageUtil.getBitmapInSafeMode(thumbFilePath, parentActivity.get().getResources().getDisplayMetrics().widthPixels, parentActivity.get().getResources().getDisplayMetrics().heightPixels);
						} else {
							currentThumbNailFile = currentIssue.getThumbnailFiles().get(spreadLeftPageIndex);
							String fileName = currentIssue.getFile(currentThumbNailFile).getPath();
							String thumbFilePath = fileName.substring(fileName.lastIndexOf("/files/") + 7, fileName.length());
							Bitmap firstPageBitmap = CCIImageUtil.getBitmapInSafeMode(thumbFilePath, parentActivity.get().getResources().getDisplayMetrics().widthPixels, parentActivity.get().getResources().getDisplayMetrics().heightPixels);

							// The right index is clamped to the last thumbnail, so a left page at
							// the end of the list is paired with itself.
							int indexSpreadRightPage = spreadLeftPageIndex + 1;
							if (indexSpreadRightPage >= currentIssue.getThumbnailFiles().size()) {
								indexSpreadRightPage = currentIssue.getThumbnailFiles().size() - 1;
							}
							String currentThumbNailFile2 = currentIssue.getThumbnailFiles().get(indexSpreadRightPage);
							String thumbFilePath2 = currentIssue.getFile(currentThumbNailFile2).getPath();
							String substring = thumbFilePath2.substring(thumbFilePath2.lastIndexOf("/files/") + 7, thumbFilePath2.length());
							Bitmap secondPageBitmap = CCIImageUtil.getBitmapInSafeMode(substring, parentActivity.get().getResources().getDisplayMetrics().widthPixels, parentActivity.get().getResources().getDisplayMetrics().heightPixels);

							// If either half fails to load, no combined image is made and the
							// progress indicator is shown instead.
							if (firstPageBitmap != null && secondPageBitmap != null) {
								thumbnailBitmap = combineImages(firstPageBitmap, secondPageBitmap);
							} else {
								thumbnailBitmap = null;
							}
						}
					}
				} else {
					// The first and last columns show a single page. The last column always uses
					// the last thumbnail in the issue; the first uses the page's own index.
					if (horizontalIndex == physicalSpanCount - 1) {
						previewSpreadLeftIndex = currentIssue.getThumbnailFiles().size() - 1;
					}
					currentThumbNailFile = currentIssue.getThumbnailFiles().get(previewSpreadLeftIndex);
					String fileName = currentIssue.getFile(currentThumbNailFile).getPath();
					String thumbFilePath = fileName.substring(fileName.lastIndexOf("/files/") + 7, fileName.length());
					thumbnailBitmap = CCIImageUtil.getBitmapInSafeMode(thumbFilePath, parentActivity.get().getResources().getDisplayMetrics().widthPixels, parentActivity.get().getResources().getDisplayMetrics().heightPixels);
				}
			}

			if (thumbnailBitmap != null) {
				pageImageView.setBackgroundColor(mCciEmbedKitIssueSettings.getIssuePreviewHtmlBackgroundColor());
				pageImageView.setImageBitmap(thumbnailBitmap);
				pageImageView.invalidate();
				pageImageView.requestLayout();
			} else {
				View pageLoading = previewView.findViewById(R.id.page_loading_progress);
				pageLoading.setVisibility(View.VISIBLE);
			}
		} else {
			View pageLoading = previewView.findViewById(R.id.page_loading_progress);
			pageLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds a full-size black layer at half opacity. It is created before the preview view, so the
	 * preview sits above it.
	 */
	private View includeOverlay(FrameLayout layout) {
		View overlay = new View(parentActivity.get());
		overlay.setBackgroundColor(Color.BLACK);
		overlay.setAlpha(0.5f);
		layout.addView(overlay);
		overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return overlay;
	}

	/**
	 * PDF pages get a bundle with no web view; their DocumentContainer is attached later by
	 * loadPdfFileInView. Web pages get a DigitalWebView wired to a PageWebViewClient for this page
	 * index and to a chrome client that can take video full screen.
	 */
	private PageBundle preparePageBundleWithViews(Page currentPage, View overlayView, View previewView, int position, FrameLayout layout) {

		PageBundle pageBundle;
		if (currentPage.hasPdf()) {
			pageBundle = new PageBundle(layout, previewView, null, null, null, position, currentPage.getIndex(), CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPageFitToWidth());
		} else {
			final PageWebViewClient pageWebViewClient = new PageWebViewClient(parentActivity, physicalIssue, currentPage.getIndex());
			final DigitalWebView webView = new DigitalWebView(parentActivity.get());
			webView.setVisibility(View.VISIBLE);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setWebViewClient(pageWebViewClient);

			VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(layout, (ViewGroup) parentActivity.get().findViewById(android.R.id.content), previewView, webView) {

			};
			// While video is full screen, the window hides system bars, keeps the screen on and
			// locks orientation; leaving full screen clears both flags and unlocks orientation.
			webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
				@Override
				public void toggledFullscreen(boolean fullscreen) {
					if (fullscreen) {
						WindowManager.LayoutParams attrs = parentActivity.get().getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						parentActivity.get().getWindow().setAttributes(attrs);
						OrientationUtils.lockOrientation(parentActivity.get());
					} else {
						WindowManager.LayoutParams attrs = parentActivity.get().getWindow().getAttributes();
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						parentActivity.get().getWindow().setAttributes(attrs);
						OrientationUtils.unlockOrientation(parentActivity.get());
					}
				}
			});

			webView.setWebChromeClient(webChromeClient);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setAllowFileAccess(true);
			// Remote WebView debugging is turned on only when the app is built debuggable. This is
			// a process-wide static setting, not a per-view one.
			WebView.setWebContentsDebuggingEnabled((parentActivity.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			webView.getSettings().setDomStorageEnabled(true);
			// Pages loaded from files may still read local content, but their scripts may not
			// fetch other file URLs or cross-origin resources.
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			webView.setVerticalFadingEdgeEnabled(false);
			webView.setHorizontalFadingEdgeEnabled(false);
			// Replaces the transparent background set above with the issue's preview colour.
			webView.setBackgroundColor(mCciEmbedKitIssueSettings.getIssuePreviewHtmlBackgroundColor());
			pageWebViewClient.setOverlay(overlayView);
			// The fit-to-width flag starts from the global embed-kit setting and is then tracked
			// per bundle by the toggles.
			pageBundle = new PageBundle(layout, previewView, null, webView, pageWebViewClient, position, currentPage.getIndex(), CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPageFitToWidth());
			pageBundle.webViewClient.setPreview(previewView);
		}

		return pageBundle;
	}

	/**
	 * Density DPI of the default display, handed to DocumentContainer for rendering.
	 */
	private int getDisplayDpi(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
	}

	/**
	 * Draws two page bitmaps side by side with a gutter of the configured width between them. With
	 * widths 700 and 700 and a gutter of 20, the canvas is 1420 pixels wide and the second page
	 * starts at x = 720. The height comes from the first bitmap, and the gutter stays unpainted in
	 * the new ARGB_8888 bitmap.
	 */
	private Bitmap combineImages(Bitmap firstPageBitmap, Bitmap secondPageBitmap) {
		int spread_bar_width = mCciEmbedKitIssueSettings.getIssuePreviewLandscapeGutterWidth();
		Bitmap bitmap = null;
		if (firstPageBitmap.getWidth() > secondPageBitmap.getWidth()) {
			bitmap = Bitmap.createBitmap(firstPageBitmap.getWidth() + secondPageBitmap.getWidth() + spread_bar_width, firstPageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(firstPageBitmap.getWidth() + secondPageBitmap.getWidth() + spread_bar_width, firstPageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(firstPageBitmap, 0f, 0f, null);
		canvas.drawBitmap(secondPageBitmap, firstPageBitmap.getWidth() + spread_bar_width, 0f, null);

		return bitmap;
	}

	/**
	 * Removing the bundle from activePages also makes any pending merge callback skip it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PageBundle pageBundle = (PageBundle) object;
		container.removeView(pageBundle.layout);

		if (pageBundle.webView != null) {
			pageBundle.webView.destroy();
		}
		if (pageBundle.pdfDocContainer != null) {
			pageBundle.pdfDocContainer.onDestroy();
			pageBundle.pdfDocContainer = null;
		}
		activePages.remove(pageBundle);
	}

	@Override
	public int getItemPosition(Object object) {
		PageBundle pageBundle = (PageBundle) object;
		// Re-locates the bundle's issue page in the current column. -1 means the page is gone, so
		// the pager destroys the item and re-instantiates that slot.
		int index = physicalIssue.getIndexInPhysicalSpan(horizontalIndex, pageBundle.pageIndex);
		if (index == -1) {
			return POSITION_NONE;
		}
		// A vertical index of -2 reports the item as unchanged without re-resolving its position.
		if (pageBundle.verticalIndex == -2) {
			return POSITION_UNCHANGED;
		}
		// Stores the new slot so getPageFromIssue and the operation-mode maps use it from now on.
		pageBundle.verticalIndex = index;
		return index;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((PageBundle) object).layout;
	}

	@Override
	public int getCount() {
		// The number of vertical slots in this column, which can differ between columns.
		return physicalIssue.getPhysicalSpanHeight(horizontalIndex);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);

		PageBundle pageBundle = (PageBundle) object;

		// Only a change to a web page triggers the shown and hidden switch and the realignment. A
		// PDF page just becomes current through the else branch.
		if (pageBundle != currentPageBundle && pageBundle.webView != null) {
			if (shown) {
				if (currentPageBundle != null) setPageAsHidden(currentPageBundle);
				setPageAsShown(pageBundle);
			}

			currentPageBundle = pageBundle;

			// If the new current page is a spread, every live page is shifted to line up with its
			// right edge at its present scroll. Otherwise every page is shifted to the current
			// page's margin and every spread is scrolled to its right edge.
			if (physicalIssue.getIssue().isDigital()) {
				if (isSpread(pageBundle)) {
					for (PageBundle pageBundleToAdjust : activePages) {
						movePageToMatchCurrentSpreadPageRightEdge(pageBundleToAdjust, pageBundle.webView.getScrollX());
					}
				} else {
					for (PageBundle pageBundleToAdjust : activePages) {
						movePageToMatchCurrentPageMargin(pageBundleToAdjust);
						if (isSpread(pageBundleToAdjust)) {
							scrollPageToRightEdge(pageBundleToAdjust);
						}
					}
				}
			}
		} else {
			currentPageBundle = pageBundle;
		}
	}

	/**
	 * Runs loadPage again for a live slot, so a page whose file was missing at instantiation can
	 * be loaded later. Does nothing if the pager has not instantiated that slot.
	 */
	public void reloadPage(int verticalIndex) {
		PageBundle pageBundle = getPageBundle(verticalIndex);
		if (pageBundle != null) {
			loadPage(pageBundle);
		}
	}

	/**
	 * Flips the current page first and then every other live page. Each PDF view flips its own
	 * mode and each web page flips its tracked flag, so a page whose mode already differed from
	 * the current one stays different after the toggle.
	 */
	public void toggleFitToWidth() {
		if (this.currentPageBundle.pdfDocContainer != null) {
			this.currentPageBundle.pdfDocContainer.getDocView().toggleFitToWidth();
		} else if (this.currentPageBundle.webView != null) {
			// Web pages cannot report their mode, so the flag is tracked here and flipped after
			// the script call. A PDF still merging has neither view yet.
			this.currentPageBundle.webView.evaluateJavascript(currentPageBundle.isFitToWidth ? "javascript:fitToHeight()" : "javascript:fitToWidth()", null);
			currentPageBundle.isFitToWidth = !currentPageBundle.isFitToWidth;
		}

		for (PageBundle pageBundle : activePages) {
			if (pageBundle != currentPageBundle) {
				if (pageBundle.pdfDocContainer != null) {
					pageBundle.pdfDocContainer.getDocView().toggleFitToWidth();
				} else if (pageBundle.webView != null) {
					pageBundle.webView.evaluateJavascript(pageBundle.isFitToWidth ? "javascript:fitToHeight()" : "javascript:fitToWidth()", null);
					pageBundle.isFitToWidth = !pageBundle.isFitToWidth;
				}
			}
		}
	}

	/**
	 * Reports whether the file the page needs is already on disk, which decides in instantiateItem
	 * whether a preview and overlay are shown. It chooses files the same way loadPage does: a
	 * single PDF, the left or last PDF for edge columns, left plus right PDFs for middle landscape
	 * columns, or a portrait or landscape web file.
	 */
	private boolean mainResourceAlreadyExists(Page page) {
		// Dummy pages have nothing to download, so they never get a preview.
		if (page.isDummy()) {
			return true;
		}
		if (page.hasPdf()) {
			String filename;
			File filePath;
			File nextFile = null;
			if (physicalIssue.isSinglePageViewMode() || page.getPresentAsSingle() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				filename = page.getPagePdf();
				filePath = physicalIssue.getIssue().getFile(filename);
			} else {
				int spreadLeftPageIndex = physicalIssue.getIssue().getLeftIndexForReplicaColumn(page.getIndex());;
				String pdfFilename = physicalIssue.getIssue().getPagePdfFiles().get(spreadLeftPageIndex);
				filePath = physicalIssue.getIssue().getFile(pdfFilename);

				// Edge columns need only one file: the left page's PDF in the first column, the
				// issue's last PDF in the last column.
				if (horizontalIndex == 0 || horizontalIndex == physicalIssue.getPhysicalSpanCount(false) - 1) {
					int indexToUse = spreadLeftPageIndex;
					if (horizontalIndex == physicalIssue.getPhysicalSpanCount(false) - 1) {
						indexToUse = physicalIssue.getIssue().getPagePdfFiles().size() - 1;
					}

					String nextPdfFilename = physicalIssue.getIssue().getPagePdfFiles().get(indexToUse);
					filePath = physicalIssue.getIssue().getFile(nextPdfFilename);
				} else {

					PageSpan leftSpan = physicalIssue.getIssue().getSpans().get(spreadLeftPageIndex);
					Page leftPage = leftSpan.getPage(0);
					// A dummy left page needs no file, so it counts as present.
					if (leftPage.isDummy()) {
						return true;
					}

					int indexSpreadRightPage = spreadLeftPageIndex + 1;

					if (indexSpreadRightPage >= physicalIssue.getIssue().getSpans().size()) {
						indexSpreadRightPage = physicalIssue.getIssue().getSpans().size() - 1;
					}

					PageSpan rightSpan = physicalIssue.getIssue().getSpans().get(indexSpreadRightPage);
					Page rightPage = rightSpan.getPage(0);
					// nextFile is set only when both halves are real pages; otherwise only the
					// left file has to exist.
					if (!leftPage.isDummy() && !rightPage.isDummy()) {
						int index = indexSpreadRightPage;
						nextFile = physicalIssue.getIssue().getFile(physicalIssue.getIssue().getPagePdfFiles().get(index));
					}
				}
			}

			return filePath.exists() && (nextFile == null || nextFile.exists());
		} else {
			String filename = null;
			if (physicalIssue.getIssue().isInterstitialPage(page.getIndex())) {
				// When the interstitial service supplies a view, no page file is needed.
				if ((interstitialService != null) && (interstitialService.provideInterstitialView() != null)) {
					return true;
				}
				if (physicalIssue.getIssue().hasResourcesForPage(page.getIndex())) {
					filename = physicalIssue.getIssue().getPortraitPageFiles().get(page.getIndex());
				}
			} else if (physicalIssue.isSinglePageViewMode() || page.getPresentAsSingle() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (physicalIssue.getIssue().hasResourcesForPage(page.getIndex())) {
					filename = physicalIssue.getIssue().getPortraitPageFiles().get(page.getIndex());
				}
			} else if (parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && parentActivity.get() instanceof IReaderView) {
				if (((IReaderView) parentActivity.get()).hasResourcesForLandscapePage(page.getIndex())) {
					filename = physicalIssue.getIssue().getLandscapePageFiles().get(page.getIndex());
				}
			}
			// No file name means the page has no resources yet, so it is treated as missing.
			if (filename != null) {
				File filePath = physicalIssue.getIssue().getFile(filename);
				boolean fileExists = filePath.exists();
				return fileExists;
			} else {
				return false;
			}
		}
	}

	/**
	 * Loads the page file into the bundle. PDFs go to loadPdfFileInView, either directly or after
	 * a merge; web files are read, rescaled and handed to the WebView. A file that does not exist
	 * yet leaves the page empty, and reloadPage can call this again later.
	 */
	private void loadPage(PageBundle pageBundle) {
		Page pageFromIssue = getPageFromIssue(pageBundle);
		String filename = null;
		File filePath;

		if (pageFromIssue.hasPdf()) {
			// One page on screen: the page's own PDF. Its spread flag comes from the page itself.
			if (physicalIssue.isSinglePageViewMode() || pageFromIssue.getPresentAsSingle() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				filename = pageFromIssue.getPagePdf();
				filePath = physicalIssue.getIssue().getFile(filename);
				if (filePath.exists()) {
					loadPdfFileInView(pageBundle, filePath, pageFromIssue.isSpread(), parseListOfLinks(pageFromIssue));
				}
			} else {
				int spreadLeftIndex = physicalIssue.getIssue().getLeftIndexForReplicaColumn(pageFromIssue.getIndex());
				String leftPdfFilename = physicalIssue.getIssue().getPagePdfFiles().get(spreadLeftIndex);
				File leftPdfFilePath = physicalIssue.getIssue().getFile(leftPdfFilename);

				// Edge columns load one PDF, the left page's in the first column and the issue's
				// last PDF in the last column, and never merge.
				if (horizontalIndex == 0 || horizontalIndex == physicalIssue.getPhysicalSpanCount(false) - 1) {
					int indexToUse = spreadLeftIndex;
					if (horizontalIndex == physicalIssue.getPhysicalSpanCount(false) - 1) {
						indexToUse = physicalIssue.getIssue().getPagePdfFiles().size() - 1;
					}

					String nextPdfFilename = physicalIssue.getIssue().getPagePdfFiles().get(indexToUse);
					File nextPdfFilePath = physicalIssue.getIssue().getFile(nextPdfFilename);

					if (nextPdfFilePath.exists()) {
						loadPdfFileInView(pageBundle, nextPdfFilePath, pageFromIssue.isSpread(), parseListOfLinks(pageFromIssue));
					}
				} else {

					// Spread and single-page columns already have one PDF covering the column, so
					// the left file is loaded as a spread.
					if (physicalIssue.getIssue().isSpreadAtColumn(spreadLeftIndex) || physicalIssue.getIssue().isSinglePageAtColumn(spreadLeftIndex)) {
						if (leftPdfFilePath.exists()) {
							loadPdfFileInView(pageBundle, leftPdfFilePath, true, parseListOfLinks(pageFromIssue));
						}
					} else {

						PageSpan leftSpan = physicalIssue.getIssue().getSpans().get(spreadLeftIndex);
						Page leftPage = leftSpan.getPage(0);
						// A dummy left page shows the interstitial view when one is provided, and
						// stays empty otherwise.
						if (leftPage.isDummy()) {
							if (interstitialService != null && interstitialService.provideInterstitialView() != null) {
								loadInterstitialView(pageBundle);
							}
						} else {
							int indexSpreadRightPage = spreadLeftIndex + 1;

							if (indexSpreadRightPage >= physicalIssue.getIssue().getSpans().size()) {
								indexSpreadRightPage = physicalIssue.getIssue().getSpans().size() - 1;
							}

							PageSpan rightSpan = physicalIssue.getIssue().getSpans().get(indexSpreadRightPage);
							Page rightPage = rightSpan.getPage(0);
							if (!leftPage.isDummy() && !rightPage.isDummy()) {
								String rightPdfFilename = physicalIssue.getIssue().getPagePdfFiles().get(indexSpreadRightPage);
								File rightPdfFilePath = physicalIssue.getIssue().getFile(rightPdfFilename);

								// Both halves must exist before merging. The blink links are taken
								// from both pages.
								if (leftPdfFilePath.exists() && rightPdfFilePath.exists()) {
									mergeAndLoadPdfsInView(pageBundle, leftPdfFilename, leftPdfFilePath, rightPdfFilename, rightPdfFilePath, parseListOfLinks(pageFromIssue, physicalIssue.getIssue().getPages().get(indexSpreadRightPage)));
								}
							}
						}
					}
				}
			}
		} else {
			// Dummy and interstitial web pages prefer the service's view and fall back to the
			// portrait page file.
			if (pageFromIssue.isDummy() || physicalIssue.getIssue().isInterstitialPage(pageFromIssue.getIndex())) {
				if ((interstitialService != null) && (interstitialService.provideInterstitialView() != null)) {
					loadInterstitialView(pageBundle);
					return;
				}

				if (physicalIssue.getIssue().hasResourcesForPage(pageFromIssue.getIndex())) {
					filename = physicalIssue.getIssue().getPortraitPageFiles().get(pageFromIssue.getIndex());
				}
			} else {
				if (physicalIssue.isSinglePageViewMode() || pageFromIssue.getPresentAsSingle() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (physicalIssue.getIssue().hasResourcesForPage(pageFromIssue.getIndex())) {
						filename = physicalIssue.getIssue().getPortraitPageFiles().get(pageFromIssue.getIndex());
					}
				} else if (parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (parentActivity.get() instanceof IReaderView) {
						if (((IReaderView) parentActivity.get()).hasResourcesForLandscapePage(pageFromIssue.getIndex())) {
							filename = physicalIssue.getIssue().getLandscapePageFiles().get(pageFromIssue.getIndex());
						}
					}
				}
			}
			if (filename != null) {
				// Only .xhtml and .html files are supported; any other extension throws a
				// RuntimeException out of loadPage.
				if (filename.endsWith(".xhtml") || filename.endsWith(".html")) {
					File filePathSource = physicalIssue.getIssue().getFile(filename);
					String path = "file://" + filePathSource.getPath();

					Log.i(getClass().getName(), "Now Loading '" + path + "'");

					if (filePathSource.exists()) {

						// The file content is rewritten for scale and loaded with the file's own
						// URL as base, so relative images and scripts resolve next to it.
						String pageContent = getScaledPageContents(pageBundle, filePathSource);

						if (filename.endsWith(".xhtml")) {
							pageBundle.webView.loadDataWithBaseURL(path, pageContent, "application/xhtml+xml", "UTF-8", null);
						} else if (filename.endsWith(".html")) {
							pageBundle.webView.loadDataWithBaseURL(path, pageContent, "text/html", "UTF-8", null);
						}
					} else {
						Log.i(getClass().getName(), "Page not ready yet");
					}
				} else {
					throw new RuntimeException("Page was not a supported type. (Must be xhtml or html)");
				}
			} else {
				Log.i(getClass().getName(), "Page not ready yet");
			}
		}
	}

	/**
	 * The interstitial view is one shared instance, and a View can have only one parent. It is
	 * detached from its previous page before being added here, centred at its own size.
	 */
	private void loadInterstitialView(PageBundle pageBundle) {
		if (Objects.requireNonNull(interstitialService.provideInterstitialView()).getParent() != null) {
			((ViewGroup) interstitialService.provideInterstitialView().getParent()).removeView(interstitialService.provideInterstitialView());
		}

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		View interstitialView = interstitialService.provideInterstitialView();
		pageBundle.layout.addView(interstitialView, layoutParams);
	}

	/**
	 * Collects the link of every clickable ad on the given pages, in page order. Duplicates are
	 * kept, and pages without ads add nothing.
	 */
	private List<String> parseListOfLinks(Page... pages) {
		List<String> links = new ArrayList<>();
		for (Page page : pages) {
			for (ClickableAd clickableAd : page.getClickableAds()) {
				links.add(clickableAd.getLink());
			}
		}
		return links;
	}

	/**
	 * The merged file sits next to the left PDF with "_landscape.pdf" in place of the extension;
	 * for example, a left file p3.pdf gives p3_landscape.pdf. An existing merged file is reused
	 * without merging again.
	 */
	private void mergeAndLoadPdfsInView(PageBundle pageBundle, String leftPdfFilename, File leftPdfFilePath, String rightPdfFilename, File rightPdfFilePath, List<String> blinkAbleLinks) {
		String mergedPath = leftPdfFilePath.getAbsolutePath().substring(0, leftPdfFilePath.getAbsolutePath().lastIndexOf(".")) + "_landscape.pdf";
		File mergedPdfFile = new File(mergedPath);
		if (!mergedPdfFile.exists()) {
			new AsyncTask<Object, Void, File>() {
				// The task receives the output path, the left path and the right path, in that
				// order, as its three arguments.
				protected File doInBackground(Object... paths) {
					try {
						return PDFUtil.mergePdfFiles(new File((String) paths[0]), new File((String) paths[1]), new File((String) paths[2]));
					} catch (Exception ex) {
						String cciObjectsJsonUrl = physicalIssue.getIssue().getCciObjectsJsonUrl();
						String leftPdf = ((String) paths[1]).substring(((String) paths[1]).lastIndexOf("/"));
						String rightPdf = ((String) paths[2]).substring(((String) paths[2]).lastIndexOf("/"));
						String output = ((String) paths[0]).substring(((String) paths[0]).lastIndexOf("/"));
						Timber.w(TimberUtils.processTimberLogMessage(cciObjectsJsonUrl + " - " + leftPdf + ", " + rightPdf + ", " + output));
						// The failure is logged with the issue URL and the file names, and the
						// task ends with a null result, so the page stays empty.
						return null;
					}
				}


				// Runs on the main thread. The page is loaded only if the merge produced a file
				// and the bundle is still live, so a page scrolled away during the merge is left
				// alone.
				protected void onPostExecute(File mergedFile) {
					if (mergedFile != null && mergedFile.exists() && activePages.contains(pageBundle)) {
						loadPdfFileInView(pageBundle, mergedFile, false, true, blinkAbleLinks);
					}
				}
			}.execute(mergedPath, leftPdfFilePath.getAbsolutePath(), rightPdfFilePath.getAbsolutePath());
		} else {
			// Cached merges load immediately as non-spread with blinking enabled, the same as a
			// fresh merge.
			loadPdfFileInView(pageBundle, mergedPdfFile, false, true, blinkAbleLinks);
		}
	}


	/**
	 * Builds a DocumentContainer for the file with the embed-kit settings, attaches it and its
	 * preview to the bundle, and adds its view to the page layout. Its listener feeds
	 * pageOperationMode, forwards taps, opens article or external links, and reports zoom gestures
	 * to analytics.
	 */
	private void loadPdfFileInView(final PageBundle pageBundle, File filePath, boolean isSpreadPage, final boolean blinkEnabled, List<String> blinkAbleLinks) {
		Log.d(TAG, "loadPdfFileInView: " + isSpreadPage);
		DocumentContainer documentContainer = new DocumentContainer(parentActivity.get(), physicalIssue.getIssue() != null ? physicalIssue.getIssue().getCciObjectsJsonUrl() : "", filePath.getName(), getDisplayDpi(parentActivity.get()), filePath.getAbsolutePath(), CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isPageFitToWidth() ? 1 : 0, isSpreadPage,
				CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isArticlesEnabled(),
				CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isDoubleTapToOpenArticle(),
				blinkEnabled, CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getMaxZoomScaleOnPage(), blinkAbleLinks);

		MuPDFCore muPDFCore = documentContainer.getCore();
		// Two pages per display only in landscape outside single-page mode; otherwise one.
		muPDFCore.setDisplayPages(physicalIssue.isSinglePageViewMode() || parentActivity.get().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 1 : 2);

		pageBundle.pdfDocContainer = documentContainer;
		pageBundle.pdfFile = filePath;
		documentContainer.setPreviewView(pageBundle.previewView);

		documentContainer.setDocumentEventListener(new DocumentContainer.DocumentEventListener() {

			@Override
			public void onDocMotion() {
				Log.d("ARA ", " Got it here!");
				// Marks this slot as busy with a gesture, so isPageInteractionOnGoing reports true
				// and the pager holds off.
				pageOperationMode.put(pageBundle.verticalIndex, true);
			}

			@Override
			public void onSingleTapOnDocArea() {
				((IReaderView) parentActivity.get()).tapOnNonClickableArea();
			}

			@Override
			public void onReadyToMoveToNextPage() {
				Log.d("ARA ", " Got it here! onReadyToMoveToNextPage");
				pageOperationMode.put(pageBundle.verticalIndex, false);
			}

			@Override
			public void onReadyToMoveToPreviousPage() {
				Log.d("ARA ", " Got it here! onReadyToMoveToPreviousPage");
				pageOperationMode.put(pageBundle.verticalIndex, false);
			}

			@Override
			public void onLinkClicked(HitLinkInfo linkInfo) {
				Log.d(TAG, "Got link clicked reported from pdf : " + linkInfo);
				if (!CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isArticlesEnabled()) {
					return;
				}
				String linkUri = linkInfo.link.getURI().replace("file://", "");
				// Ignores taps that arrive after the page was destroyed or its container was
				// cleared.
				if (linkUri == null || !activePages.contains(pageBundle) || pageBundle.pdfDocContainer == null) {
					return;
				}
				if (InternalURLHandler.isCciArticleTouchUrl(linkUri)) {
					String stringId = InternalURLHandler.articleIdInCallback(linkUri);
					if (stringId != null) {
						Article article = physicalIssue.getIssue().getArticle(stringId);
						if (article == null) { //if not the user might have clicked on a jump text
							String jumpOriginArticleId = physicalIssue.getIssue().getJumpOriginArticleId(stringId);
							if (jumpOriginArticleId !=null){
								article= physicalIssue.getIssue().getArticle(jumpOriginArticleId);
							}
							if (article== null){ //if not we dont know how to handle this.
								Log.w(TAG, "onLinkClicked: article with id " + stringId + " Not found");
								return;
							}
						}
						// Articles containing a table zoom to the tapped rectangle instead of
						// opening the article view.
						if (article.hasTableInArticle()) {
							pageBundle.pdfDocContainer.getDocView().zoomToLinkRect(article.getNormalizedBoundingRect(),linkInfo);
						} else {
							handleGoToArticleRequest(article);
						}
					}
				} else if (InternalURLHandler.isExternalUrl(Uri.parse(linkUri))) {
					handleExternalUrlRequest(Uri.parse(linkUri));
				}
			}

			@Override
			public void onDoubleTapOnPage(int pageNumber, String link, boolean isZoomOut, float scale) {
				Log.d(TAG, "onDoubleTapOnPage : " + pageNumber + " With link : " + link + " isZoomOut : " + isZoomOut + " scale : " + scale);
				if (!CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isArticlesEnabled()) {
					return;
				}
				// Article links report the event against the article; any other double tap reports
				// it against the issue's current page.
				if (link != null && !link.isEmpty() && InternalURLHandler.isCciArticleTouchUrl(link)) {
					String articleId = InternalURLHandler.articleIdInCallback(link);
					Article articleById = physicalIssue.getIssue().getCCIArticleJsonModel().getCCIArticleModelById(articleId);
					if (articleById != null) {
						reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, isZoomOut ? CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapOut : CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapIn, physicalIssue.getIssue(), articleById,scale);
					}
				} else {
					reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, isZoomOut ? CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapOut : CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapIn, physicalIssue.getIssue().getCurrentPage(), physicalIssue.getIssue(),scale);
				}
			}

			@Override
			public void onScaleOnPage(int pageNumber, String link, boolean isZoomOut, float scale) {
				Log.d(TAG, "onScaleOnPage : " + pageNumber + " With link : " + link + " isZoomOut : " + isZoomOut + " scale : " + scale);
				// A pinch reports against the article only when its link resolves to a known
				// article; otherwise it reports against the current page.
				if (link != null && !link.isEmpty() && InternalURLHandler.isCciArticleTouchUrl(link)) {
					String articleId = InternalURLHandler.articleIdInCallback(link);
					Article articleById = physicalIssue.getIssue().getCCIArticleJsonModel().getCCIArticleModelById(articleId);
					if (articleById != null) {
						reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, isZoomOut ? CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchOut : CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchIn, physicalIssue.getIssue(), articleById,scale);
					} else {
						reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, isZoomOut ? CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchOut : CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchIn, physicalIssue.getIssue().getCurrentPage(), physicalIssue.getIssue(), scale);
					}
				}else{
					reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, isZoomOut ? CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchOut : CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchIn, physicalIssue.getIssue().getCurrentPage(), physicalIssue.getIssue(), scale);
				}
			}
		});

		// Added after the preview, so the document view is drawn above it.
		pageBundle.layout.addView(pageBundle.pdfDocContainer.getDocView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}


	/**
	 * Posts the load to the main thread and disables blinking. Called from loadPage, it attaches
	 * the view on a later pass of the main loop; it does nothing once the Activity is gone.
	 */
	private void loadPdfFileInView(PageBundle pageBundle, File filePath, boolean isSpreadPage, List<String> linksToBlink) {
		if (parentActivity != null && parentActivity.get() != null) {
			parentActivity.get().runOnUiThread(new Runnable() {
				public void run() {
					loadPdfFileInView(pageBundle, filePath, isSpreadPage, false, linksToBlink);
				}
			});
		}
	}

	/**
	 * Lets a spread drag its neighbours along. While the current spread scrolls sideways, every
	 * live page follows its right edge; once it cannot scroll further right, non-spread pages snap
	 * back to no translation. When a non-current page refreshes, it re-aligns to the current page.
	 */
	private void ensureSpreadKeptInPlace(final PageBundle pageBundle) {
		DigitalWebView.Listener listener = new DigitalWebView.Listener() {

			@Override
			public void pageScrolled(int newX, int newY, int oldX, int oldY) {
				if (pageBundle != currentPageBundle) {
					return;
				}

				if (newX != oldX) {
					for (PageBundle pageBundleToAdjust : activePages) {
						if (currentPageBundle.webView.canScrollHorizontally(1)) {
							movePageToMatchCurrentSpreadPageRightEdge(pageBundleToAdjust, newX);
						} else {
							if (!isSpread(pageBundleToAdjust)) {
								moveNonSpreadPageToStart(pageBundleToAdjust);
							}
						}
					}
				}
			}

			@Override
			public void pageRefreshed() {
				if (pageBundle == currentPageBundle) {
					return;
				}
				if (isSpread(currentPageBundle)) {
					movePageToMatchCurrentSpreadPageRightEdge(pageBundle, currentPageBundle.webView.getScrollX());
				} else {
					scrollPageToRightEdge(pageBundle);
				}
			}
		};
		pageBundle.webView.setListener(listener);
	}

	@Override
	public boolean isPageInteractionOnGoing() {
		if (currentPageBundle == null) {
			return false;
		}
		// Web pages use the widget flag and PDF pages use the page flag. Either counts only when
		// it is exactly TRUE.
		if (currentPageBundle.webView != null) return widgetOperationMode.get(currentPageBundle.verticalIndex) == Boolean.TRUE;
		return pageOperationMode.get(currentPageBundle.verticalIndex) == Boolean.TRUE;
	}

	/**
	 * True only for a PDF page whose first child view extends past the reader's right edge while
	 * its left edge is at most 100. With a reader 1080 wide, a child spanning 0 to 2000 gives
	 * true, while a left edge of 150 gives false; web pages always give false.
	 */
	@Override
	public boolean canDoInnerScroll() {
		if (currentPageBundle == null) {
			return false;
		}
		if (currentPageBundle.pdfDocContainer != null) {
			ReaderView docView = currentPageBundle.pdfDocContainer.getDocView();
			if (docView != null) {
				Log.d(TAG, "isPageZoomedIn: " + docView.getScale());
				Log.d(TAG, "isPageZoomedIn:  getCurrX :" + docView.getScroller().getCurrX() + " , " + docView.getScroller().getFinalX());
				Log.d(TAG, "isPageZoomedIn:  diff : " + (docView.getScroller().getFinalX() - docView.getScroller().getCurrX()));
				Log.d(TAG, "isPageZoomedIn:  readerView : " + docView.getWidth());
				Log.d(TAG, "isPageZoomedIn:  childView : " + docView.getView(0).getLeft() + " ," + docView.getView(0).getRight());
				Log.d(TAG, "isPageZoomedIn:  childView width , measuredWidth: " + docView.getView(0).getWidth() + ", " + docView.getView(0).getMeasuredWidth());
				Log.d(TAG, "isPageZoomedIn: canScrollHorizontally " + (docView.getView(0).canScrollHorizontally(1) || docView.getView(0).canScrollHorizontally(-1)));

				if (docView.getView(0).getRight() > docView.getWidth() && docView.getView(0).getLeft() <= 100) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasWebViewInCurrentPage() {
		return currentPageBundle != null && currentPageBundle.webView != null;
	}

	@Override
	public JumpPolygon[] getCurrentJumpPolygons() {
		// Returns null when no polygons were stored for the current slot.
		return pageJumpPolygons.get(currentPageBundle.verticalIndex);
	}

	/**
	 * The current page's web client is told at once. setPrimaryItem skips shown and hidden changes
	 * while shown is false.
	 */
	public void hidden() {
		shown = false;
		if (currentPageBundle != null) setPageAsHidden(currentPageBundle);
	}

	public void shown() {
		shown = true;
		if (currentPageBundle != null) setPageAsShown(currentPageBundle);
	}

	/**
	 * True when the current page is a spread scrolled fully to its left (scroll 0). Needs a
	 * current page with a web view.
	 */
	public boolean isScrollLocked() {
		return isSpread(currentPageBundle) && currentPageBundle.webView.getScrollX() == 0;
	}

	/**
	 * Forwards only when the host Activity implements IReaderView; otherwise the request is
	 * dropped.
	 */
	public void goToPage(String nextPage) {
		if (parentActivity.get() instanceof IReaderView) {
			((IReaderView) parentActivity.get()).gotoPage(nextPage);
		}
	}

	private void setPageAsHidden(PageBundle pageBundle) {
		Log.d(getClass().getName(), "Hiding web view in horizonal spanIndex " + horizontalIndex + ", vertical spanIndex " + pageBundle.verticalIndex);

		if (pageBundle.webViewClient != null) pageBundle.webViewClient.hidden();
	}

	private void setPageAsShown(PageBundle pageBundle) {
		Log.d(getClass().getName(), "Showing web view in horizonal spanIndex " + horizontalIndex + ", vertical spanIndex " + pageBundle.verticalIndex);

		if (pageBundle.webViewClient != null) pageBundle.webViewClient.shown();
	}

	/**
	 * Rewrites the viewport for the device. Pages whose html tag is marked as portrait and scaled
	 * get their default initial and minimum scale replaced by calculateScale, so a scale of 0.75
	 * yields "initial-scale=0.75". If an issue maximum zoom other than -1 is set, the first
	 * maximum-scale value is replaced, so "maximum-scale=2.5" with a setting of 4 becomes
	 * "maximum-scale=4".
	 */
	private String getScaledPageContents(PageBundle pageBundle, File filePathSource) {
		String pageContent = FileBatchIO.readText(filePathSource);
		double scale = calculateScale();

		if (pageContent.contains("<html xmlns=\"http://www.w3.org/1999/xhtml\" class=\"portrait scaled")) {
			pageContent = pageContent.replace("initial-scale=1.0", "initial-scale=" + scale);
			pageContent = pageContent.replace("minimum-scale=0.3", "minimum-scale=" + scale);
		} else if (pageContent.contains("<html class=\"portrait scaled")) {
			pageContent = pageContent.replace("initial-scale=1.0", "initial-scale=" + scale);
			pageContent = pageContent.replace("minimum-scale=0.3", "minimum-scale=" + scale);
		}
		if (mCciEmbedKitIssueSettings.getIssueMaxZoomFactor() != -1 && pageContent.contains("maximum-scale=")) {
            int index = pageContent.indexOf("maximum-scale=");
            if (index != -1) {
                pageContent = pageContent.replaceFirst("maximum-scale=[0-9]*\\.?[0-9]*", "maximum-scale=" + mCciEmbedKitIssueSettings.getIssueMaxZoomFactor());
            }
        }
		return pageContent;
	}

	/**
	 * Picks the scale that fits the design width into the window in dp, capped at 1. With a model
	 * aspect of 0.75 and a 400 by 800 dp window (0.5), the width binds: 400 / a design width of
	 * 1000 = 0.4. With an 800 by 400 dp window (2.0), the height binds: 400 × 0.75 / 1000 = 0.3.
	 */
	protected double calculateScale() {
		double issueAspectRatio = physicalIssue.getIssue().getModelPageAspectRatio();
		double windowWidth = getWindowWidthInDensityIndependentPixels();
		double windowHeight = getWindowHeightInDensityIndependentPixels();

		if (issueAspectRatio >= (double) windowWidth / windowHeight) {
			double scale = windowWidth / physicalIssue.getIssue().getDesignWidth();
			scale = (scale > 1.0 ? 1.0 : scale);
			return scale;
		} else {
			double scale = (windowHeight * issueAspectRatio) / physicalIssue.getIssue().getDesignWidth();
			scale = (scale > 1.0 ? 1.0 : scale);
			return scale;
		}
	}

	/**
	 * Uses the bundle's current vertical index, which getItemPosition keeps up to date after pages
	 * move.
	 */
	private Page getPageFromIssue(PageBundle pageBundle) {
		Page pageFromIssue = physicalIssue.getPhysicalPage(horizontalIndex, pageBundle.verticalIndex);
		return pageFromIssue;
	}

	private boolean isSpread(PageBundle pageBundle) {
		Page page = getPageFromIssue(pageBundle);
		return page.isSpread();
	}

	/**
	 * Shifts pageToMove left by the side margin of the standard page. With a display 1080 wide and
	 * a standard page 900 wide visible, the margin is 90, giving a translation of -90. Only the
	 * standard page's width enters the sum.
	 */
	private void movePageToMatchOtherPageMargin(PageBundle pageToMove, PageBundle standard, boolean animate) {
		final int otherMargin = (getWidth(display) - getVisiblePageWidthInActualPixels(standard)) / 2;
		float requiredTranslation;

			requiredTranslation = -otherMargin;

		translateView(pageToMove, requiredTranslation, animate);
	}

	/**
	 * With itself as standard, a right-gravity page moves left by its own margin and ends up
	 * centred.
	 */
	private void placePageInCenter(PageBundle pageToMove) {
		movePageToMatchOtherPageMargin(pageToMove, pageToMove, false);
	}

	/**
	 * Animates only when the page being moved is the current page.
	 */
	private void movePageToMatchCurrentPageMargin(PageBundle pageToMove) {
		movePageToMatchOtherPageMargin(pageToMove, currentPageBundle, pageToMove == currentPageBundle);
	}

	/**
	 * Aligns pageToMove's right edge with the visible right edge of the current spread. With a
	 * spread 2000 wide scrolled to 500 and a page 900 wide on a display 1080 wide, the page counts
	 * as 1080 wide and is translated 2000 - 500 - 1080 = 420. At a scroll of 1000 the result is
	 * -80, so the page scrolls its content to 80 and the translation stays 0.
	 */
	private void movePageToMatchCurrentSpreadPageRightEdge(PageBundle pageToMove, int scrollX) {
		int targetVisibleRight = getPageWidthInActualPixels(currentPageBundle);

		int pageToMoveWidth = getPageWidthInActualPixels(pageToMove);
		int pageToMoveGuaranteedVisibleWidth = Math.max(pageToMoveWidth, getWidth(display));

		int requiredTranslation = targetVisibleRight - scrollX - pageToMoveGuaranteedVisibleWidth;

		if (requiredTranslation <= 0) {
			pageToMove.webView.scrollTo(-1 * requiredTranslation, 0);
			requiredTranslation = 0;
		}

		boolean animate = pageToMove == currentPageBundle;
		translateView(pageToMove, requiredTranslation, animate);
	}

	/**
	 * Scrolls so the page's right edge meets the screen's; a page 2000 wide on a display 1080 wide
	 * scrolls to 920.
	 */
	private void scrollPageToRightEdge(PageBundle pageToMove) {
		int width = getPageWidthInActualPixels(pageToMove);
		pageToMove.webView.scrollTo(width - getWidth(display), 0);
	}

	private void translateView(PageBundle pageBundle, float requiredTranslation, boolean animate) {
		DigitalWebView webView = pageBundle.webView;

		// An unchanged target starts no new animation, so repeated alignment calls during
		// scrolling stay cheap.
		if (webView.getTranslationX() == requiredTranslation) {
			return;
		}

		if (animate) {
			webView.animate().translationX(requiredTranslation).setDuration(TRANSLATION_ANIMATION_DURATION);
		} else {
			webView.setTranslationX(requiredTranslation);
		}
	}

	private void moveNonSpreadPageToStart(PageBundle pageBundle) {
		pageBundle.webView.setTranslationX(0f);
	}

	/**
	 * Clamp the page's pixel size to the display, so a wide spread's visible width is at most the
	 * screen width.
	 */
	private int getVisiblePageWidthInActualPixels(PageBundle pageBundle) {
		return Math.min(getPageWidthInActualPixels(pageBundle), getWidth(display));
	}

	private int getVisiblePageHeightInActualPixels(PageBundle pageBundle) {
		return Math.min(getPageHeightInActualPixels(pageBundle), getHeight(display));
	}

	/**
	 * If the issue's model aspect is at least the screen's, the page is width-bound: display width
	 * × page width / model width. Otherwise it is height-bound: display height × page height /
	 * model height × page aspect. On a 1080 by 1920 display (0.5625) with a model aspect of 0.75,
	 * a spread twice the model width comes out 2160 wide.
	 */
	private int getPageWidthInActualPixels(PageBundle pageBundle) {
		Page page = getPageFromIssue(pageBundle);
		if (physicalIssue.getIssue().getModelPageAspectRatio() >= (double) getWidth(display) / getHeight(display)) {
			return (int) (getWidth(display) * ((double) page.getWidth() / physicalIssue.getIssue().getModelPageWidth()));
		} else {
			return (int) (getHeight(display) * ((double) page.getHeight() / physicalIssue.getIssue().getModelPageHeight()) * page.getAspectRatio());
		}
	}

	/**
	 * Height with the same bound as the width above: a width-bound page divides its pixel width by
	 * its aspect, and a height-bound page scales the display height.
	 */
	private int getPageHeightInActualPixels(PageBundle pageBundle) {
		Page page = getPageFromIssue(pageBundle);
		if (physicalIssue.getIssue().getModelPageAspectRatio() >= (double) getWidth(display) / getHeight(display)) {
			double width = getWidth(display) * ((double) page.getWidth() / physicalIssue.getIssue().getModelPageWidth());
			return (int) (width / page.getAspectRatio());
		} else {
			return (int) (getHeight(display) * ((double) page.getHeight() / physicalIssue.getIssue().getModelPageHeight()));
		}
	}

	/**
	 * Both dp sizes are truncated to whole numbers before calculateScale compares and divides
	 * them.
	 */
	private int getWindowWidthInDensityIndependentPixels() {
		float density = parentActivity.get().getResources().getDisplayMetrics().density;
		return (int) (getWidth(display) / density);
	}

	private int getWindowHeightInDensityIndependentPixels() {
		float density = parentActivity.get().getResources().getDisplayMetrics().density;
		return (int) (getHeight(display) / density);
	}

	/**
	 * Every live web page is notified, not only the current one.
	 */
	public void notifyAnalyticsServiceForPageView() {
		for (PageBundle pageBundle : activePages) {
			if (pageBundle.webViewClient != null) {
				pageBundle.webViewClient.notifyAnalyticsServiceForSelectedPageView();
			}
		}
	}

	public BookmarkData getBookMarkData() {
		// The bookmark is keyed by the issue's current page id, not by the page in the current
		// bundle, and captures the current layout.
		if (currentPageBundle != null)
			return BookmarkHelper.prepareBookmarkData(currentPageBundle.layout, physicalIssue.getIssue(), physicalIssue.getIssue().getCurrentPage().getId(), Bookmark.Type.PAGE);
		else
			return null;
	}

	public void handleGoToArticleRequest(final Article article) {
		if (article != null) {
			// Digital issues always open the article. Other issues open it only when the article
			// JSON model knows the id, and otherwise the request is dropped without any event.
			if (physicalIssue.getIssue().isDigital() || physicalIssue.getIssue().getCCIArticleJsonModel().getCCIArticleModelById(article.getId()) != null) {
				physicalIssue.getIssue().setCurrentArticle(article.getId());
				CCIArticleManager.INSTANCE.setLastSelectedArticleInfo(article.getId());
				if (parentActivity.get() instanceof IReaderView) {
					((IReaderView) parentActivity.get()).showArticleView(true, true);
				}
				// The article's index is passed where the event expects a percentage.
				reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView, CCIEventActionEnum.CCIEventActionEmbedKitPageArticleClick, physicalIssue.getIssue(), article, article.getIndex());

			}
		}
	}

	public void handleExternalUrlRequest(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			parentActivity.get().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no installed app handles this scheme
		}
	}

	/**
	 * A null page is reported with empty strings for all page fields. The issue must not be null.
	 */
	protected void reportEvent(final CCIEventContextEnum context, final CCIEventActionEnum action, Page page, Issue issue, float percentage) {
		EventPageInformation pageInfo;
		if (page != null) {
			pageInfo = new EventPageInformation(page.getSectionName(), page.getLayoutDesk(), page.getId(), page.getPageNo(), page.getName());
		} else {
			pageInfo = new EventPageInformation("", "", "", "", "");
		}
		Notifier.pageViewed(new CCIPageEvent(context, action, pageInfo.mPage,percentage, Collections.emptyMap(),
				SystemInformationUtil.getEnvironmentInformation(parentActivity.get()),
				new EventIssueInformation(issue.getPublicationName(), issue.getIssueName(), issue.getZoneCont(), issue.getEditionCont(), issue.getDate(), issue.getDataState().getCCIObjectsJsonUrl(), issue.getId(), issue.getId(), issue.getIssueInternalId()), pageInfo));
	}

	private void reportEvent(final CCIEventContextEnum context, final CCIEventActionEnum action, Issue issue, Article article, float percentage) {
		Map<String, String> extraParams = new HashMap<>();
		Page articlePage = article.getPage();
		// Extra parameters are added only when the article has a page; isDoublePage is "0"
		// whenever isSinglePageShowing is true for that page.
		if (articlePage != null) {
			extraParams.put("percentage", article.pageCoverage());
			extraParams.put("isSpread", articlePage.isSpread() ? "1" : "0");
			extraParams.put("isDoublePage", isSinglePageShowing(articlePage) ? "0" : "1");
		}
		AnalyticsHelper.Companion.reportArticleEvent(context, action, article, issue, percentage, extraParams, parentActivity.get().getBaseContext(), "");
	}

	/**
	 * Snapshots the current page's layout, so a current page must exist.
	 */
	public Bitmap getPageSnapshot() {
		return DisplayUtil.takeViewSnapShot(currentPageBundle.layout);
	}

	/** The PDF file the current page shows (a merged sheet in landscape), or null. */
	protected File getShownPdfFile() {
		return currentPageBundle == null || currentPageBundle.pdfDocContainer == null ? null : currentPageBundle.pdfFile;
	}

	public View getViewToBookmark() {
		return null;
	}

	/**
	 * PDF pages ask their view for the mode; web pages return the flag tracked in the bundle.
	 */
	public boolean isFitToWidth() {
		if (this.currentPageBundle.pdfDocContainer != null) {
			return this.currentPageBundle.pdfDocContainer.getDocView().isFitToWidth();
		} else {
			return this.currentPageBundle.isFitToWidth;
		}
	}

	/**
	 * Sets an absolute mode on every live page, unlike the toggle. PDF views take 1 for
	 * fit-to-width and 0 for fit-to-height, the same mapping the DocumentContainer constructor
	 * receives.
	 */
	public void showAsFitToWidth(boolean isFitToWidth) {
		for (PageBundle pageBundle : activePages) {
			if (pageBundle.pdfDocContainer != null) {
				pageBundle.pdfDocContainer.getDocView().showWithScreenMode(isFitToWidth ? 1 : 0);
			} else if (pageBundle.webView != null) {
				pageBundle.webView.evaluateJavascript(isFitToWidth ? "javascript:fitToWidth()" : "javascript:fitToHeight()", null);
				pageBundle.isFitToWidth = isFitToWidth;
			}
		}
	}

	public boolean isPageReady() {
		// Ready only when a current page exists and no live bundle is still without a view. A
		// landscape PDF waiting on its merge, or a file not yet downloaded, keeps this false.
		boolean currentPageReady = (currentPageBundle != null && (currentPageBundle.pdfDocContainer != null || currentPageBundle.webView != null));
		for (PageBundle activePage : this.activePages) {
			if (activePage.webView == null && activePage.pdfDocContainer == null) {
				currentPageReady = false;
				break;
			}
		}
		return currentPageReady;
	}

	public boolean isSinglePageShowing(Page page) {
		// True if any condition holds: spread, presented as single, single-page mode, portrait, or
		// the first or last column.
		return page.isSpread() || page.getPresentAsSingle() || physicalIssue.isSinglePageViewMode() || parentActivity.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || (horizontalIndex == 0) || (horizontalIndex == physicalIssue.getPhysicalSpanCount(false) - 1);
	}

	/**
	 * State of one pager item: the pager uses layout as the item view, verticalIndex is its pager
	 * slot and pageIndex is its page's index in the issue. A bundle holds a web view and client,
	 * or later a PDF container, never both; pdfFile is set together with the container.
	 */
	private class PageBundle {

		public FrameLayout layout;
		public PageWebViewClient webViewClient;
		public DigitalWebView webView;
		public DocumentContainer pdfDocContainer;
		public int verticalIndex;
		public int pageIndex;
		public View previewView;
		boolean isFitToWidth;
		File pdfFile;

		public PageBundle(FrameLayout layout, View previewView, DocumentContainer docContainer, DigitalWebView webView, PageWebViewClient webViewClient, int verticalIndex, int pageIndex, boolean isFitToWidth) {
			this.isFitToWidth = isFitToWidth;
			this.layout = layout;
			this.previewView = previewView;
			this.pdfDocContainer = docContainer;
			this.webView = webView;
			this.webViewClient = webViewClient;
			this.verticalIndex = verticalIndex;
			this.pageIndex = pageIndex;
		}
	}
}
