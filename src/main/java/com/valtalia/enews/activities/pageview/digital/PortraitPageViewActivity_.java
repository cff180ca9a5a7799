/*
 * Extends PortraitPageViewActivity, filling its fields from the launching intent and the inflated
 * layout before the parent's own logic uses them. onCreate installs this instance's
 * OnViewChangedNotifier, registers itself, fetches the layout inflater and copies the issueId and
 * parentActivity extras. It then calls the parent onCreate and sets the pageview layout. Each
 * setContentView override triggers onViewChanged, which looks up the views, hooks the slider
 * button and calls setup. Menu clicks are routed to the parent's handlers by id, and
 * IntentBuilder_ builds a launching intent carrying the same two extras.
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

public final class PortraitPageViewActivity_ extends PortraitPageViewActivity
		implements BeanHolder, HasViews, OnViewChangedListener {

	public static final String ISSUE_ID_EXTRA = "issueId";
	public static final String PARENT_ACTIVITY_EXTRA = "parentActivity";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is swapped for this instance's so that registerOnViewChangedListener
		// in init_ attaches to onViewChangedNotifier_; the previous one is restored so other
		// objects keep theirs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// View fields are assigned only in onViewChanged, which this call reaches through the
		// setContentView override.
		setContentView(R.layout.pageview);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast; with erasure a wrong type argument fails with ClassCastException at the
		// caller, not here.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Extras are read before super.onCreate, so issueId, parentActivity and
		// afterGettingExtraValues are all done before the parent's onCreate runs.
		injectExtras_();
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

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	/**
	 * One bean per class: a second putBean for the same class replaces the first, and getBean
	 * returns null for a class never put.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> clazz) {
		return (T) beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup returns null when the layout lacks that id; only the slider button is
		// null-checked before use.
		pager = (NonInterceptingViewPager) hasViews
				.internalFindViewById(R.id.pager);
		actionBarGestureView = hasViews
				.internalFindViewById(R.id.actionbar_gesture_detector);
		pageViewWrapper = (ViewGroup) hasViews
				.internalFindViewById(R.id.pageview_wrapper);
		indicator = (UnderlinePageIndicator) hasViews
				.internalFindViewById(R.id.indicator);
		pageViewSectionTab = (SectionTabLayout) hasViews
				.internalFindViewById(R.id.pageViewSectionTab);
		View view_slider_button = hasViews
				.internalFindViewById(R.id.slider_button_image);
		if (view_slider_button != null) {
			view_slider_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PortraitPageViewActivity_.this.slidingButtonClicked();
				}
			});
		}
		// Both fields end up referring to the same view.
		actionbarGestureDetector = actionBarGestureView;
		// Runs on every setContentView call, not only the first.
		setup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Library resource ids are not constant, so no switch here
		int itemId = item.getItemId();
		if (itemId == R.id.showArticleView) {
			showArticleViewSelected();
			return true;
		}
		if (itemId == R.id.addBookmark) {
			addBookmarkSelected();
			return true;
		}
		if (itemId == R.id.openArchive) {
			openArchiveSelected();
			return true;
		}
		if (itemId == R.id.toggleFitToWidthMenu) {
			toggleFitToWidthMenuSelected();
			return true;
		}
		if (itemId == R.id.cropPageImage) {
			cropPageImageSelected();
			return true;
		}
		if (itemId == R.id.contentShare) {
			contentShareSelected();
			return true;
		}
		if (itemId == R.id.toggleThumbnails) {
			toggleThumbnailsSelected();
			return true;
		}
		if (itemId == R.id.backButton) {
			backButtonSelected();
			return true;
		}
		// Unmatched ids go to the parent so its menu items keep working.
		return super.onOptionsItemSelected(item);
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// A missing key leaves that field unchanged, and afterGettingExtraValues runs even when
		// the intent has no extras.
		if (extras_ != null) {
			if (extras_.containsKey(ISSUE_ID_EXTRA)) {
				issueId = extras_.getString(ISSUE_ID_EXTRA);
			}
			if (extras_.containsKey(PARENT_ACTIVITY_EXTRA)) {
				parentActivity = extras_.getString(PARENT_ACTIVITY_EXTRA);
			}
		}
		afterGettingExtraValues();
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A later setIntent overwrites issueId and parentActivity with the new intent's values
		// where present.
		injectExtras_();
	}

	public static class IntentBuilder_
			extends
			ActivityIntentBuilder<PortraitPageViewActivity_.IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, PortraitPageViewActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), PortraitPageViewActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Starting from the fragment routes the result to the fragment. A non-Activity context
			// cannot receive a result, so that branch starts without requestCode.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context,
							intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent, lastOptions);
				}
			}
			return new PostActivityStarter(context);
		}

		/**
		 * Both setters write under the keys injectExtras_ reads, e.g. intent(ctx).issueId("42")
		 * puts "42" under "issueId".
		 */
		public IntentBuilder_ issueId(String issueId) {
			return super.extra(ISSUE_ID_EXTRA, issueId);
		}

		public IntentBuilder_ parentActivity(String parentActivity) {
			return super.extra(PARENT_ACTIVITY_EXTRA, parentActivity);
		}

	}

}
