/*
 * A compound view that inflates a three-panel top bar, lets callers set the left panel's two
 * labels and the right panel's menu items, and sends item clicks from all three panels to one
 * listener. prepareChildViews, run by each constructor, finds the panels and labels and registers
 * this view as every panel's listener. onPanelItemClicked then passes the clicked view to the
 * ArticleTopBarActionListener if one is set, and drops it otherwise.
 */
package com.valtalia.enews.activities.narticleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.lib.enews.R;

public class ArticleTopBarView extends RelativeLayout implements TopBarPanel.OnPanelItemActionListener{


    private TopBarPanel mLeftPanel;
    private TopBarPanel mCenterPanel;
    private TopBarPanel mRightPanel;

    private TextView mGroupLabel;
    private TextView mPageLabel;
    private ImageView ivBookmark;

    private ArticleTopBarActionListener mActionListener;


    /**
     * Both constructors inflate the layout, so the panels and labels that the setters below
     * dereference are always set.
     */
    public ArticleTopBarView(Context context) {
        super(context);
        prepareChildViews(context);
    }

    public ArticleTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareChildViews(context);
    }

    private void prepareChildViews(Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root and attachToRoot true, inflate adds the layout's content as children of this
        // RelativeLayout and returns the root itself. The lookups below therefore search this
        // view's own subtree.
        View myView = li.inflate(R.layout.n_article_top_bar, this, true);

        // Setup the child panels and the listeners
        mLeftPanel = (TopBarPanel) myView.findViewById(R.id.topbar_left_panel);
        mCenterPanel = (TopBarPanel) myView.findViewById(R.id.topbar_center_panel);
        mRightPanel = (TopBarPanel) myView.findViewById(R.id.topbar_right_panel);

        // Both labels are looked up inside the left panel, not the whole bar, so the layout must
        // nest them there for the label setters to find them.
        mGroupLabel = (TextView) mLeftPanel.findViewById(R.id.txt_group_label);
        mPageLabel = (TextView) mLeftPanel.findViewById(R.id.txt_page_label);
        ivBookmark=(ImageView)mRightPanel.findViewById(R.id.img_bookmark_btn);
        
        // All three panels report to this one callback, so a click in any of them reaches
        // onPanelItemClicked.
        mLeftPanel.setOnPanelItemActionListener(this);
        mCenterPanel.setOnPanelItemActionListener(this);
        mRightPanel.setOnPanelItemActionListener(this);
    }

    public void setGroupLabelText(String text) {
        mGroupLabel.setText(text);
    }



    public void setPageLabelText(String text) {
        mPageLabel.setText(text);
    }


    public void hideRightPanel() {
        // INVISIBLE hides the panel but keeps its space in the layout, unlike GONE.
        mRightPanel.setVisibility(View.INVISIBLE);
    }


    public void setMenuVisibility(int id, int visibility) {
        mRightPanel.setChildVisibility(id, visibility);
    }
    public void setMenuEnabled(int id, boolean enabled) {
        mRightPanel.setChildEnabled(id, enabled);
    }


    public void setActionListener(ArticleTopBarActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setBookmarkImage(int padBookmarked) {
        // Addresses the bookmark button through the right panel by its id rather than through the
        // ivBookmark field.
        mRightPanel.setBookmarkImage(R.id.img_bookmark_btn,padBookmarked);
    }

    @Override
    public void onPanelItemClicked(View view) {
        // With no listener set, or after setActionListener(null), clicks are silently ignored.
        if(mActionListener != null) {
            mActionListener.onActionMenuClicked(view);
        }
    }


    public interface ArticleTopBarActionListener {
        public void onActionMenuClicked(View view);
    }
}
