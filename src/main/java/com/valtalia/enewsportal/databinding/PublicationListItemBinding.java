/*
 * View binding for the publication list item layout, holding typed references to its root
 * ConstraintLayout, a card, an image and a title text. Both inflate overloads end in bind, which
 * looks up each child by id and throws if any is absent, so a constructed instance never has a
 * null field.
 */
package com.valtalia.enewsportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.enewsportal.R;
import com.google.android.material.textview.MaterialTextView;

public final class PublicationListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView containerCard;

  @NonNull
  public final ImageView publicationImageView;

  @NonNull
  public final MaterialTextView publicationTitle;

  private PublicationListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView containerCard, @NonNull ImageView publicationImageView,
      @NonNull MaterialTextView publicationTitle) {
    this.rootView = rootView;
    this.containerCard = containerCard;
    this.publicationImageView = publicationImageView;
    this.publicationTitle = publicationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the root's layout_ attributes from XML are not turned
    // into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and added by hand, so the parent still
    // supplies the root's layout params while bind always gets the layout root and not the parent.
    View root = inflater.inflate(R.layout.publication_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicationListItemBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id currently being looked up; breaking out of this labelled block skips the
    // constructor and reaches the error below with id naming the first missing view.
    missingId: {
      id = R.id.containerCard;
      CardView containerCard = ViewBindings.findChildViewById(rootView, id);
      if (containerCard == null) {
        break missingId;
      }

      id = R.id.publicationImageView;
      ImageView publicationImageView = ViewBindings.findChildViewById(rootView, id);
      if (publicationImageView == null) {
        break missingId;
      }

      id = R.id.publicationTitle;
      MaterialTextView publicationTitle = ViewBindings.findChildViewById(rootView, id);
      if (publicationTitle == null) {
        break missingId;
      }

      // The cast relies on the layout's top element being a ConstraintLayout.
      return new PublicationListItemBinding((ConstraintLayout) rootView, containerCard,
          publicationImageView, publicationTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
