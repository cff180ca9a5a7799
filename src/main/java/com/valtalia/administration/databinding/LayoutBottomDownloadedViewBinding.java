/*
 * Binds the layout_bottom_downloaded_view layout: a ConstraintLayout holding delete, lock and
 * unlock icons and a text view for the selection. inflate passes the inflated root to bind, which
 * looks up the four children in a fixed order. It throws on the first one missing, naming that id,
 * so a returned binding holds all four views.
 */
package com.valtalia.administration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.R;
import com.google.android.material.textview.MaterialTextView;

public final class LayoutBottomDownloadedViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ImageView ivUnlock;

  @NonNull
  public final MaterialTextView tvSelectedText;

  private LayoutBottomDownloadedViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDelete, @NonNull ImageView ivLock, @NonNull ImageView ivUnlock,
      @NonNull MaterialTextView tvSelectedText) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivLock = ivLock;
    this.ivUnlock = ivUnlock;
    this.tvSelectedText = tvSelectedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomDownloadedViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomDownloadedViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching, so bind gets this layout's root; the root is added to
    // parent afterwards, which must then be non-null.
    View root = inflater.inflate(R.layout.layout_bottom_downloaded_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomDownloadedViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run delete, lock, unlock, then text, and the first id not found is the one the
      // error names.
      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.ivUnlock;
      ImageView ivUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.tvSelectedText;
      MaterialTextView tvSelectedText = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found, so a wrong root type
      // surfaces as ClassCastException rather than the missing-view error.
      return new LayoutBottomDownloadedViewBinding((ConstraintLayout) rootView, ivDelete, ivLock,
          ivUnlock, tvSelectedText);
    }
    // getResourceName turns the failed id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
