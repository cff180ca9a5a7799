package com.valtalia.enews.activities.narticleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.ViewableInFullScreen;

/**
 * The web view that shows an article's widget. Its height follows the widget's aspect ratio when
 * the parent leaves the height open. A touch on it tells the container that the widget is in
 * use, so the article's scroll view leaves the gesture to the widget.
 */
public class WidgetWebView extends WebView implements ViewableInFullScreen {

    private ArticleViewComponentContainer articleViewComponentContainer;
    private int parentArticleIndex;
    private float aspectRatio;

    public WidgetWebView(Context context) {
        super(context);
    }

    /**
     * @param aspectRatio the widget's width divided by its height; 0 or less leaves the web view's
     *                    own height
     */
    @Override
    public void prepare(int parentArticleIndex, float aspectRatio, ArticleViewComponentContainer articleViewComponentContainer, Context context) {
        this.parentArticleIndex = parentArticleIndex;
        this.aspectRatio = aspectRatio;
        this.articleViewComponentContainer = articleViewComponentContainer;
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / aspectRatio);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && articleViewComponentContainer != null) {
            articleViewComponentContainer.setMediaInOperation(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void startFullScreen() {
        if (articleViewComponentContainer != null) {
            articleViewComponentContainer.requestStartingFullScreen(parentArticleIndex);
        }
    }

    @Override
    public void stopFullScreen() {
        if (articleViewComponentContainer != null) {
            articleViewComponentContainer.requestStoppingFullScreen(parentArticleIndex);
        }
    }

    @Override
    public void cleanUP() {
        articleViewComponentContainer = null;
    }
}
