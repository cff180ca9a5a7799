/*
 * Feeds an ExpandableListView from one Issue, where each group row is an ArticleGroup and each
 * child row is one of that group's articles, looked up by position on every call. Each row is
 * inflated fresh on every request, and convertView is never reused. The smart flag turns on the
 * expand indicator in group rows and the thumbnail images in article rows. The article whose id
 * matches selectedArticleId gets the selected background from the settings singleton and text
 * tinted in its group's color. Every other article row gets the base background.
 */
package com.valtalia.enews.activities.articleview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.ArticleGroup;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.lib.enews.R;

import java.util.Locale;

public class ArticleListViewAdapter extends BaseExpandableListAdapter {

    private final Issue issue;
    private final Context context;
    /**
     * Set only in the constructor; it gates the expand icons and the thumbnails.
     */
    private boolean smart;
    /**
     * Null until setSelectedArticleId is called, and while it is null no row counts as selected,
     * because a non-null id never equals null.
     */
    private String selectedArticleId;

    public ArticleListViewAdapter(boolean smart, Issue issue, Context context) {
        this.smart = smart;
        this.issue = issue;
        this.context = context;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Spaces groups apart by the issue's total article count, so with 10 articles, group 2
        // child 3 gets id 2 * 10 + 3 = 23. Ids stay distinct as long as no group has more children
        // than that total.
        return groupPosition * issue.getArticles().size() + childPosition;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public int getGroupCount() {
        return issue.getArticleGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return issue.getArticleGroups().get(groupPosition).getArticles().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return issue.getArticleGroups().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return issue.getArticleGroups().get(groupPosition).getArticles().get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ArticleGroup group = (ArticleGroup) getGroup(groupPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.articleindexgrouprow, parent, false);

        view.setBackground(getGradientFromColor(group.getColor()));
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(group.getName().toUpperCase(Locale.getDefault()));

        // The expand indicator is updated only in smart mode, and only when the inflated layout
        // contains imageExpand.
        if (smart) {
            if (isExpanded) {
                // Open
                if (view.findViewById(R.id.imageExpand) != null) {
                    ((ImageView) view.findViewById(R.id.imageExpand)).setImageResource(R.drawable.ic_tab_article_index_expanded);
                }
            } else {
                // Close
                if (view.findViewById(R.id.imageExpand) != null) {
                    ((ImageView) view.findViewById(R.id.imageExpand)).setImageResource(R.drawable.ic_tab_article_index_expandable);
                }
            }
        }
        return view;
    }

    @NonNull
    private Drawable getGradientFromColor(String groupColor) {
        GradientDrawable gradientOverlay;

        // The int addition wraps. For an opaque parsed color such as 0xFF336699 the sum is
        // 0xB1336699, so the gradient runs from that translucent shade at the top to the full
        // color at the bottom.
        int[] colors =
                {
                        0xB2000000 + toColorInt(groupColor), toColorInt(groupColor)
                };
        gradientOverlay =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gradientOverlay.setDither(true);
        // The white layer sits beneath the gradient so the translucent top blends against white
        // instead of whatever is behind the row.
        return new LayerDrawable(new Drawable[]{new ColorDrawable(Color.WHITE), gradientOverlay});
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Article article = (Article) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.articleindexrow, parent, false);
        // Set the main headline of the article
        ((TextView) view.findViewById(R.id.header)).setText(article.getTeaserText());

        // The description stub is inflated only for a non-empty subhead, so R.id.description
        // exists in the row only then, and setTextColor null-checks it for that reason.
        if (article.getSubHead() != null && !article.getSubHead().isEmpty()) {
            ViewStub descriptionStub = ((ViewStub) view.findViewById(R.id.descriptionStub));
            View inflated = descriptionStub.inflate();
            TextView description = (TextView) inflated.findViewById(R.id.description);
            description.setText(article.getSubHead());
        }
        // With no view recycling, the thumbnail is decoded from the issue's local file with
        // BitmapFactory defaults every time the row is built.
        if (smart && article.getImageFile() != null) {
            ImageView image = (ImageView) ((ViewStub) view.findViewById(R.id.imageStub)).inflate().findViewById(R.id.image);
            view.invalidate();
            image.setImageBitmap(BitmapFactory.decodeFile(issue.getFile(article.getImageFile()).getAbsolutePath()));
        }

        colorizeView(article, view);
        return view;
    }

    private void colorizeView(Article article, View view) {
        ArticleGroup group = article.getGroup();
        setTextColor(view, group.getColor(), isSelectedArticle(article));

        if (isSelectedArticle(article)) {
            view.setBackgroundColor(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getArticleRowSelectedColor());
        } else {
            view.setBackgroundColor(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getArticleRowBaseColor());
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private boolean isSelectedArticle(Article article) {
        return article.getId().equals(selectedArticleId);
    }

    /**
     * Only the selected row has its header and description tinted, and a color that parses to 0
     * (fully transparent) also leaves the text alone. Null, empty or unparseable colors become
     * black in toColorInt, so they do tint the text black.
     */
    private void setTextColor(View view, String color, boolean isActive) {
        if (!isActive) {
            // Do not handle colors if this row is not active
            return;
        }
        if (toColorInt(color) == 0) {
            return;
        }

        TextView descriptionTextView = ((TextView) view.findViewById(R.id.description));
        if (descriptionTextView != null) {
            descriptionTextView.setTextColor(toColorInt(color));
        }
        ((TextView) view.findViewById(R.id.header)).setTextColor(toColorInt(color));
    }

    /**
     * Falls back to opaque black for null, empty or unparseable input, so IllegalArgumentException
     * from Color.parseColor never leaves this method.
     */
    private int toColorInt(String color) {
        int ret;

        if (color == null || color.isEmpty()) {
            ret = Color.BLACK;
        } else {
            try {
                ret = Color.parseColor(padShortColor(color));
            } catch (IllegalArgumentException e) {
                ret = Color.BLACK;
            }
        }
        return ret;
    }

    /**
     * Any string shorter than seven characters gets zeros inserted after its first character until
     * it is seven long, so "#FFF" becomes "#000FFF" and "#7A" becomes "#00007A". Longer strings
     * such as "#AARRGGBB" pass through unchanged.
     */
    private String padShortColor(String color) {
        String ret = color;

        if (color.length() < 7) {
            StringBuffer sb = new StringBuffer(color);

            while (sb.length() < 7) {
                sb.insert(1, "0");
            }
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * The new id takes effect only when getChildView next builds the rows.
     */
    protected void setSelectedArticleId(String selectedArticleId) {
        this.selectedArticleId = selectedArticleId;
    }
}
