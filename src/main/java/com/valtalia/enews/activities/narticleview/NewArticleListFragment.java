/*
 * A fragment that shows an issue's article groups as ViewPager pages with matching section tabs,
 * and keeps the pager and tabs in step in both directions. Callers must run init and assign
 * articleListPagerView and articleListSectionTab before setup. setup builds the
 * NewArticleListPagerAdapter, wires the page and tab listeners, and registers for article-download
 * notifications. It must also run before onResume, whose select call dereferences the adapter. Two
 * skip flags stop each listener from re-triggering the other. Downloads for this issue refresh the
 * affected group's list on the UI thread, and onDestroyView unregisters and drops the adapter.
 */
package com.valtalia.enews.activities.narticleview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.events.CCISectionEvent;
import com.valtalia.enews.events.EventIssueInformation;
import com.valtalia.enews.events.EventPageInformation;
import com.valtalia.enews.events.notification.ArticleDownloadedListener;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.SectionTabLayout;
import com.valtalia.enews.util.SystemInformationUtil;
import com.valtalia.lib.enews.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * View to display the list of all articles in all groups with the <u>PagerView tabs</u>.
 */
public class NewArticleListFragment extends Fragment implements ArticleDownloadedListener {
	protected ViewPager articleListPagerView;
	protected SectionTabLayout articleListSectionTab;
	private NewArticleListPagerAdapter articleListViewAdapter;
	/**
	 * Set by init. setup, articleDownloaded and reportSectionEvent all dereference it, so init
	 * must come first.
	 */
	private Issue issue;

	/**
	 * Read from the layout's smart attribute in onInflate, and false when the attribute is absent.
	 */
	private boolean smart;

	/**
	 * Each flag is true only while one listener moves the other widget, so that the resulting
	 * callback returns early.
	 */
	private boolean mSkipOnTabSelectedListener = false;
	private boolean mSkipOnPageSelectedListener = false;
	
	public void init(String issueInternalId) {
		issue = IssueManager.getInstance().get(issueInternalId);
	}

	/**
	 * Inflates the view.
	 */
	@Override
	public void onInflate(Context activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

		// The TypedArray is recycled straight after the single read, and must not be used after
		// recycle.
		TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.ArticleListFragment_);
		smart = a.getBoolean(R.styleable.ArticleListFragment__smart, false);
		a.recycle();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Sets up the view.
	 */
	public void setup() {
		// The pager and tab views must already be assigned. Taps go to the parent fragment, or else
		// the activity, whichever implements NewArticleEvents (none: taps only select).
		articleListViewAdapter = new NewArticleListPagerAdapter(new WeakReference<Activity>(getActivity()), getParentFragment() instanceof NewArticleEvents ? (NewArticleEvents) getParentFragment() : getActivity() instanceof NewArticleEvents ? (NewArticleEvents) getActivity() : null, issue);
		articleListPagerView.setAdapter(articleListViewAdapter);
		// Tabs are built from the same group list that the adapter counts, so tab i matches page
		// i, which getTabAt(position) in the page listener relies on.
		articleListSectionTab.createSectionTabsWithGroups(articleListViewAdapter.getGroups());
		articleListPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				if (mSkipOnPageSelectedListener) {
					return;
				}

				// Selecting the tab below fires onTabSelected, which this flag makes return early.
				// Example: a swipe to page 2 runs pageChanged(false, 2) and highlights tab 2, with
				// no second setCurrentItem and no section event.
				mSkipOnTabSelectedListener = true;
				articleListViewAdapter.pageChanged(false, position);
				articleListSectionTab.getTabAt(position).select();
				mSkipOnTabSelectedListener = false;
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Do nothing.
			}
			
