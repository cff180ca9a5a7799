package com.valtalia.enews.activities.narticleview.mediafullscreen;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtalia.enews.activities.narticleview.ArticleImageGallery;
import com.valtalia.enews.activities.narticleview.WidgetWebView;

/**
 * The media block of an article: its image gallery or, when it has no images, its widget. The
 * whole block moves into full screen and back.
 */
public class MediaViewGroup extends FrameLayout {

    /**
     * Width to height of the gallery box when the parent leaves the height open (3:2).
     */
    private static final float GALLERY_ASPECT_RATIO = 3f / 2f;

    private final boolean showsGallery;

    public MediaViewGroup(Context context, MediaPresenceInArticle mediaPresenceInArticle, ArticleImageGallery imageGallery, WidgetWebView widgetWebView) {
        super(context);
        if (mediaPresenceInArticle.hasImage && imageGallery != null) {
            detach(imageGallery);
            addView(imageGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            showsGallery = true;
        } else {
            if (mediaPresenceInArticle.hasWidget && widgetWebView != null) {
                detach(widgetWebView);
                addView(widgetWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            showsGallery = false;
        }
    }

    private static void detach(android.view.View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A pager has no height of its own, so a gallery gets a 3:2 box (within the room given) when
     * the parent doesn't fix the height. A widget sizes itself from its aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showsGallery && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / GALLERY_ASPECT_RATIO);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
