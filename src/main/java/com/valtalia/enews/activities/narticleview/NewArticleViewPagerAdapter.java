/*
 * Builds one ViewPager page per article of an Issue and keeps each live page's views in a Bundle
 * held in mActiveBundles, keyed by page position. instantiateItem creates the body and widget web
 * views, has prepareArticleViews build the page's view tree, registers the Bundle, and then calls
 * loadPage, which either inserts a PDF cutout view or loads the article HTML. Full-screen media
 * requests move a page's MediaViewGroup into a black container run by MediaFullScreenController,
 * and stopping moves it back into its original LinearLayout. destroyItem frees the web views,
 * removes the scroll listener and drops the Bundle. The mIsWidgetInOperation flag is shared with
 * the scroll views and is cleared on any scroll.
 */
package com.valtalia.enews.activities.narticleview;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;

import com.artifex.mupdf.viewer.DocumentContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaFullScreenController;
import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaPresenceInArticle;
import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaViewGroup;
import com.valtalia.enews.activities.pageview.digital.workarounds.jump.JumpPolygon;
import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.manager.AnalyticsServiceManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Bookmark;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.reader.ArticleReaderHelper;
import com.valtalia.enews.reader.IReaderView;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.AnalyticsHelper;
import com.valtalia.enews.util.DisplayUtil;
import com.valtalia.enews.util.IssueUtil;
import com.valtalia.lib.enews.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;

public class NewArticleViewPagerAdapter extends PagerAdapter implements ArticleViewComponentContainer, IImageChangeListener {
    /**
     * Article id sent to analytics when the selected position is past the issue's article list.
     */
    private static final String NOART = "NOART";
    /**
     * Tag that marks the cutout view inside a page container, so a reload can find and remove the
     * previous one.
     */
    private static final String CUTOUT_VIEW_TAG = "articleCutoutView";
    /**
     * Horizontal padding of the body and widget web views, in dp; it is converted to pixels on
     * each use.
     */
    public static final int WEBVIEW_PADDING = 15;
    /**
     * Bundles for the pages currently instantiated, keyed by pager position; an entry exists only
     * between instantiateItem and destroyItem, and every lookup here treats a missing entry as a
     * page that is not live.
     */
    private final SparseArray<Bundle> mActiveBundles = new SparseArray<>();
    private final Issue issue;
    private final Activity parentActivity;
    /**
     * Set by setMediaInOperation, read back by isPageInteractionOnGoing, and reset to false
     * whenever a scroll view page scrolls.
     */
    private boolean mIsWidgetInOperation = false;

    /**
     * Per-page holder of the views a page needs after it is built. wholeArticleViewContainer and
     * the progress bar are set only on the FrameLayout path of prepareArticleViews, and the
     * original media parent only on the scroll view path.
     */
    private class Bundle {
        public FrameLayout wholeArticleViewContainer;
        private SparseArray<NewArticlePageWebView> mWebviews = new SparseArray<>(3);
        public ProgressBar getProgressBar() {
            return mProgressBar;
        }

        public void setProgressBar(ProgressBar mProgressBar) {
            this.mProgressBar = mProgressBar;
        }

        private ProgressBar mProgressBar;
        private ArticleImageGallery mImageViewGallery;
        private WidgetWebView widgetWebView;
        private ViewGroup fullScreenView;
        private LinearLayout originalParentLayoutOfMediaView;
        private MediaViewGroup mediaViewGroup;
        private TabLayout pagerTabIndicator;
        private NewArticlePageWebView bodyWebView;
        private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

        public ArticleImageGallery getImageGallery() {
            return mImageViewGallery;
        }

        public void setImageViewGallery(ArticleImageGallery imageGallery) {
            this.mImageViewGallery = imageGallery;
        }

        public void setWidgetWebView(WidgetWebView widgetWebView) {
            this.widgetWebView = widgetWebView;
        }

        public WidgetWebView getWidgetWebView() {
            return widgetWebView;
        }

        public ViewGroup getFullScreenView() {
            return fullScreenView;
        }

        public void setFullScreenView(ViewGroup fullScreenView) {
            this.fullScreenView = fullScreenView;
        }

