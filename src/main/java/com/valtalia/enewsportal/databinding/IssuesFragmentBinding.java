/*
 * View binding for the issues fragment layout, holding typed references to its root
 * ConstraintLayout and nine required children, one of which is a nested PortalOfflineViewBinding
 * for an included offline view. inflate builds the view tree and passes it to bind; bind can also
 * be called on a view tree inflated elsewhere. bind looks up the children by id in a fixed order
 * and throws on the first one missing, so a constructed instance never holds a null field.
 */
package com.valtalia.enewsportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.databinding.PortalOfflineViewBinding;
import com.valtalia.enewsportal.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class IssuesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton fltSearchFilter;

  @NonNull
  public final LinearLayout issueListContainer;

  @NonNull
  public final ConstraintLayout issueListHeaderView;

  @NonNull
  public final SmartRefreshLayout issueSwipeRefresh;

  @NonNull
  public final FrameLayout issuesFragmentFrame;

  /**
   * Kept as a binding, not a plain View, so the included layout's own children are reached through
   * it.
   */
  @NonNull
  public final PortalOfflineViewBinding issuesOfflineView;

  @NonNull
  public final RecyclerView issuesRecyclerview;

  @NonNull
  public final MaterialTextView parentPublicationTitle;

  @NonNull
  public final TextView tvNoIssues;

  private IssuesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton fltSearchFilter,
      @NonNull LinearLayout issueListContainer,
      @NonNull ConstraintLayout issueListHeaderView,
      @NonNull SmartRefreshLayout issueSwipeRefresh,
      @NonNull FrameLayout issuesFragmentFrame,
      @NonNull PortalOfflineViewBinding issuesOfflineView,
      @NonNull RecyclerView issuesRecyclerview,
      @NonNull MaterialTextView parentPublicationTitle,
      @NonNull TextView tvNoIssues) {
    this.rootView = rootView;
    this.fltSearchFilter = fltSearchFilter;
    this.issueListContainer = issueListContainer;
    this.issueListHeaderView = issueListHeaderView;
    this.issueSwipeRefresh = issueSwipeRefresh;
    this.issuesFragmentFrame = issuesFragmentFrame;
    this.issuesOfflineView = issuesOfflineView;
    this.issuesRecyclerview = issuesRecyclerview;
    this.parentPublicationTitle = parentPublicationTitle;
    this.tvNoIssues = tvNoIssues;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IssuesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater does not turn the root's layout_ attributes from XML into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IssuesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here and attaching is done on the next line, so the binding's
    // root is the inflated layout even when the caller asked for attachment.
    View root = inflater.inflate(R.layout.issues_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IssuesFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so on a break id names exactly the view that was
    // not found.
    missingId: {
      id = R.id.flt_search_filter;
      ExtendedFloatingActionButton fltSearchFilter = ViewBindings.findChildViewById(rootView, id);
      if (fltSearchFilter == null) {
        break missingId;
      }

      id = R.id.issueListContainer;
      LinearLayout issueListContainer = ViewBindings.findChildViewById(rootView, id);
      if (issueListContainer == null) {
        break missingId;
      }

      id = R.id.issueListHeaderView;
      ConstraintLayout issueListHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (issueListHeaderView == null) {
        break missingId;
      }

      id = R.id.issueSwipeRefresh;
      SmartRefreshLayout issueSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (issueSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.issues_fragment_frame;
      FrameLayout issuesFragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (issuesFragmentFrame == null) {
        break missingId;
      }

      id = R.id.issues_offline_view;
      // The included layout is looked up as a plain View first; the null check reports it as
      // missing just like the other children.
      View issuesOfflineView = ViewBindings.findChildViewById(rootView, id);
      if (issuesOfflineView == null) {
        break missingId;
      }
      // The included root is handed to its own binding class, which resolves the views inside it.
      PortalOfflineViewBinding binding_issuesOfflineView = PortalOfflineViewBinding.bind(issuesOfflineView);

      id = R.id.issues_recyclerview;
      RecyclerView issuesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (issuesRecyclerview == null) {
        break missingId;
      }

      id = R.id.parentPublicationTitle;
      MaterialTextView parentPublicationTitle = ViewBindings.findChildViewById(rootView, id);
      if (parentPublicationTitle == null) {
        break missingId;
      }

      id = R.id.tv_no_issues;
      TextView tvNoIssues = ViewBindings.findChildViewById(rootView, id);
      if (tvNoIssues == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; the root is cast on the assumption that the
      // layout's top element is a ConstraintLayout.
      return new IssuesFragmentBinding((ConstraintLayout) rootView, fltSearchFilter,
          issueListContainer, issueListHeaderView, issueSwipeRefresh, issuesFragmentFrame,
          binding_issuesOfflineView, issuesRecyclerview, parentPublicationTitle, tvNoIssues);
    }
    // The resource name of the missing id goes into the NullPointerException message, so the
    // missing view can be identified from the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
