/*
 * Lays out top-bar items in a row and sends clicks on them to a single listener. Its setters
 * change an item's visibility, enabled state or image by id.
 */
package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of top-bar items (labels and buttons). A click on any clickable item goes to the one
 * OnPanelItemActionListener.
 */
public class TopBarPanel extends LinearLayout {

    /**
     * May be null; clicks are dropped until one is set.
     */
    private OnPanelItemActionListener onPanelItemActionListener;

    public TopBarPanel(Context context) {
        super(context);
    }

    public TopBarPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPanelItemActionListener(OnPanelItemActionListener listener) {
        onPanelItemActionListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only children that are clickable when they are added get the click handler; one made
        // clickable later gets none.
        if (child.isClickable()) {
            child.setOnClickListener(this::onItemClicked);
        }
    }

    private void onItemClicked(View item) {
        // Without a listener the click is dropped.
        if (onPanelItemActionListener != null) {
            onPanelItemActionListener.onPanelItemClicked(item);
        }
    }

    /**
     * Items not in this panel are left alone.
     */
    public void setChildVisibility(int id, int visibility) {
        View child = findViewById(id);
        if (child != null) {
            child.setVisibility(visibility);
        }
    }

    public void setChildEnabled(int id, boolean enabled) {
        // A missing id is ignored.
        View child = findViewById(id);
        if (child != null) {
            child.setEnabled(enabled);
        }
    }

    public void setBookmarkImage(int viewId, int imageResource) {
        View child = findViewById(viewId);
        // instanceof is false for null too, so a missing or non-image view is ignored.
        if (child instanceof ImageView) {
            ((ImageView) child).setImageResource(imageResource);
        }
    }

    /**
     * Receives the clicked item; its id tells which action was chosen.
     */
    public interface OnPanelItemActionListener {
        void onPanelItemClicked(View view);
    }
}