        public void setOriginalParentLayoutOfMediaView(LinearLayout originalParentLayoutOfMediaView) {
            this.originalParentLayoutOfMediaView = originalParentLayoutOfMediaView;
        }

        public LinearLayout getOriginalParentLayoutOfMediaView() {
            return originalParentLayoutOfMediaView;
        }

        public void setMediaViewGroup(MediaViewGroup mediaViewGroup) {
            this.mediaViewGroup = mediaViewGroup;
        }

        public MediaViewGroup getMediaViewGroup() {
            return mediaViewGroup;
        }

        public void setImagePagerTabIndicator(TabLayout pagerTabIndicator) {
            this.pagerTabIndicator = pagerTabIndicator;
        }

        public TabLayout getImagePagerTabIndicator() {
            return pagerTabIndicator;
        }

        public void setBodyWebView(NewArticlePageWebView bodyWebView) {
            this.bodyWebView = bodyWebView;
        }

        public NewArticlePageWebView getBodyWebView() {
            return bodyWebView;
        }
    }

    public NewArticleViewPagerAdapter(Issue issue, Activity activity) {
        this.issue = issue;
        this.parentActivity = activity;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
        // notifyDataSetChanged rather than keep existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The body web view is marked important for accessibility only when the pager had no
        // children yet, which means only the first page added to an empty container.
        NewArticlePageWebView webView = createNewWebView(position,container.getChildCount() == 0);
        webView.setTag(container.getContext().getString(R.string.accessibility_article_webview_tag, position));

        WidgetWebView widgetWebView = createWidgetWebView(position);
        // Exposes MediaWebInterface, which calls back into this adapter, to the widget page's
        // JavaScript under the name "app".
        widgetWebView.addJavascriptInterface(new MediaWebInterface(this), "app");

        Bundle curBundle = new Bundle();
        curBundle.setBodyWebView(webView);
        curBundle.setWidgetWebView(widgetWebView);
        View curView = prepareArticleViews(position, curBundle);

        // The Bundle must be registered before loadPage, which looks it up by position and does
        // nothing when it is absent.
        mActiveBundles.put(position, curBundle);
        loadPage(position);
        container.addView(curView);
        return curView;
    }

