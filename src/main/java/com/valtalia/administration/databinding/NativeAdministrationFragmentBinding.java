/*
 * Binds the native_administration_fragment layout: a ConstraintLayout with the issues
 * RecyclerView, a download icon, an empty-state text and an included bottom bar. inflate passes
 * the inflated root to bind, which finds each child in order. The included bar is bound by
 * LayoutBottomDownloadedViewBinding.bind, so its own children are checked too, and a missing view
 * in either layout raises a NullPointerException naming that id.
 */
package com.valtalia.administration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.R;
import com.google.android.material.textview.MaterialTextView;

public final class NativeAdministrationFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView issuesRecyclerView;

  @NonNull
  public final ImageView ivDownload;

  /**
   * A nested binding rather than a view, giving access to the bottom bar's icons and text through
   * its fields.
   */
  @NonNull
  public final LayoutBottomDownloadedViewBinding layoutBottomBar;

  @NonNull
  public final MaterialTextView tvEmptyText;

  private NativeAdministrationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView issuesRecyclerView, @NonNull ImageView ivDownload,
      @NonNull LayoutBottomDownloadedViewBinding layoutBottomBar,
      @NonNull MaterialTextView tvEmptyText) {
    this.rootView = rootView;
    this.issuesRecyclerView = issuesRecyclerView;
    this.ivDownload = ivDownload;
    this.layoutBottomBar = layoutBottomBar;
    this.tvEmptyText = tvEmptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdministrationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdministrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that bind receives this layout's root, then added to parent by
    // hand when asked, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.native_administration_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdministrationFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.issuesRecyclerView;
      RecyclerView issuesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (issuesRecyclerView == null) {
        break missingId;
      }

      id = R.id.ivDownload;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.layoutBottomBar;
      // Found as a plain View because only its id is checked here; its children are resolved by
      // the nested bind below.
      View layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }
      // The nested bind throws its own error naming the bottom bar's missing child before
      // tvEmptyText is looked up at all.
      LayoutBottomDownloadedViewBinding binding_layoutBottomBar = LayoutBottomDownloadedViewBinding.bind(layoutBottomBar);

      id = R.id.tvEmptyText;
      MaterialTextView tvEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyText == null) {
        break missingId;
      }

      return new NativeAdministrationFragmentBinding((ConstraintLayout) rootView,
          issuesRecyclerView, ivDownload, binding_layoutBottomBar, tvEmptyText);
    }
    // id holds the last id tried in this method, since a failure inside the nested bind throws
    // from that method instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
