/*
 * A ViewPager adapter that builds one ListView per article group. It copies the group names from
 * the issue's article model at construction, so the page count and titles stay fixed for the
 * adapter's life. Each list is tracked in mActiveListViews from instantiateItem until destroyItem
 * or destroy, so pageChanged and refreshListForArticle can reach the live lists. Row taps record
 * the article in CCIArticleManager, redraw the list, report an analytics event and pass the
 * article to the NewArticleEvents handler if there is one. Scroll stops report how far down the
 * list is visible. pageChanged also chooses the issue's current article for the shown group.
 */
package com.valtalia.enews.activities.narticleview;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.valtalia.enews.events.CCIEventActionEnum;
import com.valtalia.enews.events.CCIEventContextEnum;
import com.valtalia.enews.events.CCIIssueEvent;
import com.valtalia.enews.events.EventIssueInformation;
import com.valtalia.enews.events.notification.Notifier;
import com.valtalia.enews.manager.CCIArticleManager;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.util.AnalyticsHelper;
import com.valtalia.enews.util.SystemInformationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PagerView adapter what contains <u>ListViews</u> of article list of each group.
 */
public class NewArticleListPagerAdapter extends PagerAdapter {
    private static final String TAG = NewArticleListPagerAdapter.class.getName();

    /**
     * Replaced by a copy in the constructor.
     */
    private List<String> mGroups = new ArrayList<String>();
    private List<ListView> mActiveListViews = new ArrayList<>();
    private final NewArticleEvents mArticleEventHandler;
    private Issue mIssue;
    /**
     * Holds the activity without keeping it alive. Lists and event contexts are built from
     * whatever get() returns at that moment.
     */
    private WeakReference<Activity> mActivityWeakReference;
    
