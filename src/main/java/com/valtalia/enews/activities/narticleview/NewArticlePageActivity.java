/*
 * Hosts one article page view for an issue, along with a toolbar, a per-article options menu, back
 * handling and a full-screen layer for media views. doSetup looks up the issue by issueId and
 * positions the article manager, and setup then attaches the article fragment and the toolbar;
 * NewArticlePageActivity_ calls doSetup before super.onCreate and setup once the layout is set.
 * The issue's current article, updated through onArticleSelected, decides which menu items show.
 * MediaFullScreenController moves a media view into content_frame through addToFullScreen and back
 * through removeFromFullScreen, and a back press leaves full screen before it closes the activity.
 */
package com.valtalia.enews.activities.narticleview;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.valtalia.enews.activities.narticleview.mediafullscreen.FullScreenViewContainer;
import com.valtalia.enews.activities.narticleview.mediafullscreen.MediaFullScreenController;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.ICloseableUI;
import com.valtalia.enews.readoutloud.ReadoutLoudPlayer;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.enews.sharing.CCIArticleSharingHelper;
import com.valtalia.enews.util.AnalyticsService;
import com.valtalia.enews.util.EdgeToEdgeUtilsKt;
import com.valtalia.enews.util.IssueUtil;
import com.valtalia.lib.enews.R;

import java.lang.ref.WeakReference;

/**
 * An activity representing a single Article detail screen.
 */
