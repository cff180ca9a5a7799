/*
 * Gives typed access to the views of the issue_item_view layout. Both inflate overloads inflate
 * that layout and pass its root to bind. bind looks up each required child by id and throws if any
 * is absent, so a returned binding holds a non-null view for every field. The root LinearLayout is
 * exposed both through getRoot and as issueItemLayout.
 */
package com.valtalia.administration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.R;
import com.google.android.material.textview.MaterialTextView;

public final class IssueItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView issueAutoDeleteMarker;

  @NonNull
  public final ProgressBar issueDownloadProgress;

  @NonNull
  public final ImageView issueImage;

  @NonNull
  public final LinearLayout issueInformationContainer;

  /**
   * The same object as rootView, because the layout's root LinearLayout carries this id.
   */
  @NonNull
  public final LinearLayout issueItemLayout;

  @NonNull
  public final ImageView issueLockMarker;

  @NonNull
  public final ImageView issueSelectionMarker;

  @NonNull
  public final MaterialTextView txtIssueInfo;

  private IssueItemViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView issueAutoDeleteMarker, @NonNull ProgressBar issueDownloadProgress,
      @NonNull ImageView issueImage, @NonNull LinearLayout issueInformationContainer,
      @NonNull LinearLayout issueItemLayout, @NonNull ImageView issueLockMarker,
      @NonNull ImageView issueSelectionMarker, @NonNull MaterialTextView txtIssueInfo) {
    this.rootView = rootView;
    this.issueAutoDeleteMarker = issueAutoDeleteMarker;
    this.issueDownloadProgress = issueDownloadProgress;
    this.issueImage = issueImage;
    this.issueInformationContainer = issueInformationContainer;
    this.issueItemLayout = issueItemLayout;
    this.issueLockMarker = issueLockMarker;
    this.issueSelectionMarker = issueSelectionMarker;
    this.txtIssueInfo = txtIssueInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IssueItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IssueItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root by hand still lets the parent supply layout
    // params, and it hands bind the layout root rather than the parent that an attaching inflate
    // would return.
    View root = inflater.inflate(R.layout.issue_item_view, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IssueItemViewBinding bind(@NonNull View rootView) {
    // Holds the id last looked up, so the error path can name the view that was not found.
    int id;
    // Each break jumps past the return to the exception below, so only a complete set of views
    // builds a binding.
    missingId: {
      id = R.id.issue_auto_delete_marker;
      ImageView issueAutoDeleteMarker = ViewBindings.findChildViewById(rootView, id);
      if (issueAutoDeleteMarker == null) {
        break missingId;
      }

      id = R.id.issue_download_progress;
      ProgressBar issueDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (issueDownloadProgress == null) {
        break missingId;
      }

      id = R.id.issue_image;
      ImageView issueImage = ViewBindings.findChildViewById(rootView, id);
      if (issueImage == null) {
        break missingId;
      }

      id = R.id.issue_information_container;
      LinearLayout issueInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (issueInformationContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout fails with
      // ClassCastException instead of the missing-view error.
      LinearLayout issueItemLayout = (LinearLayout) rootView;

      id = R.id.issue_lock_marker;
      ImageView issueLockMarker = ViewBindings.findChildViewById(rootView, id);
      if (issueLockMarker == null) {
        break missingId;
      }

      id = R.id.issue_selection_marker;
      ImageView issueSelectionMarker = ViewBindings.findChildViewById(rootView, id);
      if (issueSelectionMarker == null) {
        break missingId;
      }

      id = R.id.txt_issue_info;
      MaterialTextView txtIssueInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtIssueInfo == null) {
        break missingId;
      }

      return new IssueItemViewBinding((LinearLayout) rootView, issueAutoDeleteMarker,
          issueDownloadProgress, issueImage, issueInformationContainer, issueItemLayout,
          issueLockMarker, issueSelectionMarker, txtIssueInfo);
    }
    // getResourceName yields "package:id/name", for example
    // "com.valtalia.administration:id/issue_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
