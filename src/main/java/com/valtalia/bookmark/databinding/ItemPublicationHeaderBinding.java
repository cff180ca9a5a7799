/*
 * Builds an ItemPublicationHeaderBinding for item_publication_header, by inflating the layout or
 * by binding an existing root. bind finds the name text and then the divider, and throws on the
 * first one missing, so both fields are set whenever a binding is returned.
 */
package com.valtalia.bookmark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.bookmark.R;

/**
 * Typed references to the views of item_publication_header: the publication name and the divider
 * above it.
 */
public final class ItemPublicationHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPubName;

  @NonNull
  public final View viewPubDivider;

  private ItemPublicationHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPubName,
      @NonNull View viewPubDivider) {
    this.rootView = rootView;
    this.tvPubName = tvPubName;
    this.viewPubDivider = viewPubDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPublicationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPublicationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is done by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_publication_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPublicationHeaderBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the exception below can name the view that was not found; if
    // tv_pub_name is missing, view_pub_divider is never looked up.
    int id;
    missingId: {
      id = R.id.tv_pub_name;
      TextView tvPubName = ViewBindings.findChildViewById(rootView, id);
      if (tvPubName == null) {
        break missingId;
      }

      id = R.id.view_pub_divider;
      View viewPubDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewPubDivider == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new ItemPublicationHeaderBinding((LinearLayout) rootView, tvPubName, viewPubDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