public class NewArticlePageActivity extends AppCompatActivity implements NewArticleEvents, FullScreenViewContainer,
    ICloseableUI {
  private static final String TAG = NewArticlePageActivity.class.getName();

  /**
   * Filled from the intent extra before doSetup runs; used both to look up the issue and to build
   * the article fragment.
   */
  protected String issueId;

  protected String parentActivity;

  /**
   * Set in doSetup and dereferenced without checks in onCreateOptionsMenu and onArticleSelected,
   * so doSetup must run first.
   */
  private Issue issue;

  private MenuItem mShareArticleMenu;
  /**
   * Holds only a weak reference to this activity; registered in onCreate and unregistered in
   * onDestroy.
   */
  private ICloseableUI.FinishBroadcastReceiver finishBroadcastReceiver =
      new ICloseableUI.FinishBroadcastReceiver(new WeakReference<>(this));

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Lets content draw behind the system bars; setup later applies the matching insets through
    // applyEdgeToEdge.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    super.onCreate(savedInstanceState);
    // ReadoutLoudPlayer observes this activity's lifecycle events from here on.
    getLifecycle().addObserver(ReadoutLoudPlayer.INSTANCE);
    registerFinishReceiver(finishBroadcastReceiver, NewArticlePageActivity.this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.n_article_menu, menu);

    // Sharing visibility depends on the issue and its current article, so it follows whichever
    // article was last reported through onArticleSelected.
    mShareArticleMenu = menu.findItem(R.id.shareArticle);
    if (mShareArticleMenu != null) {
      mShareArticleMenu
          .setVisible(
              CCIArticleSharingHelper.shouldShowArticleSharingMenu(NewArticlePageActivity.this, issue,
                  issue.getCurrentArticle()));
    }

    MenuItem bookMarkArticleMenu = menu.findItem(R.id.bookmarkArticle);
    if (bookMarkArticleMenu != null) {
      bookMarkArticleMenu
          .setVisible(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isBookmarkEnabledInArticle());
    }

    MenuItem readoutLoudMenu = menu.findItem(R.id.readoutLoud);
    if (readoutLoudMenu != null) {
      readoutLoudMenu.setVisible(CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isReadoutLoudEnabled());
    }

    // An article shown as an online page hides text size and read-aloud even if the settings above
    // made read-aloud visible.
    if (IssueUtil.shouldShowOnlineArticle(issue.getCurrentArticle().getOnlineURL())) {
      MenuItem textSizeMenu = menu.findItem(R.id.textSizeController);
      textSizeMenu.setVisible(false);

      MenuItem readoutLoud = menu.findItem(R.id.readoutLoud);
      readoutLoud.setVisible(false);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Runs before super.onCreate. The article manager is initialised at the group and article
   * position it already has selected (the article pages report every swipe to it).
   */
  protected void doSetup() {
    issue = IssueManager.getInstance().get(issueId);

    try {
      // The manager is re-initialised at its own current group and article index, so the view
      // opens where the selection already stands.
      CCIArticleManager.INSTANCE.initWithIssue(issue, CCIArticleManager.INSTANCE.getSelectedGroupPos(),
          CCIArticleManager.INSTANCE.getSelectedArticleIndex());
    } catch (NullPointerException e) {
      // With issueId null and issue null the message is "IssueId is null in
      // NewArticleViewActivity"; with issueId "abc" and no issue found it becomes "Issueabc is
      // null in NewArticleViewActivity".
      String what, message;
      if (issueId == null)
        what = "IssueId";
      else
        what = "Issue";

      message = what + (issue == null ? (issueId != null ? issueId : "") :
          (issue.getPublicationName() + " Date : " + issue.getDate())) + " is null in NewArticleViewActivity";

      Log.e(TAG, what + " is null", e);
      AnalyticsService.INSTANCE.onCustomEventFromCCISdk("0",
          message, e);
      // Rethrown after logging and reporting, so activity creation still fails.
      throw e;
    }

  }

  protected void setup() {
    View rootView = findViewById(android.R.id.content);
    EdgeToEdgeUtilsKt.applyEdgeToEdge(getWindow(), rootView, null, getResources());

    // The fragment tag is what setUpFullScreenController searches for, so both must stay the same.
    Fragment fragment =
        new NewArticlePageFragment_.FragmentBuilder_().issueId(issueId).build();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.articlePageViewFragmentContainer, fragment, "NewArticlePageFragment")
        .commit();

    // Once the toolbar is the action bar, its up arrow arrives in onOptionsItemSelected as
    // android.R.id.home.
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.showOverflowMenu();

    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    if (CCISettingsManager.INSTANCE.getCCIEmbedKitSettings().isShowCustomHomeButton())
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_icon_with_tint);
  }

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
    unregisterFinishReceiver(finishBroadcastReceiver, this);
    AnalyticsService.INSTANCE.activityDestroy(this);
    // Clears the controller's full-screen state before the activity goes away.
    MediaFullScreenController.INSTANCE.cleanUP();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {    
    AnalyticsService.INSTANCE.onNewIntent(this, intent);
    super.onNewIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      // The up arrow takes the same path as the back key, including leaving full screen first.
      case android.R.id.home:

        onBackPressed();

        return true;
    }
    // Any other item is left unhandled here.
    return false;
  }

  @Override
  public void onBackPressed() {
    // Two-stage back: while media is full screen, a press only restores the normal view and the
    // activity stays open.
    if (MediaFullScreenController.INSTANCE.isMediaFullScreenNow()) {
      MediaFullScreenController.INSTANCE.requestNormalSizeViewContainerToStopFullScreen();
      removeCloseButton();
    } else {
      // The read-aloud player is torn down only if it was ever started, before the activity
      // closes.
      if (ReadoutLoudPlayer.INSTANCE.getCurrentState() != ReadoutLoudPlayer.State.NOT_INITIATED) {
        ReadoutLoudPlayer.INSTANCE.destroy();
      }

      super.onBackPressed();
    }
  }

  @Override
  public void onArticleSelected(Article currentArticle, boolean isWasSwipe) {
    // Keeps the issue's current article in step with the page on screen, which the options menu
    // reads.
    issue.setCurrentArticle(currentArticle);
  }

  @Override
  public void setUpFullScreenController() {
    // Finds the fragment by the tag given in setup; if it is absent or another type, the
    // controller is not set up.
    Fragment articleFragment = getSupportFragmentManager().findFragmentByTag("NewArticlePageFragment");
    if (articleFragment != null && articleFragment instanceof NewArticlePageFragment) {

      MediaFullScreenController.INSTANCE.setup(this,
          ((NewArticlePageFragment) articleFragment).getNormalSizeViewContainer());
    }
  }

  @SuppressWarnings("Accessibility")
  @Override
  public void addToFullScreen(View webView) {
    FrameLayout frame = findViewById(R.id.content_frame);
    ViewGroup parent = (ViewGroup) webView.getParent();

    // A view can have only one parent, so it is detached first; this clears every child of the old
    // parent, not just the media view.
    if (parent != null) {
      parent.removeAllViews();
    }

    // Animates the media view and close button as they are added to the frame.
    frame.setLayoutTransition(new LayoutTransition());

    frame.addView(webView);

    // Create the close button
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
    params.gravity = Gravity.RIGHT | Gravity.TOP;

    ImageButton close = new ImageButton(this);
    // The id is what removeCloseButton looks up, while the tag is what removeFromFullScreen looks
    // up.
    close.setId(R.id.article_image_full_screen_close_button);
    close.setBackground(getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
    close.setLayoutParams(params);
    close.setTag("closeButton");

    // accessibility
    close.setContentDescription(getString(R.string.close_this_article_button_text));
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Acts only while still full screen, doing the same as a back press.
        if (MediaFullScreenController.INSTANCE.isMediaFullScreenNow()) {
          removeCloseButton();
          MediaFullScreenController.INSTANCE.requestNormalSizeViewContainerToStopFullScreen();
        }
      }
    });

    frame.addView(close);
  }

  @Override
  public void removeFromFullScreen(View webView) {
    View view = findViewById(R.id.content_frame);

    if (view != null) {
      FrameLayout frame = findViewById(R.id.content_frame);
      View articleLayout =
          ((FrameLayout) frame).findViewById(R.id.article_linear_layout);

      if (articleLayout != null) {
        // Returns the article layout to automatic accessibility importance.
        articleLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
      }

      // Each of these tagged views is removed only if present, then the media view itself is taken
      // out of the frame.
      View darkOverLayView = frame.findViewWithTag("darkOverLay");
      View closeView = ((FrameLayout) frame).findViewWithTag("closeButton");

      if (closeView != null)
        ((FrameLayout) frame).removeView(closeView);

      if (darkOverLayView != null) {
        ((FrameLayout) frame).removeView(darkOverLayView);
      }
      ((FrameLayout) frame).removeView(webView);
    }
  }

  @Override
  public void closeUI() {
    finish();
  }

  @Override
  public boolean isNotClosingNow() {
    // True only while the activity is neither finishing nor destroyed.
    return !isFinishing() && !isDestroyed();
  }

  private void removeCloseButton() {
    ViewGroup parent = (ViewGroup) findViewById(R.id.content_frame);
    View closeButton = findViewById(R.id.article_image_full_screen_close_button);

    // Does nothing when the frame or button is missing, so repeated calls are harmless.
    if (parent != null && closeButton != null)
      parent.removeView(closeButton);

  }
}
