/*
 * Builds one row of a thumbnail strip for an issue, showing either one spread image or a left and
 * right page pair, loaded from the issue's thumbnail files. Static factories pick one of two
 * private constructors. Each constructor inflates a layout, starts an asynchronous decode and
 * scale of each shown page through setThumbnailImageOnImageView, wires clicks to the container,
 * and registers with Notifier for file and page download events. When a matching event arrives,
 * its handler posts to the UI thread, frees the old bitmap, reloads the image, and unregisters
 * once nothing more is awaited. The on and off calls redraw the selection border and record the
 * selected page indexes in PageSharingManager; detaching or calling recycle unregisters the
 * listeners.
 */
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.valtalia.enews.activities.pageview.ThumbnailPageViewController;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailNavigationBar;
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.ThumbnailViewContainer;
import com.valtalia.enews.events.notification.FileDownloadedListener;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.events.notification.PageDownloadedListener;
import com.valtalia.enews.manager.PageSharingManager;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.DisplayUtil;
import com.valtalia.lib.enews.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThumbnailView extends FrameLayout implements FileDownloadedListener, PageDownloadedListener, Thumbnail {

    private static final String TAG = ThumbnailView.class.getName();

    private Issue issue;
    /**
     * True when the row shows a right-hand page; rightThumbnailIndex means something only while
     * this is true.
     */
    boolean hasRightSideImage = false;
    /**
     * True when the row shows a left-hand page; leftThumbnailIndex means something only while this
     * is true.
     */
    boolean hasLeftSideImage = false;
    /**
     * Only the single-image constructor sets this, together with isSpread. setBorder and
     * updateSelectedPageIndexes use it to target imageView and thumbnailIndex.
     */
    boolean hasSingleImage = false;
    boolean isSpread = false;
    private int leftThumbnailIndex;
    private int rightThumbnailIndex;
    private int thumbnailIndex;
    /**
     * Drives updateBorder; on and off are the only methods that change it.
     */
    boolean isSelected = false;
    /**
     * Set only in pageDownloaded. For two-page rows, removeFileDownloadListener waits until both
     * flags are true before it unregisters.
     */
    private boolean rightSideDownloaded = false;
    private boolean leftSideDownloaded = false;
    /**
     * Pixel size from the most recent setThumbnailImageOnImageView call. In a two-page row it
     * holds whichever side was requested last.
     */
    private long bitmapWidth;
    private long bitmapHeight;
    /**
     * Each load overwrites this, so only the latest subscription is kept for onDetachedFromWindow
     * to dispose.
     */
    private Disposable disposable;
    private ThumbnailViewContainer container;
    private ThumbnailPageViewController mThumbnailPageViewController;
    /**
     * Points at the ImageView whose bitmap finished loading most recently. It stays null until a
     * load succeeds.
     */
    ImageView pageImage = null;


    /**
     * Builds a page pair row. A null index leaves that side empty, with its flag false and its
     * index at zero.
     */
    private ThumbnailView(final ThumbnailViewContainer container, final Issue issue,
                          final Integer leftThumbnailImageIndex, final Integer rightThumbnailImageIndex, final ThumbnailPageViewController pageViewController) {
        super(container.getContext());
        this.container = container;
        this.issue = issue;
        this.mThumbnailPageViewController = pageViewController;
        this.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        inflate(container.getContext(), R.layout.thumbnailrownormal, this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (leftThumbnailImageIndex != null) {
            setThumbnailImageOnImageView(issue, leftThumbnailImageIndex, R.id.leftImageView);
            setThumbnailOnClickListener(R.id.leftImageView, leftThumbnailImageIndex, container);
            this.leftThumbnailIndex = leftThumbnailImageIndex;
            this.hasLeftSideImage = true;
        }
        if (rightThumbnailImageIndex != null) {
            setThumbnailImageOnImageView(issue, rightThumbnailImageIndex, R.id.rightImageView);
            setThumbnailOnClickListener(R.id.rightImageView, rightThumbnailImageIndex, container);
            this.rightThumbnailIndex = rightThumbnailImageIndex;
            this.hasRightSideImage = true;
        }
        // Runs only after both side flags are final, because setBorder picks its target view from
        // them.
        updateBorder();
        // Registration comes after the views exist, so download events always find views to
        // reload.
        Notifier.addFileDownloadListener(this);
        Notifier.addPageDownloadedListener(this);
        invalidate();
        requestLayout();
    }

    /**
     * Builds a one-image row from the spread layout and marks it as both spread and single image.
     */
    private ThumbnailView(final ThumbnailViewContainer container, final Issue issue, final Integer thumbnailImageIndex, final boolean isLastRow, final ThumbnailPageViewController pageViewController) {
        super(container.getContext());
        this.container = container;
        this.issue = issue;
        this.thumbnailIndex = thumbnailImageIndex;
        this.mThumbnailPageViewController = pageViewController;
        this.isSpread = true;
        this.hasSingleImage = true;
        this.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        inflate(container.getContext(), R.layout.thumbnailrowspread, this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        updateBorder();
        // Sets the bitmap width that the last row's margin below is taken from.
        setThumbnailImageOnImageView(issue, thumbnailImageIndex, R.id.imageView);
        if (isLastRow) {
            addRightMargin(this, findViewById(R.id.imageView));
        }

        setThumbnailOnClickListener(R.id.imageView, thumbnailImageIndex, container);
        Notifier.addFileDownloadListener(this);
        Notifier.addPageDownloadedListener(this);
    }


    /**
     * Uses the single-image constructor. Only a last row gets a right margin sized from the
     * thumbnail width.
     */
    public static ThumbnailView digitalRow(ThumbnailViewContainer container, Issue issue, int index, boolean isLastRow, ThumbnailPageViewController pageViewController) {
        return new ThumbnailView(container, issue, Integer.valueOf(index), isLastRow, pageViewController);

    }

    /**
     * Same single-image layout as digitalRow, but it never adds the last-row margin.
     */
    public static ThumbnailView spreadRow(ThumbnailViewContainer container, Issue issue, int index, ThumbnailPageViewController pageViewController) {
        return new ThumbnailView(container, issue, Integer.valueOf(index), false, pageViewController);
    }

    /**
     * A null cannot be a boolean, so Java chooses the pair constructor here. The result is a
     * left-only row with hasSingleImage false, not a spread row.
     */
    public static ThumbnailView singleImageRow(ThumbnailViewContainer container, Issue issue, int index, ThumbnailPageViewController pageViewController) {
        return new ThumbnailView(container, issue, Integer.valueOf(index), null, pageViewController);
    }

    /**
     * Pairs page leftIndex with leftIndex + 1, so 4 gives pages 4 and 5. Both indexes must exist
     * in the issue's page list, or List.get throws.
     */
    public static ThumbnailView normal(ThumbnailViewContainer container, Issue issue, int leftIndex, ThumbnailPageViewController pageViewController) {
        return new ThumbnailView(container, issue, Integer.valueOf(leftIndex), Integer.valueOf(leftIndex + 1), pageViewController);
    }

    /**
     * Resolves the page's thumbnail file and asks the controller for its display size, storing
     * that size in the shared fields. It then decodes, scales and possibly overlays the image off
     * the main thread, and shows it in the given view.
     */
    private void setThumbnailImageOnImageView(final Issue issue, final int thumbnailImageIndex, final int thumbnailImageViewId) {
        Page page = issue.getPages().get(thumbnailImageIndex);
        final String thumbNailImagePaths = page.getThumbnail();

        Uri imageUri = Uri.parse("file://" + issue.getFile(thumbNailImagePaths).getPath());
        ThumbnailNavigationBar.WidthAndHeight displaySize = calculateThumbnailSizes(page);
        bitmapHeight = displaySize.height;
        bitmapWidth = displaySize.width;
        // Loading is skipped when the controller reports no context or when either computed side
        // is not positive. In that case the view keeps its inflated content.
        if (!mThumbnailPageViewController.isContextNull() && bitmapHeight > 0 && bitmapWidth > 0) {
            final ImageView imageView = findViewById(thumbnailImageViewId);
            // Decoding, scaling and overlaying run on an IO thread. The finished bitmap is applied
            // on the main thread, where views may be touched.
            disposable = Observable.fromCallable(() -> {
                //Decode the thumbnail file
                Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
                if (bitmap == null) {
                    throw new Exception("Could not decode original bitmap for making thumbnail image");
                }

                //Scale it to the calculated thumbnail size
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) bitmapWidth, (int) bitmapHeight, false);


                // The file is checked when the decode runs. A missing file or missing page
                // resources both lead to the overlay being drawn over the scaled bitmap.
                File file = issue.getFile(thumbNailImagePaths);

                //Pages whose resources are not downloaded yet get an overlay
                if (file.exists()) {
                    if (!issue.hasResourcesForPage(thumbnailImageIndex)) {
                        bitmap = createOverlaidThumbnail(bitmap);
                    }
                } else {
                    bitmap = createOverlaidThumbnail(bitmap);
                }
                return bitmap;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                                // An earlier spinner on this image's parent is removed first, so
                                // each reload leaves at most the one it adds below.
                                removeProgressBar(imageView);
                                imageView.setImageBitmap(bitmap);

                                // The spinner stays over the image while the thumbnail file is
                                // missing. The next reload, triggered by a download event, removes
                                // it.
                                if (!issue.getFile(thumbNailImagePaths).exists()) {
                                    addProgressBar(imageView);
                                }
                                imageView.invalidate();
                                imageView.requestLayout();
                                // The position is 1-based, so index 0 is read as item 1. The total
                                // is the page count.
                                imageView.setContentDescription(getContext().getString(R.string.accessibility_str_scrubber_item, thumbnailImageIndex + 1, issue.getPages().size()));
                                // Recorded only after a successful load, so getPageImage returns
                                // null until then.
                                setPageImage(imageView);
                            },
                            e -> Log.e(TAG, "Error creating thumbnail image", e));
        }
    }

    /**
     * Removes only the first ProgressBar found among the parent's children and then stops. A
     * parent that is not a FrameLayout is left alone.
     */
    private void removeProgressBar(View imageView) {
        ViewParent parent = imageView.getParent();
        if (parent instanceof FrameLayout) {
            for (int i = 0; i < ((FrameLayout) parent).getChildCount(); i++) {
                View child = ((FrameLayout) parent).getChildAt(i);
                if (child instanceof ProgressBar) {
                    ((FrameLayout) parent).removeView(child);
                    return;
                }
            }
        }
    }

    /**
     * Adds a centered, indeterminate spinner, 50 dp square, to the image's parent FrameLayout.
     * Other parent types get nothing.
     */
    private void addProgressBar(View imageView) {
        ViewParent parent = imageView.getParent();
        if (parent instanceof FrameLayout) {
            ProgressBar progressBar = new ProgressBar(getContext());
            int size = DisplayUtil.getPixelFromDP(getResources().getDisplayMetrics(), 50);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(params);
            progressBar.setIndeterminate(true);
            ((FrameLayout) parent).addView(progressBar);
        }


    }

    /**
     * Draws the bitmap and then the overlay drawable, in layer order, into a new ARGB_8888 bitmap
     * of the same size, so the overlay sits on top. The input bitmap is returned unchanged to
     * nobody and is not recycled here.
     */
    private Bitmap createOverlaidThumbnail(Bitmap bitmap) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(getResources(), bitmap);
        layers[1] = ContextCompat.getDrawable(getContext(), R.drawable.thumbnail_overlay);
        final Bitmap newbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        layerDrawable.draw(new Canvas(newbmp));
        return newbmp;

    }

    /**
     * The thumbnail scale is decided by the page view controller. This method only forwards the
     * page to it.
     */
    private ThumbnailNavigationBar.WidthAndHeight calculateThumbnailSizes(Page page) {
        return mThumbnailPageViewController.calculateDimensionsOfDigitalThumbnail((page));
    }


    public long getBitmapWidth() {
        return bitmapWidth;
    }

    public long getBitmapHeight() {
        return bitmapHeight;
    }


    public ImageView getPageImage() {
        return pageImage;
    }

    public void setPageImage(ImageView pageImage) {
        this.pageImage = pageImage;
    }

    /**
     * A click reports the page index, not the clicked view, to the container.
     */
    private void setThumbnailOnClickListener(final int id, final int thumbnailImageIndex, final ThumbnailViewContainer container) {
        final View view = this.findViewById(id);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                container.onThumbnailClicked(thumbnailImageIndex);
            }
        });
    }

    /**
     * Picks the view to outline from the row's flags. A one-sided row outlines its filled side, a
     * spread row its imageView, and a pair row the wrapper around both images.
     */
    private void setBorder(final int borderId) {
        if (hasRightSideImage && !hasLeftSideImage) {
            findViewById(R.id.rightImageView).setBackgroundResource(borderId);
        } else if (hasLeftSideImage && !hasRightSideImage) {
            findViewById(R.id.leftImageView).setBackgroundResource(borderId);
        } else if (hasSingleImage) {
            findViewById(R.id.imageView).setBackgroundResource(borderId);
        } else {
            findViewById(R.id.thumbnail_wrapper).setBackgroundResource(borderId);
        }
    }

    /**
     * The stroke is 2 dp rounded to the nearest pixel; at density 2.625 that is (int)(5.25 + 0.5)
     * = 5 px. Selected rows use the configured scrubber selection color, and other rows a fully
     * transparent stroke.
     */
    private void updateBorder() {

        if (isSelected) {
            GradientDrawable selectedBorder = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.thumbnail_border);
            int strokeWidth = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
            selectedBorder.setStroke(strokeWidth, CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getScrubberSelectionColor());
            setBorder(R.drawable.thumbnail_border);
        } else {
            GradientDrawable selectedBorder = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.thumbnail_border_invisible);
            int strokeWidth = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
            selectedBorder.setStroke(strokeWidth, Color.parseColor("#00000000"));
            setBorder(R.drawable.thumbnail_border_invisible);
        }


    }

    /**
     * Ignores events for other issues and for resources that are not one of this row's thumbnail
     * files. Each matching side reloads on the UI thread through post, after checking that the
     * activity is still alive, and then tells the container the image was set. getContext() must
     * be an Activity, or the cast throws.
     */
    @Override
    public void fileDownloaded(String issueId, String resourceName) {

        if (!issueId.equals(issue.getId())) {
            return;
        }
        // The posted tasks reach the activity only through this weak reference, so they do not
        // keep it reachable.
        final WeakReference<Activity> activity = new WeakReference<>((Activity) this.getContext());

        if (hasRightSideImage && isPageThumbnailFile(rightThumbnailIndex, resourceName)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.get() == null || activity.get().isFinishing()) {
                        return;
                    }

                    removeFileDownloadListener();
                    // The old bitmap is recycled before the reload replaces it.
                    recycle((ImageView) findViewById(R.id.rightImageView));
                    if (!mThumbnailPageViewController.isContextNull()) {
                        setThumbnailImageOnImageView(issue, rightThumbnailIndex, R.id.rightImageView);
                        container.onThumbnailImageSet();
                    }
                }
            });
        }

        if (hasLeftSideImage && isPageThumbnailFile(leftThumbnailIndex, resourceName)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.get() == null || activity.get().isFinishing()) {
                        return;
                    }
                    removeFileDownloadListener();
                    recycle((ImageView) findViewById(R.id.leftImageView));
                    if (!mThumbnailPageViewController.isContextNull()) {
                        setThumbnailImageOnImageView(issue, leftThumbnailIndex, R.id.leftImageView);
                        container.onThumbnailImageSet();
                    }


                }
            });

        }

        if (isSpread && isPageThumbnailFile(thumbnailIndex, resourceName)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (activity.get().isFinishing()) {
                        return;
                    }
                    removeFileDownloadListener();
                    recycle((ImageView) findViewById(R.id.imageView));
                    if (!mThumbnailPageViewController.isContextNull()) {
                        setThumbnailImageOnImageView(issue, thumbnailIndex, R.id.imageView);
                        container.onThumbnailImageSet();
                    }
                }
            });
        }
    }

    /**
     * Compares a resource name with the thumbnail path of the page at the given index. An empty or
     * null thumbnail path never matches.
     */
    private boolean isPageThumbnailFile(int index, String resourceName) {
        final Page leftPage = issue.getPages().get(index);
        final String thumbNailImagePath = leftPage.getThumbnail();
        return !TextUtils.isEmpty(thumbNailImagePath) && thumbNailImagePath.equals(resourceName);
    }


    /**
     * One-sided and single-image rows unregister at their first reload. Pair rows wait until
     * pageDownloaded has flagged both sides.
     */
    private void removeFileDownloadListener() {
        if ((hasLeftSideImage && !hasRightSideImage) || (!hasLeftSideImage && hasRightSideImage) || hasSingleImage) {
            Notifier.removeFileDownloadListener(this);
        } else if (hasRightSideImage && hasLeftSideImage) {
            if (rightSideDownloaded && leftSideDownloaded) {
                Notifier.removeFileDownloadListener(this);
            }
        }

    }

    /**
     * Unregisters from page events once the shown pages have their resources. A pair row also
     * needs both sides flagged by pageDownloaded.
     */
    private void removePageDownloadListener() {
        if ((hasLeftSideImage && !hasRightSideImage && issue.hasResourcesForPage(leftThumbnailIndex))
                || (!hasLeftSideImage && hasRightSideImage && issue.hasResourcesForPage(rightThumbnailIndex))
                || (hasSingleImage && issue.hasResourcesForPage(thumbnailIndex))) {
            Notifier.removePageDownloadedListener(this);
        } else if (hasRightSideImage && hasLeftSideImage) {
            if ((rightSideDownloaded && leftSideDownloaded) &&
                    rightSideDownloaded && issue.hasResourcesForPage(rightThumbnailIndex) &&
                    issue.hasResourcesForPage(leftThumbnailIndex)) {
                Notifier.removePageDownloadedListener(this);
            }
        }
    }


    @Override
    public void off() {
        isSelected = false;
        updateBorder();
    }

    @Override
    public void on() {
        isSelected = true;
        updateSelectedPageIndexes();
        updateBorder();
    }

    /**
     * Replaces PageSharingManager's selection with this row's pages. A spread row adds its one
     * page; a pair row adds left, then right.
     */
    private void updateSelectedPageIndexes() {
        PageSharingManager.INSTANCE.reset();

        if (hasSingleImage) {
            PageSharingManager.INSTANCE.addSelectedPageIndex(thumbnailIndex);
            return;
        }

        if (hasLeftSideImage) {
            PageSharingManager.INSTANCE.addSelectedPageIndex(leftThumbnailIndex);
        }
        if (hasRightSideImage) {
            PageSharingManager.INSTANCE.addSelectedPageIndex(rightThumbnailIndex);
        }
    }

    /**
     * Unregisters from Notifier and disposes the pending load, so its main-thread callback does
     * not touch the detached views.
     */
    @Override
    protected void onDetachedFromWindow() {
        Notifier.removeFileDownloadListener(this);
        Notifier.removePageDownloadedListener(this);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }


    /**
     * Each layout contains only some of the three image ids, so every lookup is null-checked
     * before its bitmap is freed.
     */
    @Override
    public void recycle() {
        ImageView img = findViewById(R.id.imageView);
        if (img != null) {
            recycle(img);
        }

        img = findViewById(R.id.leftImageView);
        if (img != null) {
            recycle(img);
        }

        img = findViewById(R.id.rightImageView);
        if (img != null) {
            recycle(img);
        }

        Notifier.removeFileDownloadListener(this);
        Notifier.removePageDownloadedListener(this);
    }

    /**
     * Recycles the shown bitmap and then clears the drawable, because a recycled bitmap must not
     * be drawn again. The drawable is cast to BitmapDrawable, so any other drawable type throws.
     */
    private void recycle(ImageView imageView) {

        if (imageView != null) {
            if (imageView.getDrawable() != null) {
                BitmapDrawable bitmap = (BitmapDrawable) imageView.getDrawable();
                bitmap.getBitmap().recycle();
                imageView.getDrawable().setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.getResources().flushLayoutCache();
            imageView.destroyDrawingCache();
        }
    }

    /**
     * The right margin equals the stored bitmap width times the screen density, rounded down. A
     * 120 px wide thumbnail at density 2.0 gives a 240 px margin. The view gets new LinearLayout
     * parameters with left gravity.
     */
    private void addRightMargin(ThumbnailView left, View right) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) Math.floor(left.getBitmapWidth() * this.container.getContext().getResources().getDisplayMetrics().density), 0);
        params.gravity = Gravity.LEFT;
        right.setLayoutParams(params);
    }

    /**
     * Ignores events for other issues. Each side whose index equals pageIndex sets its downloaded
     * flag at once, before posting, so both removal checks see it. It then reloads that image on
     * the UI thread, now that the page's resources are present.
     */
    @Override
    public void pageDownloaded(final String issueId, final int pageIndex) {

        if (!issue.getId().equals(issueId)) {
            return;
        }
        final Activity activity = (Activity) getContext();

        // The index check alone routes the event, so in a pair row only the side showing pageIndex
        // is reloaded.
        if (hasRightSideImage && rightThumbnailIndex == pageIndex) {
            rightSideDownloaded = true;
            post(new Runnable() {


                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    removePageDownloadListener();
                    recycle((ImageView) findViewById(R.id.rightImageView));
                    if (!mThumbnailPageViewController.isContextNull()) {
                        setThumbnailImageOnImageView(issue, pageIndex, R.id.rightImageView);

                    }

                }
            });

        }

        if (hasLeftSideImage && leftThumbnailIndex == pageIndex) {
            leftSideDownloaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    removePageDownloadListener();
                    recycle((ImageView) findViewById(R.id.leftImageView));
                    if (!mThumbnailPageViewController.isContextNull()) {
                        setThumbnailImageOnImageView(issue, pageIndex, R.id.leftImageView);
                    }

                }
            });
        }

        // A spread row reuses the same reload path with imageView and only removes the page
        // listener first.
        if (isSpread && thumbnailIndex == pageIndex) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    removePageDownloadListener();
                    if (!mThumbnailPageViewController.isContextNull()) {
                        setThumbnailImageOnImageView(issue, pageIndex, R.id.imageView);
                    }

                }
            });
        }
    }
}