			public void onPageScrollStateChanged(int arg0) {
				// Do nothing.
			}
		});

		articleListSectionTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// if position change was initiated by the scroll
				// listener of ViewPager, don't trigger the jump
				// again
				if (mSkipOnTabSelectedListener) {
					return;
				}
				// setCurrentItem fires onPageSelected, which this flag silences. The tab path
				// therefore calls pageChanged itself, and only tab-driven navigation reports a
				// section event.
				mSkipOnPageSelectedListener = true;
				articleListPagerView.setCurrentItem(tab.getPosition());
				articleListViewAdapter.pageChanged(false, tab.getPosition());

				reportSectionEvent(
						CCIEventContextEnum.CCIEventContextEmbedKitArticleListView,
						CCIEventActionEnum.CCIEventActionEmbedKitSectionNavigation
				);
				mSkipOnPageSelectedListener = false;
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// Paired with the removal in onDestroyView.
		Notifier.addArticleDownloadedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		select(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Notifier.removeArticleDownloadedListener(this);

		// The adapter is nulled here, which is why the download runnable checks it for null before
		// use.
		articleListViewAdapter.destroy();
		articleListViewAdapter = null;
	}

	/**
	 * Switches view to the currently selected PagerView tab.
	 * @param forceChange toggole of change condition
	 */
	public void select(boolean forceChange) {
		int selGrpPagerPosition = CCIArticleManager.INSTANCE.getSelectedGroupPos();
		
		// Worked cases: selected -1 with 5 groups becomes 0, and selected 7 with 5 groups becomes
		// 0. Selected -1 with no groups stays -1, which later makes
		// prioritizeDownloadingArticlesOfGroup skip.
		if (selGrpPagerPosition >= articleListViewAdapter.getCount() || (selGrpPagerPosition == -1 && articleListViewAdapter.getCount() > 0)) {
			selGrpPagerPosition = 0;
		}
		
		if (articleListPagerView.getCurrentItem() != selGrpPagerPosition) {
			// setCurrentItem triggers the page listener from setup, which syncs the tab and calls
			// pageChanged(false, …). The call below then repeats pageChanged with the caller's
			// force flag.
			articleListPagerView.setCurrentItem(selGrpPagerPosition);
		}
		
		articleListViewAdapter.pageChanged(forceChange, selGrpPagerPosition);
	}

	/**
	 * Invoked on article download complete event. Updates the corresponding list.
	 * @param pIssueInternalId internal ID of the issue that article belongs to.
	 */
	@Override
	public void articleDownloaded(String pIssueInternalId, final int pArticleOriIndex) {
		// Only downloads for this fragment's issue matter. The refresh is posted to the UI thread
		// because it touches list views.
		if (issue.getId().equals(pIssueInternalId)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The fragment or activity may have been torn down between posting and
					// running, so activity, fragment state and the adapter are all rechecked.
					if (getActivity() == null || getActivity().isFinishing()) return;

					// The notification identifies the article by its original index, not its id.
					Article article = issue.getCCIArticleJsonModel().getCCIArticleModelByOriginalIndex(pArticleOriIndex);

					if ((articleListViewAdapter != null) && (article != null)
							&& isAdded() && !isRemoving() && !isDetached()) {

						articleListViewAdapter.refreshListForArticle(article);
					}
				}
			});
		}
	}

	private void reportSectionEvent(CCIEventContextEnum context, CCIEventActionEnum action) {
		Page page = issue.getCurrentPage();

		// Without a current page, empty strings are sent for every page field, and for the section
		// name below.
		EventPageInformation eventPageInformation = (page != null) ?
				new EventPageInformation(
						page.getSectionName(),
						page.getLayoutDesk(),
						page.getId(),
						page.getPageNo(),
						page.getName()) :
				new EventPageInformation("", "", "", "", "");

		CCISectionEvent event = new CCISectionEvent(
				context,
				action,
				(page != null) ? page.getSectionName() : "",
				-1.0F,
				Collections.emptyMap(),
				SystemInformationUtil.getEnvironmentInformation(requireContext()),
				new EventIssueInformation(
						issue.getPublicationName(),
						issue.getIssueName(),
						issue.getZoneCont(),
						issue.getEditionCont(),
						issue.getDate(),
						issue.getDataState().getCCIObjectsJsonUrl(),
						issue.getId(),
						issue.getId(),
						issue.getIssueInternalId()
				),
				eventPageInformation
		);

		// Sent only from the tab path, so swipes and select calls report no section navigation.
		Notifier.sectionNavigated(event);
	}
}
