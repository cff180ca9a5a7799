/*
 * Builds an ItemBookmarkBinding from item_bookmark, either by inflating the layout or from an
 * already inflated root. Both inflate overloads end in bind, which looks up the five child views
 * in a fixed order and fails on the first one that is absent, so a returned binding never holds a
 * null view.
 */
package com.valtalia.bookmark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.bookmark.R;

/**
 * Typed references to the views of item_bookmark: one bookmark row with its thumbnail, title,
 * subtitle, selection radio and bottom separator.
 */
public final class ItemBookmarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final RadioButton radioSelection;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewSeperator;

  private ItemBookmarkBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivThumb,
      @NonNull RadioButton radioSelection, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle,
      @NonNull View viewSeperator) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.radioSelection = radioSelection;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.viewSeperator = viewSeperator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookmarkBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so when a lookup fails and the labeled block is
    // left, the message names that view; e.g. if tv_sub_title is absent, iv_thumb and
    // radio_selection were found, tv_title is never searched and the message names tv_sub_title.
    int id;
    missingId: {
      id = R.id.iv_thumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.radio_selection;
      RadioButton radioSelection = ViewBindings.findChildViewById(rootView, id);
      if (radioSelection == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_seperator;
      View viewSeperator = ViewBindings.findChildViewById(rootView, id);
      if (viewSeperator == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new ItemBookmarkBinding((ConstraintLayout) rootView, ivThumb, radioSelection,
          tvSubTitle, tvTitle, viewSeperator);
    }
    // getResourceName gives the full package:type/entry name, which puts the layout's package and
    // the view id in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
