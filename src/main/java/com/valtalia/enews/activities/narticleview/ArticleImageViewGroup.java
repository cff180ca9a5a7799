/*
 * Builds one gallery page as a ConstraintLayout holding the article image (constrained to all four
 * parent edges), an invisible FrameLayout over it, optional previous and next arrows, and an
 * optional caption WebView in a translucent strip at the bottom. A click caught by the listener
 * set in getInvisibleFrameLayout switches the caption strip and the arrows between visible and
 * invisible. An arrow click asks the IImageChangeListener to move within the article's images. The
 * image view's id, kept in articleImageViewId, anchors the caption and lets reloadArticleImage
 * find the image again, and the constructor does all the building, so image and caption loading
 * start as soon as the page is created.
 */
package com.valtalia.enews.activities.narticleview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;
import com.valtalia.enews.model.CCIArticleImageModel;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.CCIImageUtil;
import com.valtalia.enews.util.DisplayUtil;
import com.valtalia.enews.util.FileManager;
import com.valtalia.enews.util.HTMLParserUtil;
import com.valtalia.lib.enews.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class ArticleImageViewGroup extends ConstraintLayout {

    /**
     * Lets reloadArticleImage find the caption WebView by tag.
     */
    public static final String CAPTION_VIEW_TAG = "captionWebView";
    /**
     * The context is held only weakly, and reloadArticleImage reads it back when setting the image
     * again.
     */
    private final WeakReference<Context> weakReferenceForContext;
    private final IImageChangeListener imageChangeListener;
    /**
     * Stays -1 until addArticleImageView returns an id. At -1, reloadArticleImage does nothing and
     * the caption is added without its layout constraints.
     */
    private int articleImageViewId = -1;
    private final CCIArticleImageModel cciArticleImageModel;

    public ArticleImageViewGroup(Context context, String issueId, int parentArticleIndex, CCIArticleImageModel cciArticleImageModel, ArticleViewComponentContainer articleViewComponentContainer, IImageChangeListener iImageChangeListener, ArticleImageGalleryAdapter.ArrowsInfoWrapper arrowsInfoWrapper) {
        super(context);
        weakReferenceForContext = new WeakReference<>(context);
        this.cciArticleImageModel = cciArticleImageModel;
        this.imageChangeListener = iImageChangeListener;
        prepareViews(context, issueId, cciArticleImageModel, parentArticleIndex, articleViewComponentContainer, arrowsInfoWrapper);
    }

    private void prepareViews(Context context, String issueId, CCIArticleImageModel cciArticleImageModel, int parentArticleIndex, ArticleViewComponentContainer articleViewComponentContainer, ArticleImageGalleryAdapter.ArrowsInfoWrapper arrowsInfoWrapper) {
        // The image view is added first because its id anchors the caption's constraints.
        articleImageViewId = addArticleImageView(context, cciArticleImageModel, parentArticleIndex, articleViewComponentContainer, arrowsInfoWrapper);

        // A caption is added only when the model says it has one and HTMLParserUtil does not find
        // its URL empty.
        if (cciArticleImageModel.hasCaption() && !HTMLParserUtil.isEmpty(cciArticleImageModel.getCaptionUrl())) {
            addCaptionView(context, issueId, cciArticleImageModel, parentArticleIndex, articleImageViewId);
        }

    }

    private void addCaptionView(Context context, String issueId, CCIArticleImageModel cciArticleImageModel, int parentArticleIndex, int articleImageViewId) {
        FrameLayout captionFrameLayout = createCaptionWebView(context, issueId, parentArticleIndex);
        NewArticlePageWebView captionWebView = captionFrameLayout.findViewById(R.id.article_caption_webview);

        loadCaptionUrlIfExists(captionWebView, cciArticleImageModel.getCaptionUrl());

        // The caption spans from the image's start edge to the parent's end and sits on the
        // parent's bottom, raised by the caption margin dimension.
        if (articleImageViewId != -1) {
            LayoutParams layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            layoutParams.startToStart = articleImageViewId;
            layoutParams.endToEnd = PARENT_ID;
            layoutParams.bottomToBottom = PARENT_ID;
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.article_caption_webview_margin_bottom);
            captionFrameLayout.setLayoutParams(layoutParams);
        }

        addView(captionFrameLayout);
    }

    private void loadCaptionUrlIfExists(NewArticlePageWebView captionWebView, String captionUrl) {
        String imageCaptionPath = FileManager.getInstance().getPath(captionUrl);
        if (new File(imageCaptionPath).exists()) {
            captionWebView.loadUrl("file://" + imageCaptionPath);
        }
    }

    private int addArticleImageView(Context context, CCIArticleImageModel cciArticleImageModel, int parentArticleIndex, ArticleViewComponentContainer articleViewComponentContainer, ArticleImageGalleryAdapter.ArrowsInfoWrapper arrowsInfoWrapper) {
        ArticleImageView articleImageView = new ArticleImageView(context);
        FrameLayout invisibleFrameLayout = getInvisibleFrameLayout(context);
        articleImageView.prepare(parentArticleIndex, 0, articleViewComponentContainer, context);
        articleImageView.setAdjustViewBounds(true);

        // The image's dimensions choose the layout, and a null result counts as 0 x 0.
        BitmapFactory.Options options = CCIImageUtil.getImagePropertiesSafeMode(cciArticleImageModel.getImageUrl());
        int imageWidth = options != null ? options.outWidth : 0;
        int imageHeight = options != null ? options.outHeight : 0;

        LayoutParams layoutParams;
        // An image wider than tall, e.g. 1200 x 800, fills the width and wraps the height. A
        // taller or square image, e.g. 800 x 1200, fills the height and wraps the width. An
        // unknown size fills the width and leaves the height to the constraints.
        if (imageWidth > 0 && imageHeight > 0) {
            if (imageWidth > imageHeight) {
                layoutParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            } else {
                layoutParams = new LayoutParams(WRAP_CONTENT, MATCH_PARENT);
            }
        } else {
            layoutParams = new LayoutParams(MATCH_PARENT, MATCH_CONSTRAINT);
        }
        // The setting must name an ImageView.ScaleType constant exactly, such as FIT_CENTER, or
        // valueOf throws IllegalArgumentException.
        String imageGalleryImageScaleType = CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getImageGalleryImageScaleType();
        articleImageView.setScaleType(ImageView.ScaleType.valueOf(imageGalleryImageScaleType));
        articleImageView.setAdjustViewBounds(true);

        // Constraining all four edges to the parent centres the image whichever dimension wraps.
        layoutParams.startToStart = PARENT_ID;
        layoutParams.topToTop = PARENT_ID;
        layoutParams.endToEnd = PARENT_ID;
        layoutParams.bottomToBottom = PARENT_ID;

        articleImageView.setLayoutParams(layoutParams);
        // Touches on the image are turned into a click on the invisible overlay.
        articleImageView.setOnTouchListener((v, event) -> invisibleFrameLayout.performClick());
        setImageInView(context, cciArticleImageModel, articleImageView);

        // The overlay is added after the image, so it is drawn above it.
        addView(articleImageView);
        addView(invisibleFrameLayout);

        // Arrows are considered only when the gallery has more than one image, and addArrow then
        // skips whichever side the wrapper marks hidden.
        if (arrowsInfoWrapper.isShown()) {
            addArrow(true, arrowsInfoWrapper.isLeftArrowShown(), parentArticleIndex , context, articleImageView.getId());
            addArrow(false, arrowsInfoWrapper.isRightArrowShown(), parentArticleIndex, context, articleImageView.getId());
        }
        return articleImageView.getId();
    }
    private FrameLayout getInvisibleFrameLayout(Context context) {
        FrameLayout invisibleFrameLayout = new FrameLayout(context);
        invisibleFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // At construction the group is not yet attached to any parent, so getRootView() returns
        // this group itself and the listener lands on it. Each click flips the caption container
        // and both arrows, and any of them that was never added is null and skipped by
        // changeVisibility.
        getRootView().setOnClickListener(v -> {
            ImageView rightArrow = findViewById(R.id.right_media_arrow);
            ImageView leftArrow = findViewById(R.id.left_media_arrow);
            View captionViewContainer = findViewById(R.id.article_caption_webview_container);
            changeVisibility(captionViewContainer);
            changeVisibility(rightArrow);
            changeVisibility(leftArrow);
        });
        return invisibleFrameLayout;
    }
    private void changeVisibility(View view) {
        if(view != null) {
            int currentVisibility = view.getVisibility();
            // Views toggle between VISIBLE and INVISIBLE, so hidden views keep their layout space. A GONE
            // view becomes VISIBLE.
            view.setVisibility(currentVisibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void setImageInView(Context context, CCIArticleImageModel cciArticleImageModel, ArticleImageView articleImageView) {
        String path = cciArticleImageModel.getImageUrl();
        // A null or empty image path leaves the view without an image.
        if (path == null || path.isEmpty()) {
            return;
        }
        CCIImageUtil.setImageInImageViewSafeMode(path, articleImageView, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    public void reloadArticleImage() {
        if (articleImageViewId != -1) {
            ArticleImageView articleImageView = findViewById(articleImageViewId);

            if (articleImageView != null) {
                setImageInView(weakReferenceForContext.get(), cciArticleImageModel, articleImageView);
            }
            NewArticlePageWebView captionWebView = findViewWithTag(CAPTION_VIEW_TAG);
            if (captionWebView != null) {
                captionWebView.loadUrl("file://" + FileManager.getInstance().getPath(cciArticleImageModel.getCaptionUrl()));
            }
        }
    }
    /**
     * The caption WebView sits inside a FrameLayout whose id, article_caption_webview_container,
     * is what the click toggle looks up.
     */
    private FrameLayout createCaptionWebView(Context context, String issueId, int parentArticleIndex) {
        FrameLayout articleWebFrame = new FrameLayout(context);
        configureContainer(articleWebFrame);
        articleWebFrame.addView(createArticleWebView(context, issueId, parentArticleIndex));

        return articleWebFrame;
    }

    private void configureContainer(FrameLayout layout) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layout.setId(R.id.article_caption_webview_container);
        layout.setLayoutParams(layoutParams);
        // Alpha 120 of 255 gives a strip of about 47% black behind the caption text.
        layout.setBackgroundColor(Color.argb(120, 0, 0, 0));
    }

    private NewArticlePageWebView createArticleWebView(Context context, String issueId, int parentArticleIndex) {
        NewArticlePageWebView captionWebView = new NewArticlePageWebView(context);
        // 15 dp converted to pixels becomes the caption's left and right padding.
        int captionMargin = DisplayUtil.getPixelFromDP(context.getResources().getDisplayMetrics(), 15);
        captionWebView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        captionWebView.getSettings().setAllowFileAccess(true);
        captionWebView.getSettings().setJavaScriptEnabled(true);
        captionWebView.setWebViewClient(new NewArticlePageWebClient(IssueManager.getInstance().get(issueId), parentArticleIndex));
        captionWebView.setPadding(captionMargin, 0, captionMargin, 0);
        captionWebView.setTag(CAPTION_VIEW_TAG);
        captionWebView.setId(R.id.article_caption_webview);
        captionWebView.setBackgroundColor(Color.TRANSPARENT);
        return captionWebView;
    }
    /**
     * A hidden side returns early, so no view with that arrow's id exists and the click toggle
     * finds null for it. Each arrow is pinned top and bottom to the image, which centres it
     * vertically, and to the image's start or end edge; its padding enlarges the touch area. A
     * click reports the article index to the listener, with true for the left arrow and false for
     * the right.
     */
    private void addArrow(boolean isLeftArrow, boolean isShown, int parentArticleIndex, Context context, int articleImageViewId) {
        if (!isShown) {
            return;
        }
        ImageView arrowImageView = new ImageView(context);
        arrowImageView.setImageResource(isLeftArrow? R.drawable.overlay_previous: R.drawable.overlay_next);
        LayoutParams layoutParams = new LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        int arrowMargin = context.getResources().getDimensionPixelSize(R.dimen.article_image_arrow_margin);
        if(isLeftArrow) {
            layoutParams.startToStart = articleImageViewId;
            arrowImageView.setId(R.id.left_media_arrow);
            arrowImageView.setContentDescription(context.getString(R.string.article_image_left_arrow_content_description));
        } else {
            layoutParams.endToEnd = articleImageViewId;
            arrowImageView.setId(R.id.right_media_arrow);
            arrowImageView.setContentDescription(context.getString(R.string.article_image_right_arrow_content_description));
        }
        layoutParams.topToTop = articleImageViewId;
        layoutParams.bottomToBottom = articleImageViewId;
        arrowImageView.setPadding(arrowMargin,arrowMargin,arrowMargin,arrowMargin);
        arrowImageView.setLayoutParams(layoutParams);
        arrowImageView.setOnClickListener(l -> imageChangeListener.changeImage(parentArticleIndex, isLeftArrow));
        addView(arrowImageView);

    }

}