    /**
     * Builds the page root and returns it. With objects JSON version 6 or higher, or an online
     * article, the root is a FrameLayout that holds the body web view, or nothing in cutout mode,
     * and then a progress bar. For an older offline article outside cutout mode, the root is a
     * NonInterceptingScrollView that holds the media group stacked above the body web view, and it
     * returns early with no progress bar. An older offline article in cutout mode falls through to
     * the FrameLayout with only the progress bar.
     */
    private View prepareArticleViews(int position, Bundle curBundle) {
        FrameLayout wholeArticleViewContainer = new FrameLayout(parentActivity);
        View curView = wholeArticleViewContainer;
        if(issue.getCciObjectsJsonVersion() >= 6d || IssueUtil.shouldShowOnlineArticle(issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(position).getOnlineURL())){
            // In cutout mode the body web view is left out and loadPage later adds the cutout view
            // to this container.
            if(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getCurrentArticleViewType() != IReaderView.ARTICLE_VIEW_TYPE.CUTOUT.ordinal()) {
                wholeArticleViewContainer.addView(curBundle.getBodyWebView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }else {
            if(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getCurrentArticleViewType() != IReaderView.ARTICLE_VIEW_TYPE.CUTOUT.ordinal()){
                curView = new NonInterceptingScrollView(parentActivity,position);
                ((NonInterceptingScrollView) curView).setPageComponentContainer(this);
                ((NonInterceptingScrollView) curView).setMediStatusController(this);

                if(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getCurrentArticleViewType() !=
                        IReaderView.ARTICLE_VIEW_TYPE.CUTOUT.ordinal())
                {
                    ((NonInterceptingScrollView) curView).addView(wholeArticleViewContainer);
                    ((NonInterceptingScrollView) curView).getViewTreeObserver().addOnScrollChangedListener(curBundle.scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            setMediaInOperation(false);
                        }
                    });
                }

                NewArticlePageWebView webView = curBundle.getBodyWebView();
                LinearLayout linearLayout = new LinearLayout(parentActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // Media is added to the LinearLayout before the web view, so it sits above the
                // article body; requestStoppingFullScreen puts it back at index 0 for the same
                // reason.
                prepareMediaViewGroupIfHasMedia(position, linearLayout, curBundle);

                linearLayout.addView(webView);

                // Kept so requestStoppingFullScreen can return the media group to this layout
                // after full screen.
                curBundle.setOriginalParentLayoutOfMediaView(linearLayout);
                wholeArticleViewContainer.addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                return curView;
            }
        }
        curBundle.wholeArticleViewContainer = wholeArticleViewContainer;
        ProgressBar progressBar = (ProgressBar) parentActivity.getLayoutInflater().inflate(R.layout.n_article_progress_bar, null);
        // The spinner is a fixed 50 dp square centered in the page;
        // onFinishLoadingArticleComponent hides it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.getPixelFromDP(parentActivity.getResources().getDisplayMetrics(), 50), DisplayUtil.getPixelFromDP(parentActivity.getResources().getDisplayMetrics(), 50));
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        curBundle.setProgressBar(progressBar);
        wholeArticleViewContainer.addView(progressBar);
        return curView;
    }

    /**
     * Builds the media group only when the article has an image or a widget. If it has images, the
     * gallery is prepared and the widget is not; only without images is the widget prepared.
     * parentView may be null when called from requestStartingFullScreen, and it is used only when
     * canNotShowSingleArticle holds.
     */
    private void prepareMediaViewGroupIfHasMedia(int position, LinearLayout parentView, Bundle curBundle) {
        Article curArticle = issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(position);
        MediaPresenceInArticle mediaPresenceInArticle = getMediaPresenceInArticle(position);

        if (mediaPresenceInArticle.hasAnyMedia) {
            ArticleImageGallery imageViewGallery = new ArticleImageGallery(parentActivity);
            WidgetWebView widgetWebView = curBundle.getWidgetWebView();

            if (mediaPresenceInArticle.hasImage) {
                imageViewGallery.prepare(position,0,this,parentActivity);
                ArticleImageGalleryAdapter adapter = new ArticleImageGalleryAdapter(new WeakReference<Activity>(parentActivity), issue.getId(),this,curArticle.getCCIArticleImageModels(), position,this);
                imageViewGallery.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageViewGallery.setAdapter(adapter);
                curBundle.setImageViewGallery(imageViewGallery);
            } else if (mediaPresenceInArticle.hasWidget) {
                widgetWebView.prepare(position,(float) curArticle.getCCIArticleWidgetModel().getAspectRatio(),this,parentActivity);
            }
            MediaViewGroup mediaViewGroup = new MediaViewGroup(parentActivity, mediaPresenceInArticle, imageViewGallery, widgetWebView);
            if(canNotShowSingleArticle(position)) {
                parentView.addView(mediaViewGroup);
            }
            // A tab indicator is created only for a gallery of two or more images, and it is bound
            // to the gallery's pages.
            if (mediaPresenceInArticle.hasImage && imageViewGallery.getAdapter().getCount() > 1) {
                LinearLayout.LayoutParams indicatorWrapperLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                indicatorWrapperLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                TabLayout tabIndicator = (TabLayout) parentActivity.getLayoutInflater().inflate(R.layout.pager_indicator_tab_layout, null);
                tabIndicator.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabIndicator.setupWithViewPager(imageViewGallery);

                curBundle.setImagePagerTabIndicator(tabIndicator);

            }
            curBundle.setMediaViewGroup(mediaViewGroup);
        }
    }

    @SuppressLint({"NewApi", "JavascriptInterface"})
    private ViewGroup getArticleCutoutView(Context context, File f) {
        float maxZoomScaleOnPage = CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getMaxZoomScaleOnPage();

        return new DocumentContainer(
                context,
                issue.getCciObjectsJsonUrl(),
                f.getName(),
                context.getResources().getDisplayMetrics().densityDpi,
                f.getAbsolutePath(),
                0,
                false,
                false,
                false,
                false,
                maxZoomScaleOnPage,
                null).getDocView();
    }

    /**
     * Media flags come from two tests: whether the article has a widget model, and whether its
     * image list is non-empty.
     */
    private MediaPresenceInArticle getMediaPresenceInArticle(int position) {
        Article curArticle = issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(position);
        return new MediaPresenceInArticle(curArticle.getCCIArticleWidgetModel() != null,
                !curArticle.getCCIArticleImageModels().isEmpty());
    }

    /**
     * Same flags as the position-based overload, but for an Article already in hand.
     */
    private MediaPresenceInArticle getMediaPresenceInArticle(Article curArticle) {
        return new MediaPresenceInArticle(curArticle.getCCIArticleWidgetModel() != null,
                !curArticle.getCCIArticleImageModels().isEmpty());
    }

    /**
     * Full-screen root for image media: a black, centered NestedScrollView whose content fills the
     * viewport.
     */
    private NestedScrollView getFullScreenViewForImageMedia() {
        NestedScrollView fullScreenViewContainer = new NestedScrollView(parentActivity);
        FrameLayout.LayoutParams fullScreenViewContainerLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        fullScreenViewContainer.setFillViewport(true);
        fullScreenViewContainerLayoutParam.gravity = Gravity.CENTER;
        fullScreenViewContainer.setLayoutParams(fullScreenViewContainerLayoutParam);
        fullScreenViewContainer.setBackgroundColor(parentActivity.getResources().getColor(android.R.color.black));
        return fullScreenViewContainer;
    }

    /**
     * Full-screen root for widget media: a black, vertical LinearLayout that centers its child.
     */
    private LinearLayout getFullScreenViewForWidgetMedia() {
        LinearLayout widgetFullScreenContainer = new LinearLayout(parentActivity);
        widgetFullScreenContainer.setGravity(Gravity.CENTER);
        widgetFullScreenContainer.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams widgetParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        widgetParameters.gravity = Gravity.CENTER;

        widgetFullScreenContainer.setLayoutParams(widgetParameters);
        widgetFullScreenContainer.setBackgroundColor(parentActivity.getResources().getColor(android.R.color.black));

        return widgetFullScreenContainer;
    }

    /**
     * Height for a full-width widget, width divided by aspect ratio; for example 1080 px wide at
     * ratio 1.5 gives 720 px. A ratio of 0 gives infinity, which the int cast turns into
     * Integer.MAX_VALUE.
     */
    private int calculateWidgetDisplayHeight(Article curArticle) {
        return (int) ((float) DisplayUtil.getWidth(parentActivity.getWindowManager().getDefaultDisplay()) /
                curArticle.getCCIArticleWidgetModel().getAspectRatio());
    }

    /**
     * Width for a full-height widget, height times aspect ratio; for example 1080 px high at ratio
     * 1.5 gives 1620 px.
     */
    private int calculateWidgetDisplayWidth(Article curArticle) {
        return (int) ((float) DisplayUtil.getHeight(parentActivity.getWindowManager().getDefaultDisplay()) *
                curArticle.getCCIArticleWidgetModel().getAspectRatio());
    }

    @SuppressLint({"NewApi", "JavascriptInterface"})
    private NewArticlePageWebView createNewWebView(int position, boolean isAccessible) {
        int padding = DisplayUtil.getPixelFromDP(parentActivity.getResources().getDisplayMetrics(), WEBVIEW_PADDING);
        ViewGroup.LayoutParams fillParentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        NewArticlePageWebView webView = new NewArticlePageWebView(parentActivity);
        webView.setLayoutParams(fillParentLayoutParams);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Enable remote debugging via chrome://inspect in debuggable builds
        WebView.setWebContentsDebuggingEnabled((parentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebViewClient(new NewArticlePageWebClient(issue, position,this, isAccessible));

        webView.setPadding(padding, 0, padding, 0);
        webView.setImportantForAccessibility(!isAccessible ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        return webView;
    }

    private WidgetWebView createWidgetWebView(int position) {
        int padding = DisplayUtil.getPixelFromDP(parentActivity.getResources().getDisplayMetrics(), WEBVIEW_PADDING);
        FrameLayout.LayoutParams fillParentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WidgetWebView webView = new WidgetWebView(parentActivity);

        // The widget view uses the client constructor without the adapter and the accessibility
        // flag, so the callbacks the body client receives are not wired here.
        webView.setWebViewClient(new NewArticlePageWebClient(issue, position));

        //noinspection deprecation
        webView.getSettings().setAllowFileAccess(true);
        webView.setLayoutParams(fillParentLayoutParams);

        webView.setPadding(padding, 0, padding, 0);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Bundle bundle = mActiveBundles.get(position);

        if (bundle == null) return;

        ViewGroup viewToRemove = (ViewGroup) object;
        NewArticlePageWebView webView = bundle.getBodyWebView();
        WidgetWebView widgetWebView = bundle.getWidgetWebView();

        container.removeView(webView);
        webView.destroy();

        if (widgetWebView != null) {
            widgetWebView.cleanUP();
            widgetWebView.destroy();
        }
        if (bundle.scrollChangedListener != null) {
            // The listener was added to the scroll view's observer, and that scroll view is the
            // page root passed in as object, so it is removed from the same view.
            viewToRemove.getViewTreeObserver().removeOnScrollChangedListener(bundle.scrollChangedListener);
        }
        container.removeView(viewToRemove);

        mActiveBundles.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // One page per article in the articles JSON model.
        return issue.getCCIArticleJsonModel().getArticles().size();
    }

    /**
     * Reloads only a page that is currently instantiated; other positions are ignored.
     */
    public void reloadPage(int position) {
        Bundle bundle = mActiveBundles.get(position);
        if (bundle == null) return;
        loadPage(position);
    }

    /**
     * Fills an instantiated page. In cutout mode it looks for the cached cutout PDF under the
     * issue's OPS folder, named after the article id, and cuts it from the page PDF only when it
     * is missing; if the source PDF is absent or cutting yields no file, nothing is shown.
     * Otherwise it loads only a fully downloaded article, using either its online URL or its local
     * HTML file.
     */
    private void loadPage(final int position) {
        Bundle bundle = mActiveBundles.get(position);
        Article currentArticle = issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(position);

        if (bundle != null) {
            if(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getCurrentArticleViewType()==IReaderView.ARTICLE_VIEW_TYPE.CUTOUT.ordinal()) {
                File sourceFile = issue.getFile(currentArticle.getPage().getPagePdf());
                String outputFilePath = issue.getPath() + "OPS/" + currentArticle.getId() + "_cutout.pdf";
                File outputFile = new File(outputFilePath);
                if (sourceFile.exists()) {
                    if (!outputFile.exists()) {
                        // The helper may return null, which the next check handles.
                        outputFile = ArticleReaderHelper.INSTANCE.getArticleCutoutFromPage(sourceFile, currentArticle,outputFilePath);
                    }
                    if (outputFile != null && outputFile.exists()) {
                        ViewGroup articleCutoutView = getArticleCutoutView(bundle.wholeArticleViewContainer.getContext(), outputFile);
                        // A reload replaces the cutout view shown before.
                        bundle.wholeArticleViewContainer.removeView(bundle.wholeArticleViewContainer.findViewWithTag(CUTOUT_VIEW_TAG));
                        articleCutoutView.setTag(CUTOUT_VIEW_TAG);
                        bundle.wholeArticleViewContainer.addView(articleCutoutView);
                    }
                }
            }else {
                if(currentArticle.isFullyDownloaded()) {
                    NewArticlePageWebView webView = bundle.getBodyWebView();
                    if(IssueUtil.shouldShowOnlineArticle(currentArticle.getOnlineURL())){
                        loadHtmlInWebView(webView, currentArticle.getOnlineURL(), position, bundle);
                    } else {
                        // Every "_body" is removed from the file name, so "art_body.xhtml" becomes
                        // "art.xhtml", loaded as a file URL under the issue's OPS folder.
                        String bodyPage = currentArticle.getHtmlFile().replace("_body", "");
                        loadHtmlInWebView(webView, "file://" + issue.getPath() + "OPS/" + bodyPage, position, bundle);
                    }
                }
            }
        }
    }

    private void loadHtmlInWebView(NewArticlePageWebView webView, String url, final int position, final Bundle bundle) {
        // The stored font size is applied as text zoom on every load, so a reload picks up a
        // changed size.
        webView.getSettings().setTextZoom(NewArticleFontSizeHandler.INSTANCE.readCurrentFontSize());
        webView.loadUrl(url);
    }

    /**
     * Calls loadPage for every live page, in the key order of the sparse array.
     */
    public void reloadActivePages() {
        for (int i = 0; i < mActiveBundles.size(); i++) {
            loadPage(mActiveBundles.keyAt(i));
        }
    }

    /**
     * Positions past the issue's article list are tracked as NOART. Otherwise the issue's current
     * article index, not the given position, selects the page, and only a live page is told to
     * report its view; an index of -1 reports nothing.
     */
    public void notifySelectedArticleView(int position) {
        if (position >= issue.getArticles().size()) {
            AnalyticsServiceManager.INSTANCE.trackArticleView(NOART);
            return;
        }

        if (issue.getCurrentArticle().getIndex() != -1) {
            if (mActiveBundles.get(issue.getCurrentArticle().getIndex()) != null) {
                mActiveBundles.get(issue.getCurrentArticle().getIndex()).getBodyWebView().notifyAnalyticsServiceForSelectedArticleView();
            }
        }
    }

    @Override
    public void setMediaInOperation(boolean flag) {
        mIsWidgetInOperation = flag;
    }

    @Override
    public boolean isPageInteractionOnGoing() {
        return mIsWidgetInOperation;
    }

    @Override
    public JumpPolygon[] getCurrentJumpPolygons() {
        return new JumpPolygon[0];
    }

    /**
     * Inner scrolling is always declined here.
     */
    @Override
    public boolean canDoInnerScroll() {
        return false;
    }

    /**
     * This adapter builds no bookmark and returns null.
     */
    public Bookmark prepareBookmark() {
        return null;
    }

    @Override
    public void removeMediaViewFromOriginalView(View childToRemove, int articleIndex) {
        ViewGroup parentView = ((ViewGroup) childToRemove.getParent());

        if (parentView != null) {
            parentView.removeView(childToRemove);
        }
    }

    @Override
    public boolean hasWebViewInCurrentPage() {
        // Every page here is treated as holding a web view.
        return true;
    }

    @Override
    public void requestStartingFullScreen(int position) {
        Bundle currentBundle = mActiveBundles.get(position);
        MediaPresenceInArticle mediaPresenceInArticle = getMediaPresenceInArticle(position);
        if (currentBundle != null) {
            MediaViewGroup originalMediaViewGroup = currentBundle.getMediaViewGroup();

            if (originalMediaViewGroup == null) {
                prepareMediaViewGroupIfHasMedia(position, null, currentBundle);
                originalMediaViewGroup = currentBundle.getMediaViewGroup();
            }

            ViewGroup fullScreenViewRoot = null;
            if (mediaPresenceInArticle.hasWidget) {
                fullScreenViewRoot = getFullScreenViewForWidgetMedia();
            } else if (mediaPresenceInArticle.hasImage) {
                fullScreenViewRoot = getFullScreenViewForImageMedia();
            }

            if (fullScreenViewRoot != null) {
                MediaFullScreenController.INSTANCE.addFullScreenBackground(originalMediaViewGroup, parentActivity);

                // The group is detached first because a view cannot be added to the full-screen
                // root while it still has another parent.
                ViewGroup originalMediaViewGroupParent = ((ViewGroup) originalMediaViewGroup.getParent());
                if (originalMediaViewGroupParent != null) {
                    originalMediaViewGroupParent.removeView(originalMediaViewGroup);
                }

                Article curArticle = issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(position);
                setUpLayoutParamsForFullScreenMedia(originalMediaViewGroup, curArticle);
                fullScreenViewRoot.addView(originalMediaViewGroup);

                MediaFullScreenController.INSTANCE.startFullScreenView(fullScreenViewRoot, position);

                // The gallery adapter is swapped for a fresh one, keeping the current image, once
                // the gallery sits in its new container.
                if (mediaPresenceInArticle.hasImage && currentBundle.getImageGallery() != null && currentBundle.getImageGallery().getAdapter() != null) {
                    prepareForScreenModeChange(currentBundle,curArticle,position,true);
                }
                currentBundle.setFullScreenView(fullScreenViewRoot);

                // The event is reported for the issue's current article, looked up by id, with -1
                // as time spent.
                reportEvent(
                        issue.getCCIArticleJsonModel().getCCIArticleModelById(
                                issue.getCurrentArticle().getId()),
                        CCIEventActionEnum.CCIEventActionEmbedKitArticleOpenFullscreenMediaGallery,
                        -1);
            }
        }
    }

    /**
     * Records the shown image, builds a new adapter over the same images, clears the old adapter
     * and sets the new one, then restores the index. If the index were not saved first, it would
     * be lost once the adapter changes.
     */
    private void prepareForScreenModeChange(Bundle currentBundle, Article curArticle, int position, boolean isFullScreenMode) {
        int originalIndex = currentBundle.getImageGallery().getCurrentItem();
        ArticleImageGalleryAdapter fullScreenViewAdapter = new ArticleImageGalleryAdapter(new WeakReference<Activity>(parentActivity), issue.getId(),
                this, curArticle.getCCIArticleImageModels(), position,this);

        currentBundle.getImageGallery().setAdapter(null);
        currentBundle.getImageGallery().setAdapter(fullScreenViewAdapter);
        currentBundle.getImageGallery().setCurrentItem(originalIndex);
    }

    /**
     * Sizes the media group for full screen. A widget gets LinearLayout params with the long side
     * filled: portrait is full width with height from the aspect ratio, landscape is full height
     * with width from it. Images get RelativeLayout params that wrap the short side and are
     * centered in the parent.
     */
    private void setUpLayoutParamsForFullScreenMedia(View namespaceRootView, Article curArticle) {
        MediaPresenceInArticle mediaPresenceInArticle = getMediaPresenceInArticle(curArticle);
        if (mediaPresenceInArticle.hasWidget) {
            LinearLayout.LayoutParams namespaceRootViewLayoutParams;
            int currentOrientation = parentActivity.getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                namespaceRootViewLayoutParams =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, calculateWidgetDisplayHeight(curArticle));
            } else {
                namespaceRootViewLayoutParams =
                        new LinearLayout.LayoutParams(
                                calculateWidgetDisplayWidth(curArticle), ViewGroup.LayoutParams.MATCH_PARENT);
            }
            namespaceRootViewLayoutParams.gravity = Gravity.CENTER;
            namespaceRootView.setLayoutParams(namespaceRootViewLayoutParams);
        } else if (mediaPresenceInArticle.hasImage) {
            RelativeLayout.LayoutParams namespaceRootViewLayoutParams;
            int currentOrientation = parentActivity.getResources().getConfiguration().orientation;

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                namespaceRootViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                namespaceRootViewLayoutParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            namespaceRootViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            namespaceRootView.setLayoutParams(namespaceRootViewLayoutParams);
        }
    }

    @Override
    public void requestStoppingFullScreen(int index) {
        Bundle bundle = mActiveBundles.get(index);
        ViewGroup fullScreenView = bundle.getFullScreenView();

        if (fullScreenView != null) {
            if (canNotShowSingleArticle(index)) {
                Article curArticle = issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(index);

                MediaViewGroup currentManageView = bundle.getMediaViewGroup();
                ViewGroup manageViewCurrentParent = (((ViewGroup) currentManageView.getParent()));
                if (manageViewCurrentParent != null) {
                    LayoutTransition layoutAnim =  manageViewCurrentParent.getLayoutTransition();
                    // The layout transition is removed around the removal so the view leaves
                    // without animation, then restored for later changes.
                    manageViewCurrentParent.setLayoutTransition(null);
                    manageViewCurrentParent.removeView(currentManageView);
                    manageViewCurrentParent.setLayoutTransition(layoutAnim);
                }
                MediaFullScreenController.INSTANCE.requestFullScreenViewContainerToRemoveFullScreen(fullScreenView);
                MediaPresenceInArticle mediaPresenceInArticle = getMediaPresenceInArticle(index);
                if (mediaPresenceInArticle.hasImage && bundle.getImageGallery() != null) {
                    prepareForScreenModeChange(bundle,curArticle,index,false);
                }

                LinearLayout originalLayoutParent = bundle.getOriginalParentLayoutOfMediaView();
                if(originalLayoutParent != null) {
                    setUpLayoutParamsForOriginalMedia(currentManageView, curArticle);
                    // Reinserted at index 0 so the media is again above the body web view.
                    originalLayoutParent.addView(currentManageView, 0);
                }
            } else {
                MediaFullScreenController.INSTANCE.requestFullScreenViewContainerToRemoveFullScreen(fullScreenView);
            }
        }
    }

    /**
     * True for an article that is not shown online, looked up again by id through the issue, in an
     * objects JSON older than version 6; this matches the test prepareArticleViews uses to pick
     * the scroll layout.
     */
    private boolean canNotShowSingleArticle(int position) {
        return !IssueUtil.shouldShowOnlineArticle(issue.getArticleById(issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(position).getId()).getOnlineURL()) && issue.getCciObjectsJsonVersion() < 6d;
    }

    @Override
    public void onFinishLoadingArticleComponent(int index) {
        Bundle curBundle = mActiveBundles.get(index);
        if (curBundle != null) {
            if (curBundle.getProgressBar() != null) {
                // INVISIBLE keeps the spinner's space in the layout; pages built as scroll views
                // have no progress bar, so for them this does nothing.
                curBundle.getProgressBar().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Restores in-article sizing: a widget spans the full width at a height derived from its
     * aspect ratio, images wrap their height, and with neither the current params stay.
     */
    private void setUpLayoutParamsForOriginalMedia(View namespaceRootView, Article curArticle) {
        MediaPresenceInArticle mediaPresenceInArticle = getMediaPresenceInArticle(curArticle);
        LinearLayout.LayoutParams namespaceRootViewLayoutParams = null;

        if (mediaPresenceInArticle.hasWidget) {
            namespaceRootViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    calculateWidgetDisplayHeight(curArticle));
        }else if(mediaPresenceInArticle.hasImage) {
            namespaceRootViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (namespaceRootViewLayoutParams != null) {
            namespaceRootView.setLayoutParams(namespaceRootViewLayoutParams);
        }
    }

    /**
     * Sends an article event with the fixed article-view context, empty extra attributes and "0"
     * as the last argument.
     */
    private void reportEvent(Article article, CCIEventActionEnum cciEventActionEnum, float timeSpent) {
        AnalyticsHelper.Companion.reportArticleEvent(
                CCIEventContextEnum.CCIEventContextEmbedKitArticleView,
                cciEventActionEnum,
                article,
                issue,
                timeSpent,
                Collections.<String, String>emptyMap(),
                parentActivity,
                "0");
    }

    @Override
    public void changeImage(Integer articlePositionInIssue, boolean isLeft) {
        Bundle bundle = mActiveBundles.get(articlePositionInIssue);
        if (bundle != null) {
            int index = bundle.getImageGallery().getCurrentItem();
            if (isLeft) {
                bundle.getImageGallery().setCurrentItem(--index);
            } else {
                bundle.getImageGallery().setCurrentItem(++index);
            }
        }
    }

    /**
     * Reloads each live page whose article page PDF name ends pdfName; for example
     * "issue/page_3.pdf" matches an article whose page PDF is "page_3.pdf".
     */
    public void requestReloadActiveArticles(String pdfName) {

        for (int i = 0; i < mActiveBundles.size(); i++) {
            int key = mActiveBundles.keyAt(i);
            Article curArticle = issue.getCCIArticleJsonModel().getCCIArticleModelByIndex(key);
            if (pdfName.endsWith(curArticle.getPage().getPagePdf())) {
                reloadPage(key);
            }
        }
    }
}
