package com.valtalia.enews.activities.articleview;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.valtalia.enews.activities.narticleview.NewArticlePageActivity;
import com.valtalia.enews.activities.narticleview.NewArticlePageFragment;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.lib.enews.R;

/**
 * The article screen of digital issues: the article pager of NewArticlePageActivity (with the
 * actions in the article's top bar) and, in a drawer, the issue's article index grouped by
 * section. A tap in the index shows that article; the index marks the article shown.
 */
public class ArticleViewActivity extends NewArticlePageActivity {

    private static final String ARTICLE_FRAGMENT_TAG = "NewArticlePageFragment";

    private Issue issue;
    private ArticleListViewAdapter indexAdapter;

    @Override
    protected void setup() {
        super.setup();
        issue = IssueManager.getInstance().get(issueId);

        ExpandableListView index = findViewById(R.id.articleIndexList);
        indexAdapter = new ArticleListViewAdapter(false, issue, this);
        index.setAdapter(indexAdapter);
        for (int group = 0; group < indexAdapter.getGroupCount(); group++) {
            index.expandGroup(group);
        }
        indexAdapter.setSelectedArticleId(issue.getCurrentArticle().getId());

        index.setOnChildClickListener((parent, view, groupPosition, childPosition, id) -> {
            Article article = (Article) indexAdapter.getChild(groupPosition, childPosition);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ARTICLE_FRAGMENT_TAG);
            if (fragment instanceof NewArticlePageFragment) {
                // The pager reports the new page back through onArticleSelected.
                ((NewArticlePageFragment) fragment).select(article);
            }
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            return true;
        });
    }

    /** Only the index toggle: the article actions are in the article's top bar here. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.n_article_menu_port, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.drawer_menu) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onArticleSelected(Article currentArticle, boolean isWasSwipe) {
        super.onArticleSelected(currentArticle, isWasSwipe);
        if (indexAdapter != null) {
            indexAdapter.setSelectedArticleId(currentArticle.getId());
            indexAdapter.notifyDataSetChanged();
        }
    }
}
