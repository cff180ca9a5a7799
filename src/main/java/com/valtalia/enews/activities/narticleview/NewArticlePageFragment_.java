/*
 * Adds view binding, argument reading, menu dispatch and a builder to NewArticlePageFragment.
 * onCreate makes this instance's notifier current while init_ registers the listener and copies
 * the issueId argument into the base class's field. onViewCreated fires the notifier, whose
 * onViewChanged binds the pager and top bar and calls setupViews when an issue id is known.
 * onOptionsItemSelected lets the base class handle an item first and otherwise dispatches five
 * menu ids.
 */
package com.valtalia.enews.activities.narticleview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valtalia.lib.enews.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// gen code for article flow (written by hand in the androidannotations 4.x form)
public final class NewArticlePageFragment_ extends NewArticlePageFragment
    implements HasViews, OnViewChangedListener {

  public static final String ISSUE_ID_ARG = "issueId";
  /**
   * Fired in onViewCreated; it reaches only listeners registered while it was current in onCreate.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The listener registers on this instance's notifier; the fragment argument is injected
    // before the base onCreate runs.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Arguments are copied in before super.onCreate, so the base class already sees issueId there.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, so lookups then return null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The layout is inflated only when the base class gives no view; attachToRoot is false because
    // the fragment manager adds it.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.n_article_page_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Dropping the bindings stops the fragment holding destroyed views; the next onViewChanged
    // binds them again.
    pager = null;
    articleTopBar = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static NewArticlePageFragment_.FragmentBuilder_ builder() {
    return new NewArticlePageFragment_.FragmentBuilder_();
  }

  private void injectFragmentArguments_() {
    // With no arguments issueId stays as it was, so a host-set value is kept.
    Bundle args_ = getArguments();
    if (args_ != null) {
      if (args_.containsKey(ISSUE_ID_ARG)) {
        this.issueId = args_.getString(ISSUE_ID_ARG);
      }
    }
  }

  /**
   * Binds the pager and the top bar, then sets the pages up. A fragment placed in a layout has no
   * argument: its host sets issueId and calls setupViews() itself.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    this.pager = hasViews.internalFindViewById(R.id.pager);
    this.articleTopBar = hasViews.internalFindViewById(R.id.articleTopBar);
    // Nothing records an earlier setup, so every new view with a known issue runs setupViews
    // again.
    if (issueId != null) {
      setupViews();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items the base class handles never reach the checks below.
    boolean handled = super.onOptionsItemSelected(item);
    if (handled) {
      return true;
    }
    // Each matched id calls its handler and returns true; textSizeController and readoutLoud also
    // get the item.
    int itemId_ = item.getItemId();
    if (itemId_ == R.id.textSizeController) {
      textSizeControllerSelected(item);
      return true;
    }
    if (itemId_ == R.id.shareArticle) {
      shareArticleSelected();
      return true;
    }
    if (itemId_ == R.id.readoutLoud) {
      readoutLoudSelected(item);
      return true;
    }
    if (itemId_ == R.id.bookmarkArticle) {
      bookmarkArticleSelected();
      return true;
    }
    if (itemId_ == R.id.printArticle) {
      printArticleSelected();
      return true;
    }
    // An unmatched id returns false, so the item is left for other handlers.
    return false;
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<NewArticlePageFragment_.FragmentBuilder_, NewArticlePageFragment> {

    @Override
    public NewArticlePageFragment build() {
      // The builder's args bundle, filled by issueId(), becomes the fragment's arguments.
      NewArticlePageFragment_ fragment_ = new NewArticlePageFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public NewArticlePageFragment_.FragmentBuilder_ issueId(String issueId) {
      args.putString(ISSUE_ID_ARG, issueId);
      return this;
    }
  }
}
