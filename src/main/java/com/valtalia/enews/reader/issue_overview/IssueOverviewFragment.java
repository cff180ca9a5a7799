/*
 * Shows one issue's pages in a grid and passes a tap either to the reader that hosts it or to the
 * page-view opener. newInstance packs the issue id and parent action into the arguments. onCreate
 * resolves the id through IssueManager before onCreateView builds the grid, so the adapter and the
 * click listener find the issue already set. The adapter reads issue.getPages() on every call, so
 * the cell count, each cell's page and the page a tap opens all index the same list.
 */
package com.valtalia.enews.reader.issue_overview;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtalia.enews.manager.IssueViewManager;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.protocol.internal.IssueManager;
import com.valtalia.enews.reader.IReaderView;
import com.valtalia.enews.settings.CCISettingsManager;
import com.valtalia.lib.enews.R;

/**
 * The issue at a glance: every page as a thumbnail with its page number. A tap on a page shows
 * it: inside the reader through the reader's page jump and its Pages tab, elsewhere by opening the issue in page
 * view at that page. Arguments: "issueId" and "parentActivity" (the action the page view's home
 * button goes back to).
 */
public class IssueOverviewFragment extends Fragment {

    /**
     * The same strings as IssueOverviewActivity_'s extra keys.
     */
    public static final String ISSUE_ID_ARG = "issueId";
    public static final String PARENT_ACTIVITY_ARG = "parentActivity";

    private Issue issue;
    private String parentActivity;

    public static IssueOverviewFragment newInstance(String issueId, String parentActivity) {
        IssueOverviewFragment fragment = new IssueOverviewFragment();
        Bundle args = new Bundle();
        args.putString(ISSUE_ID_ARG, issueId);
        args.putString(PARENT_ACTIVITY_ARG, parentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment was created without arguments, as happens when
        // newInstance is bypassed.
        Bundle args = requireArguments();
        issue = IssueManager.getInstance().get(args.getString(ISSUE_ID_ARG));
        parentActivity = args.getString(PARENT_ACTIVITY_ARG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issue_overview_fragment, container, false);
        // The background colour comes from the SDK-wide settings and is applied to the root view
        // before the grid fills it.
        view.setBackgroundColor(CCISettingsManager.getCCIEmbedKitSettings().getIssueOverviewInitialBackgroundColor());
        GridView grid = view.findViewById(R.id.issueOverviewGrid);
        grid.setAdapter(new PageThumbnailAdapter());
        // The grid position is the index into issue.getPages(), the list the adapter counts, so
        // the tapped cell and the opened page match.
        grid.setOnItemClickListener((parent, cell, position, id) -> showPage(issue.getPages().get(position)));
        return view;
    }

    private void showPage(Page page) {
        // A fragment with no activity fails this check, so it takes the else branch, where
        // requireActivity throws.
        if (getActivity() instanceof IReaderView) {
            ((IReaderView) getActivity()).gotoPage(page.getId());
            // The jump moves the pager only while Pages is shown: Pages opens at the current page.
            issue.setCurrentPage(page);
            ((BottomNavigationView) requireActivity().findViewById(R.id.reader_bottom_navigation)).setSelectedItemId(R.id.navigation_pages);
        } else {
            // The tapped page is set first, so the issue already carries it when it is handed to
            // the page-view opener.
            issue.setCurrentPage(page);
            IssueViewManager.getInstance().openIssueInPageViewMode(issue, requireActivity(), parentActivity, false);
        }
    }

    /**
     * An inner class, so it reads the fragment's issue and inflater directly.
     */
    private class PageThumbnailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This is read live rather than cached, so the count follows the issue's current page
            // list.
            return issue.getPages().size();
        }

        @Override
        public Page getItem(int position) {
            return issue.getPages().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position; no stable ids are declared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused. A new cell gets the grid's layout params but is not
            // attached, because the grid adds it itself.
            View cell = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.issue_overview_page, parent, false);
            Page page = getItem(position);
            ImageView thumbnail = cell.findViewById(R.id.issueOverviewThumbnail);
            // This clears any bitmap a recycled cell still shows, so a page without a thumbnail
            // can't show another page's image.
            thumbnail.setImageDrawable(null);
            // A page whose thumbnail isn't downloaded yet stays blank.
            if (page.getThumbnail() != null && !page.getThumbnail().isEmpty()) {
                // decodeFile returns null for a missing or undecodable file, which leaves the cell
                // blank.
                thumbnail.setImageBitmap(BitmapFactory.decodeFile(issue.getFile(page.getThumbnail()).getAbsolutePath()));
            }
            String pageNo = page.getPageNo();
            ((TextView) cell.findViewById(R.id.issueOverviewPageNumber)).setText(pageNo);
            // Screen readers get the page number inside the thumbnail_page_info text.
            cell.setContentDescription(getString(R.string.thumbnail_page_info, pageNo));
            return cell;
        }
    }
}
