/*
 * Supplies the pages of an article's image gallery. Each position gets a new ArticleImageViewGroup
 * built from the image model at that index, with an ArrowsInfoWrapper telling it which navigation
 * arrows to draw. Live pages are tracked in a SparseArray keyed by position; loadImages walks it
 * to reload every live page, and destroyItem prunes entries as pages leave. Because
 * getItemPosition always answers POSITION_NONE, every notifyDataSetChanged makes the pager discard
 * and rebuild its pages.
 */
package com.valtalia.enews.activities.narticleview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.valtalia.enews.activities.narticleview.mediafullscreen.ArticleViewComponentContainer;
import com.valtalia.enews.model.CCIArticleImageModel;
import com.valtalia.lib.enews.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleImageGalleryAdapter extends PagerAdapter {

    private String issueId;
    private List<CCIArticleImageModel> articleImageModels;
    private ArticleViewComponentContainer articleViewComponentContainer;
    private WeakReference<Activity> parentActivity;
    /**
     * Holds only the pages that have been instantiated and not yet destroyed.
     */
    private SparseArray<Bundle> mActiveBundles = new SparseArray<>();
    private int parentArticleIndex;
    private IImageChangeListener imageChangeListener;

    public ArticleImageGalleryAdapter(WeakReference<Activity> parentActivity, String issueId, ArticleViewComponentContainer articleViewComponentContainer, List<CCIArticleImageModel> articleImageModels, int parentArticleIndex, IImageChangeListener imageChangeListener) {
        this.parentActivity = parentActivity;
        this.issueId = issueId;
        this.articleViewComponentContainer = articleViewComponentContainer;
        this.articleImageModels = articleImageModels;
        this.parentArticleIndex = parentArticleIndex;
        this.imageChangeListener = imageChangeListener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        ArrowsInfoWrapper arrowsInfoWrapper = new ArrowsInfoWrapper(articleImageModels, position);
        container.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        ArticleImageViewGroup image = new ArticleImageViewGroup(parentActivity.get(),
                issueId,
                parentArticleIndex,
                articleImageModels.get(position),
                articleViewComponentContainer,imageChangeListener, arrowsInfoWrapper);

        setupAccessibility(image);
        container.addView(image);
        Bundle bundle = new Bundle();
        bundle.setArticleImageViewGroup(image);
        mActiveBundles.put(position, bundle);
        return image;
    }

    /**
     * When the article layout is present, it and its descendants are hidden from accessibility
     * services and the new page takes focus, so a screen reader lands on the gallery image.
     */
    private void setupAccessibility(ArticleImageViewGroup image) {
        if (parentActivity != null && parentActivity.get().findViewById(R.id.article_linear_layout) != null) {
            parentActivity.get().findViewById(R.id.article_linear_layout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            image.setFocusable(true);
            image.setFocusableInTouchMode(true);
            image.requestFocus();
        }
    }

    @Override
    public int getCount() {
        return articleImageModels.size();
    }

    /**
     * Only pages still in mActiveBundles are reloaded, so positions the pager has destroyed are
     * skipped.
     */
    public void loadImages() {
        for (int i = 0; i < mActiveBundles.size(); i++)
            mActiveBundles.valueAt(i).getArticleImageViewGroup().reloadArticleImage();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // A page not tracked in mActiveBundles is left in the container.
        Bundle bundle = mActiveBundles.get(position);
        if (bundle != null) {
            container.removeView((ArticleImageViewGroup) object);
            mActiveBundles.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and recreate all
        // pages instead of keeping the existing ones.
        return POSITION_NONE;
    }

    /**
     * Clears the same list object passed to the constructor, so the caller's list is emptied too.
     * With getCount then at 0, the pager removes every page.
     */
    public void reload() {
        articleImageModels.clear();
        notifyDataSetChanged();
    }

    private class Bundle {
        private ArticleImageViewGroup articleImageViewGroup;

        public ArticleImageViewGroup getArticleImageViewGroup() {
            return articleImageViewGroup;
        }

        public void setArticleImageViewGroup(ArticleImageViewGroup articleImageViewGroup) {
            this.articleImageViewGroup = articleImageViewGroup;
        }

    }

    /**
     * Computed once per page. Arrows appear only when there is more than one image, the left one
     * on every page but the first and the right one on every page but the last. With three images,
     * position 0 shows only the right arrow, position 1 shows both and position 2 shows only the
     * left; with a single image neither arrow is drawn.
     */
    public class ArrowsInfoWrapper {

        private boolean isShown;
        private boolean isLeftArrowShown;
        private boolean isRightArrowShown;

        public ArrowsInfoWrapper(List<CCIArticleImageModel> securedArticleImages, int currentPosition) {
            this.setShown(securedArticleImages.size() > 1);
            this.setLeftArrowShown(currentPosition != 0);
            this.setRightArrowShown(currentPosition != securedArticleImages.size() - 1);
        }
        public boolean isShown() {
            return isShown;
        }

        public void setShown(boolean shown) {
            isShown = shown;
        }

        public boolean isLeftArrowShown() {
            return isLeftArrowShown;
        }

        public void setLeftArrowShown(boolean leftArrowShown) {
            isLeftArrowShown = leftArrowShown;
        }

        public boolean isRightArrowShown() {
            return isRightArrowShown;
        }

        public void setRightArrowShown(boolean rightArrowShown) {
            isRightArrowShown = rightArrowShown;
        }
    }
}