    /**
     * Constructor with {@link Issue}.
     * @param activityWeakReference calling activity
     * @param articleEventHandler calling {@link NewArticleEvents} handler
     * @param pIssue passed {@link Issue} to work with
     */
    public NewArticleListPagerAdapter(WeakReference<Activity> activityWeakReference, NewArticleEvents articleEventHandler, Issue pIssue) {
        this.mArticleEventHandler = articleEventHandler;
        this.mIssue = pIssue;
        // A copy, so later changes to the model's group names do not change getCount or the page
        // titles. Articles, however, are read live from the model by position.
        this.mGroups = new ArrayList<String>(pIssue.getCCIArticleJsonModel().getGroupNames());
        this.mActivityWeakReference = activityWeakReference;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pPagerPosition) {
        // Initialize list view
        final NewArticleListAdapter adapter = new NewArticleListAdapter(mActivityWeakReference.get(),
                mIssue.getCCIArticleJsonModel().getArticlesInGroup(pPagerPosition), pPagerPosition);

        final CustomListView thisListView = new CustomListView(this.mActivityWeakReference.get());
		
        thisListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        thisListView.setAdapter(adapter);
        thisListView.setBackgroundColor(Color.parseColor("#ffffff"));
        
        // Attach the event listener to list item click
        thisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped article is re-read from the model by row position, so this assumes
                // the group's order matches the list handed to the adapter above.
                Article model = mIssue.getCCIArticleJsonModel()
                        .getArticlesInGroup(pPagerPosition).get(position);

                CCIArticleManager.INSTANCE.setLastSelectedArticleInfo(model.getId());

                ((NewArticleListAdapter) thisListView.getAdapter()).notifyDataSetChanged();

                // The article's index is passed as the float argument that the private reportEvent
                // names scrolledPercent.
                reportEvent(
                        model,
                        CCIEventActionEnum.CCIEventActionEmbedKitArticleListCellClick,
                        model.getIndex()
                );

                if (mArticleEventHandler != null) {
                    mArticleEventHandler.onArticleSelected(model, false);
                }
            }
        });

        thisListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "Article ListView onScrollStateChanged");

                // Reported only when scrolling comes to rest, giving one event per drag or fling
                // rather than one per frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    float scrolledPercent = getScrolledPercent(thisListView);

                    reportEvent(
                            mIssue,
                            CCIEventContextEnum.CCIEventContextEmbedKitArticleListView,
                            CCIEventActionEnum.CCIEventActionEmbedKitArticleListDragView,
                            scrolledPercent
                    );
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        container.addView(thisListView);
        mActiveListViews.add(thisListView);
        
        return thisListView;
    }

    private float getScrolledPercent(CustomListView pCustomListView) {
        int lastVisibleItemPosition = pCustomListView.getLastVisiblePosition();
        int count = pCustomListView.getCount();

        // The last visible position is 0-based, so 20 rows fully scrolled gives 19/20 = 0.95, and
        // row 9 visible gives 0.45. With a zero count the float division yields a non-finite value
        // instead of throwing.
        float result = ((float) lastVisibleItemPosition) / ((float) count);

        return result;
    }



    @Override
    public int getCount() {
        return mGroups.size();
    }

    public List<String> getGroups() {
        return mGroups;
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the ListView itself as the page key, so identity is the test.
        return view == o;
    }


    @Override
    public void destroyItem(ViewGroup container, int pagerPosition, Object object) {
        container.removeView((View)object);
        // Keeps the tracked lists equal to the attached pages, so pageChanged touches only live
        // views.
        mActiveListViews.remove(object);
    }

    public void destroy() {
        // Only clears the tracking list; views already in the container are not removed.
        mActiveListViews.clear();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mGroups.get(position);
    }


    public int getGroupPosition(String groupName) {
        // Returns -1 when the name is not a group.
        return mGroups.indexOf(groupName);
    }


    public void pageChanged(boolean force, int pagerPosition) {
        // Since we are now showing only one group at a time, we only need to interact with one list view
        // But if the caller wants, we can reset all the list views
        if(force || CCIArticleManager.INSTANCE.getLastSelectedGroupPos() != CCIArticleManager.INSTANCE
                .getSelectedGroupPos()) {
            for(ListView listView : mActiveListViews) {
                NewArticleListAdapter adapter = (NewArticleListAdapter) listView.getAdapter();
                int viewGroupPos = adapter.getGroupPos();
                
                if (force || viewGroupPos == CCIArticleManager.INSTANCE.getLastSelectedGroupPos()) {
                    listView.smoothScrollToPosition(CCIArticleManager.INSTANCE.getSelectedArticleIndex());
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
        prioritizeDownloadingArticlesOfGroup(pagerPosition);
    }


    public void refreshListForArticle(Article pArticle) {
    	int groupPos = mIssue.getCCIArticleJsonModel().getGroupPosByArticleId(pArticle.getId());

        for(ListView listView : mActiveListViews) {
            NewArticleListAdapter adapter = (NewArticleListAdapter) listView.getAdapter();

            // Only lists whose group holds the downloaded article are rebound; the others stay as
            // they are.
            if(adapter.getGroupPos() == groupPos) {
                adapter.notifyDataSetChanged();
            }

        }
    }
    
    
    private void prioritizeDownloadingArticlesOfGroup(int groupPos) {
        // Skipped for position -1 and for an empty group, so the current article is left
        // unchanged.
        if (groupPos != -1 && mIssue.getCCIArticleJsonModel().getArticlesInGroup(groupPos).size() > 0) {
        	Article currentArticle = null;
        	
        	// Keeps the issue's current article if it already belongs to this group, re-fetched by
        	// id, and otherwise uses the group's first article. Example: with the current article
        	// in group 2, showing group 2 keeps it, while showing group 3 switches to group 3's
        	// first article.
        	if (mIssue.getCCIArticleJsonModel().getGroupPosByArticleId(mIssue.getCurrentArticle().getId()) != -1 && mIssue.getCCIArticleJsonModel().getGroupPosByArticleId(mIssue.getCurrentArticle().getId()) == groupPos) {
        		currentArticle = mIssue.getCCIArticleJsonModel().getCCIArticleModelById(mIssue.getCurrentArticle().getId());
        	}
        	else {
        		currentArticle = mIssue.getCCIArticleJsonModel().getArticlesInGroup(groupPos).get(0);
        	}
        	
        	mIssue.setCurrentArticle(currentArticle);
        }
    }

    /**
     * This method is invoked to send reading event.
     * @param issue the issue to report
     * @param context current context
     * @param action current action
     * @param progress progress level (0 to 1)
     */
    protected void reportEvent(Issue issue, CCIEventContextEnum context, CCIEventActionEnum action,
                               float progress) {

        // Issue-level event with the list-view context chosen by the caller. The environment info
        // comes from the activity reference.
        CCIIssueEvent article = new CCIIssueEvent(
                context,
                action,
                issue.getIssueName(), // Type / Title
                progress,
                Collections.emptyMap(), // Expose properties there
                SystemInformationUtil.getEnvironmentInformation(this.mActivityWeakReference.get()),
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
                )
        );

        Notifier.readingEventOccurred(article);
    }

    private void reportEvent(Article article, CCIEventActionEnum action, float scrolledPercent) {
        // Uses the article-view context for every event sent through this overload, including list
        // cell taps.
        AnalyticsHelper.Companion.reportArticleEvent(
                CCIEventContextEnum.CCIEventContextEmbedKitArticleView,
                action,
                article,
                mIssue,
                scrolledPercent,
                Collections.emptyMap(),
                mActivityWeakReference.get().getBaseContext(),
                null
        );
    }
}
