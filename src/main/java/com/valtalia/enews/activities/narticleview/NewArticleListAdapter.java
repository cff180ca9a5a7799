/*
 * Binds one section's article rows to a reused or newly inflated row layout. The selection is not
 * kept here: each bind compares this adapter's group and the row position with the positions held
 * by the shared CCIArticleManager, so a change shows only after the rows are bound again.
 */
package com.valtalia.enews.activities.narticleview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.lib.enews.R;

import java.util.List;

/**
 * The article list of one section (group): headline and subhead per row. The row of the article
 * selected in CCIArticleManager (this group, that position) gets the selected row colour; rows
 * of articles not yet downloaded are dimmed. Callers call notifyDataSetChanged after a selection
 * or a download.
 */
public class NewArticleListAdapter extends BaseAdapter {

    private static final float NOT_DOWNLOADED_ALPHA = 0.5f;

    private final Activity activity;
    private final List<Article> articles;
    private final int groupPos;

    public NewArticleListAdapter(Activity activity, List<Article> articles, int groupPos) {
        this.activity = activity;
        this.articles = articles;
        this.groupPos = groupPos;
    }

    public int getGroupPos() {
        return groupPos;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot in the list rather than a particular article.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the text, visibility, colour and alpha of the article it showed
        // before, so every one of them is set again below.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.n_article_list_row, parent, false);
        Article article = articles.get(position);

        ((TextView) row.findViewById(R.id.header)).setText(article.getTeaserText());
        TextView description = row.findViewById(R.id.description);
        String subHead = article.getSubHead();
        description.setText(subHead);
        // A null or empty subhead hides the line, so the row shrinks to the headline alone.
        description.setVisibility(subHead == null || subHead.isEmpty() ? View.GONE : View.VISIBLE);

        // Both positions must match: with group 2, index 0 selected, only row 0 of group 2's
        // adapter is highlighted, not row 0 of the other sections.
        boolean selected = CCIArticleManager.INSTANCE.getSelectedGroupPos() == groupPos
                && CCIArticleManager.INSTANCE.getSelectedArticleIndex() == position;
        row.setBackgroundColor(selected
                ? CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getArticleRowSelectedColor()
                : CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().getArticleRowBaseColor());
        row.setSelected(selected);
        // A fully downloaded article is drawn at full opacity and any other at 0.5.
        row.setAlpha(article.isFullyDownloaded() ? 1f : NOT_DOWNLOADED_ALPHA);
        return row;
    }
}
