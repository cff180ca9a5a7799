/*
 * Hosts the issue overview screen. setup reads the protected issueId and parentActivity fields, so
 * both must be set, and the layout with its toolbar and fragment container inflated, before it is
 * called. It looks the issue up in IssueManager, makes the toolbar the action bar with an Up arrow
 * and the issue's name as its title, and then places IssueOverviewFragment under a fixed tag. The
 * lifecycle callbacks report this activity to AnalyticsService.
 */
package com.valtalia.enews.reader.issue_overview;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtalia.enews.model.Issue;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.util.AnalyticsService;
import com.valtalia.lib.enews.R;

/**
 * The issue overview as a screen of its own (opened from the article index): the toolbar with
 * the issue's name and the page thumbnails of IssueOverviewFragment. Up goes back.
 */
public class IssueOverviewActivity extends AppCompatActivity {

    private static final String OVERVIEW_TAG = "IssueOverviewFragment";

    protected String issueId;

    protected String parentActivity;

    /** Called once the layout is set. */
    protected void setup() {
        Issue issue = IssueManager.getInstance().get(issueId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(issue.getIssueName());

        // The tag check keeps the fragment that the fragment manager restores after a
        // configuration change, instead of replacing it with a fresh instance.
        if (getSupportFragmentManager().findFragmentByTag(OVERVIEW_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.issueOverviewFragmentContainer,
                            IssueOverviewFragment.newInstance(issueId, parentActivity), OVERVIEW_TAG)
                    .commit();
        }
    }

    /**
     * Start and stop are reported after the superclass call, and destroy is reported before it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsService.INSTANCE.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsService.INSTANCE.activityStop(this);
    }

    @Override
    protected void onDestroy() {
        AnalyticsService.INSTANCE.activityDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
