/*
 * Adds view binding, argument reading and a builder to NewArticleListFragment. In onCreate this
 * instance's notifier is made current, so init_ registers the fragment on it and reads issueId
 * from the arguments. onCreateView keeps or inflates the content view, and onViewCreated fires the
 * notifier, which runs onViewChanged. onViewChanged binds the pager and section tab and then
 * either calls init with the argument or tries setup. setupWhenReady_ runs setup once the views
 * are bound and the issue is initialised.
 */
package com.valtalia.enews.activities.narticleview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalia.lib.enews.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// gen code for article flow (written by hand in the androidannotations 4.x form)
public final class NewArticleListFragment_ extends NewArticleListFragment
    implements HasViews, OnViewChangedListener {

  /**
   * Bundle key written by the builder's issueId() and read by injectFragmentArguments_.
   */
  public static final String ISSUE_ID_ARG = "issueId";
  /**
   * Only listeners registered while this notifier is current, that is during onCreate, get
   * onViewChanged when onViewCreated fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;
  private String issueId;

  /**
   * setup() needs both the bound views and the issue (init). A fragment placed in a layout gets its
   * views while the host's setContentView runs, before the host calls init; one with an issueId
   * argument initialises itself. setup() runs once both are there.
   */
  private boolean issueInitialised_;
  private boolean setUp_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init_ must run while this notifier is current, or the listener lands on another notifier and
    // the views are never bound; the previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView or after onDestroyView there is no view, so binding gets null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The base class may supply its own view; only when it returns null is the layout inflated,
    // unattached, since the fragment manager adds it.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.n_article_list_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // setUp_ is cleared so a new view is set up again, while issueInitialised_ stays, so the next
    // onViewChanged sets up without a new init call.
    contentView_ = null;
    articleListPagerView = null;
    articleListSectionTab = null;
    setUp_ = false;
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

  public static NewArticleListFragment_.FragmentBuilder_ builder() {
    return new NewArticleListFragment_.FragmentBuilder_();
  }

  private void injectFragmentArguments_() {
    // A fragment without arguments keeps issueId null and waits for its host to call init.
    Bundle args_ = getArguments();
    if (args_ != null) {
      if (args_.containsKey(ISSUE_ID_ARG)) {
        this.issueId = args_.getString(ISSUE_ID_ARG);
      }
    }
  }

  @Override
  public void init(String issueInternalId) {
    super.init(issueInternalId);
    issueInitialised_ = true;
    setupWhenReady_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.articleListPagerView = hasViews.internalFindViewById(R.id.articleListPagerView);
    this.articleListSectionTab = hasViews.internalFindViewById(R.id.articleListSectionTab);
    // The argument is used once: after init, a recreated view only goes through setupWhenReady_.
    if (!issueInitialised_ && issueId != null) {
      init(issueId);
    } else {
      setupWhenReady_();
    }
  }

  private void setupWhenReady_() {
    // init and onViewChanged both reach here; setUp_ keeps setup to one call per view.
    if (issueInitialised_ && !setUp_ && articleListPagerView != null && articleListSectionTab != null) {
      setUp_ = true;
      setup();
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<NewArticleListFragment_.FragmentBuilder_, NewArticleListFragment> {

    @Override
    public NewArticleListFragment build() {
      NewArticleListFragment_ fragment_ = new NewArticleListFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public NewArticleListFragment_.FragmentBuilder_ issueId(String issueId) {
      args.putString(ISSUE_ID_ARG, issueId);
      return this;
    }
  }
}
