/*
 * Runs the article reading screen for one issue: an article list pane, plus a page pane when the
 * layout includes one. The issue must be loaded by setupIssue before setup, onResume or onPause
 * run, because all three dereference it. setup then wires the fragments, the toolbar and, for
 * non-digital issues only, a root floating button. That button expands into buttons for jumping to
 * the thumbnail overview or the page view. Selecting an article either updates the in-layout page
 * pane or starts a separate page activity. The class also serves as the fullscreen container for
 * media: it moves a video view into content_frame with a close button, and the back key leaves
 * fullscreen before anything else.
 */
package com.valtalia.enews.activities.narticleview;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valtalia.enews.activities.narticleview.mediafullscreen.FullScreenViewContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaFullScreenController;
import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.events.CCIIssueEvent;
import com.valtalia.enews.events.EventIssueInformation;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.manager.IssueViewManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.issue_overview.IssueOverviewActivity_;
import com.valtalia.enews.readoutloud.ReadoutLoudPlayer;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.util.AnalyticsService;
import com.valtalia.enews.util.SystemInformationUtil;
import com.valtalia.lib.enews.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;

public class NewArticleViewActivity extends AppCompatActivity implements NewArticleEvents, FullScreenViewContainer {
    private static final String TAG = NewArticleViewActivity.class.getCanonicalName();
    protected String issueId;
    protected String parentActivity;
    private Issue issue;

    NewArticleListFragment articleListFragment;

    NewArticlePageFragment articlePageFragment;

    /**
     * If the current article is a placeholder, replaces it with the real article stored at the
     * same index in the issue's article list. If a NullPointerException occurs, it works out which
     * value was missing, logs it, reports it to analytics and rethrows it.
     */
    private void swapPotentialDummyArticle() {
        Article currentArticle = null;
        try {
            currentArticle = issue.getCurrentArticle();

            if(currentArticle.isDummy()) {
                // The dummy's index is used directly as a position in getArticles(), so it must
                // lie within that list.
                issue.setCurrentArticle(issue.getArticles().get(currentArticle.getIndex()));
            }
        } catch (NullPointerException ne) {
            // The null checks run in a fixed order: a null issueId wins, then a loaded issue with
            // no current article, and anything else is blamed on the issue itself.
            String fieldName = "";
            if (issueId == null)
                fieldName = "IssueId";
            else if (issue != null && currentArticle == null)
                fieldName = "currentArticle";
            else
                fieldName = "Issue";

            // The field name and the detail are joined with no separator; for example, with issue
            // null and issueId "42" the message reads "Issue42 is null in NewArticleViewActivity".
            String message = fieldName + (issue == null ? (issueId == null ? "" : issueId) : (issue.getPublicationName() + " Date : " + issue.getDate())) + " is null in NewArticleViewActivity";

            Log.e(TAG, fieldName + " is null", ne);
            AnalyticsService.INSTANCE.onCustomEventFromCCISdk("0", message, ne);
            // The exception is rethrown after reporting, so the caller still fails instead of
            // continuing with a broken issue.
            throw  ne;
        }
    }

