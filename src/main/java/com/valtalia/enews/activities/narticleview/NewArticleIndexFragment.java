/*
 * Reads the issue id and parent screen name from the arguments, loads that issue and points the
 * shared article manager at it, keeping the manager's current group and article positions. The
 * fragment's own view is a bare frame that receives one section-list fragment for the same issue.
 * A tap in that list comes back through onArticleSelected, which records the article as the
 * issue's current article and then starts the article page screen.
 */
package com.valtalia.enews.activities.narticleview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.lib.enews.R;

/**
 * The issue's section lists as a screen part of its own (the reader's articles destination): it
 * holds a NewArticleListFragment_ and receives its taps, which open the article screen at the
 * tapped article. Arguments: "issueId" and "parentActivity".
 */
public class NewArticleIndexFragment extends Fragment implements NewArticleEvents {

    public static final String ISSUE_ID_ARG = "issueId";
    public static final String PARENT_ACTIVITY_ARG = "parentActivity";
    private static final String LIST_TAG = "NewArticleListFragment";

    private String issueId;
    private String parentActivity;
    private Issue issue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            issueId = args.getString(ISSUE_ID_ARG);
            parentActivity = args.getString(PARENT_ACTIVITY_ARG);
        }
        // With no arguments, issueId is still null here and is passed on as it is.
        issue = IssueManager.getInstance().get(issueId);
        // The section lists and the article screen read the selection from the article manager.
        CCIArticleManager.INSTANCE.initWithIssue(issue, CCIArticleManager.INSTANCE.getSelectedGroupPos(),
                CCIArticleManager.INSTANCE.getSelectedArticleIndex());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction in onViewCreated finds its container by this id, so the frame must
        // carry it.
        frame.setId(R.id.articleIndexListContainer);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child fragment manager has already restored the list under this
        // tag, so a second one is added only when none is found.
        if (getChildFragmentManager().findFragmentByTag(LIST_TAG) == null) {
            // commitNow attaches the list before onViewCreated returns, rather than on a later
            // pass of the main thread.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.articleIndexListContainer,
                            new NewArticleListFragment_.FragmentBuilder_().issueId(issueId).build(), LIST_TAG)
                    .commitNow();
        }
    }

    @Override
    public void onArticleSelected(Article article, boolean isWasSwipe) {
        // This runs before the screen starts because ArticleViewActivity reads
        // issue.getCurrentArticle() in its setup, so the new screen opens at the tapped article.
        issue.setCurrentArticle(article);
        NewArticlePageActivity_.intent(this).issueId(issueId).parentActivity(parentActivity).start();
    }
}
