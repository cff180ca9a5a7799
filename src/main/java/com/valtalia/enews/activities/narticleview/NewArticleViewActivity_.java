/*
 * Makes the reading screen launchable and drives its setup order through AndroidAnnotations.
 * onCreate first reads the issueId and parentActivity extras, which loads the issue through
 * setupIssue. Only then does the base onCreate run, followed by inflating n_articleview. Setting
 * the content view notifies onViewChanged, which looks up the two fragments and calls setup. The
 * file also provides an intent builder for these extras, an options menu whose drawer item toggles
 * the drawer, and a simple bean map.
 */
package com.valtalia.enews.activities.narticleview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valtalia.lib.enews.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewArticleViewActivity_
    extends NewArticleViewActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ runs so the listener registered there
        // attaches to it, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected and the issue loaded before the base onCreate, so issue is set
        // before any later lifecycle step uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so setup runs only once the layout and its fragments
        // exist.
        setContentView(R.layout.n_articleview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Holds one instance per class; getBean returns null for classes never stored, and its cast is
     * unchecked.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>,Object>();

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> clazz) {
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        articleListFragment = ((NewArticleListFragment) findSupportFragmentById(R.id.articleListFragment));
        // Null when the inflated layout has no page pane; setup and onArticleSelected check for
        // that case.
        articlePageFragment = ((NewArticlePageFragment) findSupportFragmentById(R.id.articlePageFragment));
        setup();
    }

    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so each content change looks up the
        // fragments again and reruns setup.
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

    public static NewArticleViewActivity_.IntentBuilder_ intent(Context context) {
        return new NewArticleViewActivity_.IntentBuilder_(context);
    }

    public static NewArticleViewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewArticleViewActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.n_article_menu_port, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer item is handled here; other items fall through to the base class, which
        // handles Home.
        if (item.getItemId() == R.id.drawer_menu) {
            drawerMenuSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing key leaves its field unchanged, but setupIssue runs even when there are no extras
     * at all.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(NewArticleViewActivity_.ISSUE_ID_EXTRA)) {
                issueId = extras_.getString(NewArticleViewActivity_.ISSUE_ID_EXTRA);
            }
            if (extras_.containsKey(NewArticleViewActivity_.PARENT_ACTIVITY_EXTRA)) {
                parentActivity = extras_.getString(NewArticleViewActivity_.PARENT_ACTIVITY_EXTRA);
            }
        }
        setupIssue();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads its extras and reloads the issue.
        injectExtras_();
    }

    /**
     * These keys link the builder's extra methods to injectExtras_.
     */
    public final static String ISSUE_ID_EXTRA = "issueId";

    public final static String PARENT_ACTIVITY_EXTRA = "parentActivity";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewArticleViewActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewArticleViewActivity_.class);
        }

        /**
         * Keeps the fragment so that startForResult can deliver the result to it rather than to
         * its activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewArticleViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routes the launch through the fragment, then an activity context with the stored
            // options; any other context uses plain startActivity, which ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public NewArticleViewActivity_.IntentBuilder_ issueId(String issueId) {
            return super.extra(NewArticleViewActivity_.ISSUE_ID_EXTRA, issueId);
        }

        public NewArticleViewActivity_.IntentBuilder_ parentActivity(String parentActivity) {
            return super.extra(NewArticleViewActivity_.PARENT_ACTIVITY_EXTRA, parentActivity);
        }

    }

}