    /**
     * Expects articleListFragment to be assigned before the call; articlePageFragment may be null
     * when the layout has no page pane.
     */
    protected void setup() {
        articleListFragment.init(issueId);
        // The page pane (tablets) comes from the layout without arguments: it gets the issue here.
        if(articlePageFragment != null) {
            articlePageFragment.issueId = issueId;
            articlePageFragment.setupViews();
        }

        // Set the Toolbar as the custom action bar for this Activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // get home button enabled
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isShowCustomHomeButton()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_icon_with_tint);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The floating button cluster exists only for non-digital issues; digital issues leave it
        // in its layout default state.
        if (!issue.isDigital()) {
            final FloatingActionButton floatingRootButton = findViewById(R.id.floating_root_button);
            floatingRootButton.setVisibility(View.VISIBLE);

            floatingRootButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's tag stores its state as a string resource value: collapsed
                    // switches to open, showing the close icon and the child buttons, and any
                    // other tag resets it to collapsed.
                    if (getString(R.string.floating_button_collapsed).equals(floatingRootButton.getTag())) {
                        floatingRootButton.setImageDrawable(ContextCompat.getDrawable(NewArticleViewActivity.this, R.drawable.ic_closeplus));
                        floatingRootButton.setTag(getString(R.string.floating_button_open));
                        hideAllFloatingButtons(false);
                    } else {
                        initFloatingButtonState(floatingRootButton);
                    }
                }
            });

            // Hides the children only when the layout starts the root in the collapsed state, so
            // the visibility matches the tag.
            if (getString(R.string.floating_button_collapsed).equals(floatingRootButton.getTag())) {
                hideAllFloatingButtons(true);
            }

            bindListenersForFloatingButtons();
        }
    }

    /**
     * Toggles the navigation drawer on the start edge, closing it if it is open and opening it
     * otherwise.
     */
    public void drawerMenuSelected() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Puts the root button back into the collapsed state: plus icon, collapsed tag and hidden
     * children.
     */
    private void initFloatingButtonState(FloatingActionButton floatingRootButton) {
        floatingRootButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_plus));
        floatingRootButton.setTag(getString(R.string.floating_button_collapsed));
        hideAllFloatingButtons(true);
    }

    private void bindListenersForFloatingButtons() {
        FloatingActionButton floatingThumbnailButton = findViewById(R.id.floating_thumbnail);
        FloatingActionButton floatingPageViewButton = findViewById(R.id.floating_page_view);
        FloatingActionButton floatingArticleListButton = findViewById(R.id.floating_article_list);
        // The article list button is shown with the others but is disabled and gets no click
        // listener.
        floatingArticleListButton.setEnabled(false);

        floatingThumbnailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent(issue, CCIEventContextEnum.CCIEventContextEmbedKitArticleView, CCIEventActionEnum.CCIEventActionEmbedKitShowOverview, -1f);
                showThumbnailView();
                // Collapses the cluster after leaving for the overview, so it is closed if this
                // activity comes back to the front.
                initFloatingButtonState(findViewById(R.id.floating_root_button));
            }
        });
        floatingPageViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent(issue, CCIEventContextEnum.CCIEventContextEmbedKitArticleView, CCIEventActionEnum.CCIEventActionEmbedKitShowAllPages, -1f);
                IssueViewManager.getInstance().openIssueInPageViewMode(issue, NewArticleViewActivity.this, parentActivity, false);
                // Finishes this activity so the page view takes its place rather than sitting
                // above it.
                finish();
            }
        });
    }

    private void showThumbnailView() {
        // REORDER_TO_FRONT brings an existing overview instance forward instead of stacking a new
        // one.
        IssueOverviewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).issueId(issue.getId()).parentActivity(parentActivity).start();
    }

    private void hideAllFloatingButtons(boolean isHidden) {
        View floatingPageViewButton = findViewById(R.id.floating_page_view);
        View floatingThumbnailButton = findViewById(R.id.floating_thumbnail);
        View floatingArticleListButton = findViewById(R.id.floating_article_list);

        // GONE, not INVISIBLE, so the hidden buttons take no space in the layout.
        floatingPageViewButton.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        floatingThumbnailButton.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        floatingArticleListButton.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the issue by id, then swaps out any dummy article. For non-digital issues, it
     * re-initialises the article manager with that manager's own saved group position and article
     * index, so the earlier selection carries over.
     */
    protected void setupIssue() {
        // setup the correct issue
        issue = IssueManager.getInstance().get(issueId);

        swapPotentialDummyArticle();

        if (!issue.isDigital()) {
            CCIArticleManager.INSTANCE.initWithIssue(issue, CCIArticleManager.INSTANCE.getSelectedGroupPos(), CCIArticleManager.INSTANCE.getSelectedArticleIndex());
        }
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the read-aloud player follow this activity's lifecycle events.
        getLifecycle().addObserver(ReadoutLoudPlayer.INSTANCE);
    }

    @Override
    protected void onPause() {
        // For non-digital issues, records the current article's id so a later initWithIssue can
        // resume from it; this needs both the issue and its current article to be non-null.
        if (!issue.isDigital()) {
            CCIArticleManager.INSTANCE.setLastSelectedArticleInfo(issue.getCurrentArticle().getId());
        }
        super.onPause();
    }

   @Override protected void onStart() {
        super.onStart();
        AnalyticsService.INSTANCE.activityStart(this);
    }

    @Override protected void onDestroy() {
        AnalyticsService.INSTANCE.activityDestroy(this);
        // Releases the fullscreen controller's references to this activity's views.
        MediaFullScreenController.INSTANCE.cleanUP();
        super.onDestroy();
    }

    @Override protected void onNewIntent(Intent intent) {
        AnalyticsService.INSTANCE.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override protected void onResume() {
        super.onResume();
        // Checks again on every resume, because the current article may have been set to a
        // placeholder while the activity was in the background.
        swapPotentialDummyArticle();
    }

    @Override protected void onStop() {
        super.onStop();
        AnalyticsService.INSTANCE.activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up navigation starts the parent by using its action string, limited to this
                // app's package; CLEAR_TOP plus SINGLE_TOP reuses an existing parent instance and
                // closes the activities above it.
                Intent intent =  new Intent();
                intent.setAction(parentActivity);
                intent.setPackage(getApplicationContext().getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

        }
        // Returns true for every item, including unmatched ones.
        return true;
    }

    @Override
    public void onBackPressed() {
        // When media is fullscreen, back only restores the normal size and is consumed; otherwise
        // it stops any read-aloud session before the default back handling.
        if (MediaFullScreenController.INSTANCE.isMediaFullScreenNow()) {
            MediaFullScreenController.INSTANCE
                    .requestNormalSizeViewContainerToStopFullScreen();
            return;
        } else {
            if(ReadoutLoudPlayer.INSTANCE.getCurrentState() != ReadoutLoudPlayer.State.NOT_INITIATED) {
                ReadoutLoudPlayer.INSTANCE.destroy();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onArticleSelected(Article article, boolean indexChanged) {
        // If the NewArticlePageFragment is part of this layout, show the article there;
        // otherwise start a separate NewArticlePageActivity.
        issue.setCurrentArticle(article);
        // isInLayout is true only when the page fragment is part of the current layout, which is
        // the two-pane case.
        if(articlePageFragment != null && articlePageFragment.isInLayout()) {
            articleListFragment.select(indexChanged);
            articlePageFragment.select(article);
        } else {
            // On single-pane layouts the page activity is given the same issue id and parent, so
            // it can load the issue and offer the same Up target.
            NewArticlePageActivity_.intent(this).issueId(issueId).parentActivity(parentActivity).start();
        }
    }

    @Override
    public void setUpFullScreenController() {
        // Needs articlePageFragment to be non-null, so this only works when the page pane exists.
        MediaFullScreenController.INSTANCE
                .setup(this, articlePageFragment.getNormalSizeViewContainer());
    }

    @Override
    public void addToFullScreen(final View videoView) {
        // Moves the video into content_frame and adds a close button tagged so that
        // removeFromFullScreen can find it. Removing all of the old parent's children both
        // detaches the video and clears its former container. The LayoutTransition animates the
        // added views.
        final FrameLayout content_parent = findViewById(R.id.content_frame);

        final ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        content_parent.setLayoutTransition(layoutTransition);
        content_parent.addView(videoView);

        // FrameLayout.LayoutParams sizes are in pixels, so the button is 100 by 100 px regardless
        // of screen density.
        final FrameLayout.LayoutParams closeButtonLayoutParam = new FrameLayout.LayoutParams(100,
                100);
        closeButtonLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;

        final ImageButton closeButton = new ImageButton(this);
        closeButton.setBackground(this.getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
        closeButton.setLayoutParams(closeButtonLayoutParam);
        closeButton.setTag("closeButton");
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while fullscreen is active: it removes itself first, then asks the
                // controller to restore the normal-size container.
                if(MediaFullScreenController.INSTANCE.isMediaFullScreenNow()){
                    content_parent.removeView(v);
                    MediaFullScreenController.INSTANCE
                            .requestNormalSizeViewContainerToStopFullScreen();
                }
            }
        });
        content_parent.addView(closeButton);
    }

    @Override
    public void removeFromFullScreen(final View videoView) {
        // Removes the close button and any view tagged "darkOverLay", when present, before
        // removing the video itself.
        final FrameLayout content_parent = findViewById(R.id.content_frame);
        final View darkoverlay = content_parent.findViewWithTag("darkOverLay");
        final View closeBtn = content_parent.findViewWithTag("closeButton");
        if(null != closeBtn){
            content_parent.removeView(closeBtn);
        }
        if(null != darkoverlay){
            content_parent.removeView(darkoverlay);
        }
        content_parent.removeView(videoView);
    }

    /**
     * Sends a reading event built from the given context and action. It passes a fixed -1F value,
     * an empty map, the device environment, and the issue's publication, zone, edition, date, JSON
     * url and ids; getId is passed twice.
     */
    private void reportEvent(Issue issue, CCIEventContextEnum context, CCIEventActionEnum action, float value) {
        Notifier.readingEventOccurred(new CCIIssueEvent(context, action, issue.getIssueName(), -1F, Collections.EMPTY_MAP, SystemInformationUtil.getEnvironmentInformation(getBaseContext()), new EventIssueInformation(issue.getPublicationName(), issue.getIssueName(), issue.getZoneCont(), issue.getEditionCont(), issue.getDate(), issue.getDataState().getCCIObjectsJsonUrl(), issue.getId(), issue.getId(), issue.getIssueInternalId())));
    }
}
