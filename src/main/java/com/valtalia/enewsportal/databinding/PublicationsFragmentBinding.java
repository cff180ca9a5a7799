/*
 * Binds the views of the publications_fragment layout to typed fields, so a fragment can reach
 * them without repeated lookups. A caller either inflates the layout through inflate, which passes
 * the new root to bind, or hands an already inflated root straight to bind. bind looks up every
 * required child in a fixed order and fails on the first one it cannot find. The offline area is
 * exposed as a nested PortalOfflineViewBinding built from its own root view, not as a raw view.
 */
package com.valtalia.enewsportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.databinding.PortalOfflineViewBinding;
import com.valtalia.enewsportal.R;
import com.google.android.material.textview.MaterialTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Instances are created only by bind, and bind returns one only after every lookup succeeded, so
 * every public field of a returned binding is non-null.
 */
public final class PublicationsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentFrame;

  @NonNull
  public final MaterialTextView noPublicationTxtview;

  @NonNull
  public final SmartRefreshLayout portalSwipeRefresh;

  /**
   * Nested binding created in bind from the view with id publications_offline_view; reach the
   * offline view's children through it.
   */
  @NonNull
  public final PortalOfflineViewBinding publicationsOfflineView;

  @NonNull
  public final RecyclerView publicationsRecyclerview;

  private PublicationsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentFrame, @NonNull MaterialTextView noPublicationTxtview,
      @NonNull SmartRefreshLayout portalSwipeRefresh,
      @NonNull PortalOfflineViewBinding publicationsOfflineView,
      @NonNull RecyclerView publicationsRecyclerview) {
    this.rootView = rootView;
    this.fragmentFrame = fragmentFrame;
    this.noPublicationTxtview = noPublicationTxtview;
    this.portalSwipeRefresh = portalSwipeRefresh;
    this.publicationsOfflineView = publicationsOfflineView;
    this.publicationsRecyclerview = publicationsRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is left unattached.
   */
  @NonNull
  public static PublicationsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicationsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand; parent still supplies
    // layout params. When attachToParent is true, parent must be non-null because addView is
    // called on it.
    View root = inflater.inflate(R.layout.publications_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicationsFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.fragment_frame;
      FrameLayout fragmentFrame = ViewBindings.findChildViewById(rootView, id);
      if (fragmentFrame == null) {
        break missingId;
      }

      id = R.id.no_publication_txtview;
      MaterialTextView noPublicationTxtview = ViewBindings.findChildViewById(rootView, id);
      if (noPublicationTxtview == null) {
        break missingId;
      }

      id = R.id.portalSwipeRefresh;
      SmartRefreshLayout portalSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (portalSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.publications_offline_view;
      // The offline view is fetched as a plain View and checked for null before it is wrapped, so
      // the nested bind is only given a view that exists.
      View publicationsOfflineView = ViewBindings.findChildViewById(rootView, id);
      if (publicationsOfflineView == null) {
        break missingId;
      }
      PortalOfflineViewBinding binding_publicationsOfflineView = PortalOfflineViewBinding.bind(publicationsOfflineView);

      id = R.id.publications_recyclerview;
      RecyclerView publicationsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (publicationsRecyclerview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new PublicationsFragmentBinding((ConstraintLayout) rootView, fragmentFrame,
          noPublicationTxtview, portalSwipeRefresh, binding_publicationsOfflineView,
          publicationsRecyclerview);
    }
    // Reached only through a break, when id holds the first id in lookup order that was not found.
    // getResourceName expands that id to its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
