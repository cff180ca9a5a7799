package com.valtalia.enews.activities.articleview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// gen code for the article view (written by hand in the androidannotations 4.x form)
public final class ArticleViewActivity_ extends ArticleViewActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String ISSUE_ID_EXTRA = "issueId";
  public static final String PARENT_ACTIVITY_EXTRA = "parentActivity";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<java.lang.Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // While this instance's notifier is installed, init_ registers the listener on it. Extras and
    // doSetup are handled before the base onCreate runs.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // setContentView notifies the listener, which calls setup(). So setup() runs only after the
    // layout exists.
    setContentView(com.valtalia.lib.enews.R.layout.articleview);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    injectExtras_();
    // Registers on whichever notifier is current, which during onCreate is this instance's own.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ArticleViewActivity_.IntentBuilder_ intent(Context context) {
    return new ArticleViewActivity_.IntentBuilder_(context);
  }

  public static ArticleViewActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new ArticleViewActivity_.IntentBuilder_(fragment);
  }

  /**
   * Returns null for a class that was never stored.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  /**
   * Fields change only for keys that are present. doSetup runs even without extras, using whatever
   * issueId is already held, which is null on first creation.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(ISSUE_ID_EXTRA)) {
        this.issueId = extras_.getString(ISSUE_ID_EXTRA);
      }
      if (extras_.containsKey(PARENT_ACTIVITY_EXTRA)) {
        this.parentActivity = extras_.getString(PARENT_ACTIVITY_EXTRA);
      }
    }
    doSetup();
  }

  /**
   * A replaced intent re-reads the extras and reloads the issue.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    setup();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<ArticleViewActivity_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ArticleViewActivity_.class);
    }

    /**
     * The fragment's activity is the context. The fragment is kept so it receives the result.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), ArticleViewActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A context that is not an activity cannot receive a result, so it starts a plain activity
      // and requestCode is ignored.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

    public ArticleViewActivity_.IntentBuilder_ issueId(String issueId) {
      return super.extra(ISSUE_ID_EXTRA, issueId);
    }

    public ArticleViewActivity_.IntentBuilder_ parentActivity(String parentActivity) {
      return super.extra(PARENT_ACTIVITY_EXTRA, parentActivity);
    }
  }
}
