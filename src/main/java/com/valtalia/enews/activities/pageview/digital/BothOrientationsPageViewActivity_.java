/*
 * Extends BothOrientationsPageViewActivity with injected fields, view lookup and menu handling.
 * onCreate registers this activity with a view-change notifier and reads the intent extras before
 * the parent's onCreate runs. Setting the content view then fires onViewChanged, which looks up
 * the views, attaches the slider button click and calls setup. IntentBuilder_ builds launch
 * intents that carry the issue id and parent activity extras.
 */
package com.valtalia.enews.activities.pageview.digital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valtalia.enews.activities.pageview.NonInterceptingViewPager;
import com.valtalia.enews.activities.pageview.thirdparty.viewpagerindicator.UnderlinePageIndicator;
import com.valtalia.enews.reader.SectionTabLayout;
import com.valtalia.lib.enews.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BothOrientationsPageViewActivity_
    extends BothOrientationsPageViewActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier that every setContentView overload fires; it holds the listeners registered while
     * it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean instances keyed by their class; a later putBean for the same class replaces the earlier
     * bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only around init_ and the parent's onCreate, so listeners
        // registered there go to this activity. The previous notifier is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the view fields are filled only after
        // the parent's onCreate has returned.
        setContentView(R.layout.pageview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the type the caller expects must match the view's actual class.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        layoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies listeners after the views exist, so every call re-runs
        // onViewChanged and setup.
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

    public static BothOrientationsPageViewActivity_ .IntentBuilder_ intent(Context context) {
        return new BothOrientationsPageViewActivity_ .IntentBuilder_(context);
    }

    public static BothOrientationsPageViewActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new BothOrientationsPageViewActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout leave their fields null; setup runs last, so it sees every
        // view looked up here.
        pager = ((NonInterceptingViewPager) hasViews.internalFindViewById(R.id.pager));
        actionBarGestureView = hasViews.internalFindViewById(R.id.actionbar_gesture_detector);
        pageViewWrapper = ((ViewGroup) hasViews.internalFindViewById(R.id.pageview_wrapper));
        indicator = ((UnderlinePageIndicator) hasViews.internalFindViewById(R.id.indicator));
        pageViewSectionTab = ((SectionTabLayout) hasViews.internalFindViewById(R.id.pageViewSectionTab));
        View view_slider_button_image = hasViews.internalFindViewById(R.id.slider_button_image);
        // The click listener is attached only when the layout contains the slider button.
        if (view_slider_button_image!= null) {
            view_slider_button_image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BothOrientationsPageViewActivity_ .this.slidingButtonClicked();
                }

            }
            );
        }
        actionbarGestureDetector = actionBarGestureView;
        setup();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Known menu ids are consumed and return true; any other id goes to the parent's handler.
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.showArticleView) {
            showArticleViewSelected();
        } else if (itemId == R.id.addBookmark) {
            addBookmarkSelected();
        } else if (itemId == R.id.openArchive) {
            openArchiveSelected();
        } else if (itemId == R.id.toggleFitToWidthMenu) {
            toggleFitToWidthMenuSelected();
        } else if (itemId == R.id.cropPageImage) {
            cropPageImageSelected();
        } else if (itemId == R.id.contentShare) {
            contentShareSelected();
        } else if (itemId == R.id.toggleThumbnails) {
            toggleThumbnailsSelected();
        } else if (itemId == R.id.backButton) {
            backButtonSelected();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void injectExtras_() {
        // A key missing from the extras leaves its field unchanged, and afterGettingExtraValues
        // runs whether or not any extras exist.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ISSUE_ID_EXTRA)) {
                issueId = ((String) extras_.getString(ISSUE_ID_EXTRA));
            }
            if (extras_.containsKey(PARENT_ACTIVITY_EXTRA)) {
                parentActivity = ((String) extras_.getString(PARENT_ACTIVITY_EXTRA));
            }
        }
        afterGettingExtraValues();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public final static String ISSUE_ID_EXTRA = "issueId";

    public final static String PARENT_ACTIVITY_EXTRA = "parentActivity";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BothOrientationsPageViewActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BothOrientationsPageViewActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BothOrientationsPageViewActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch returns the result to the fragment, and an Activity context uses
            // ActivityCompat with the stored options. Any other context starts the activity with
            // no result, so requestCode is not used.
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

        public BothOrientationsPageViewActivity_ .IntentBuilder_ issueId(String issueId) {
            // Stores the value under the same key that injectExtras_ reads.
            return ((BothOrientationsPageViewActivity_ .IntentBuilder_) super.extra(ISSUE_ID_EXTRA, issueId));
        }

        public BothOrientationsPageViewActivity_ .IntentBuilder_ parentActivity(String parentActivity) {
            return ((BothOrientationsPageViewActivity_ .IntentBuilder_) super.extra(PARENT_ACTIVITY_EXTRA, parentActivity));
        }

    }

}
