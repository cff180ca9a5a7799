/*
 * Binds the native_administration layout: a ConstraintLayout holding a bottom navigation bar, an
 * app bar, a toolbar and a FrameLayout container. inflate passes the inflated root to bind, which
 * looks up each child by id in a fixed order and throws on the first one missing. The returned
 * binding therefore holds all four views plus the root. The root has no field of its own apart
 * from getRoot.
 */
package com.valtalia.administration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class NativeAdministrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView nativeAdminstrationBottomNavigation;

  @NonNull
  public final AppBarLayout nativeAdminstrationTopBar;

  @NonNull
  public final FrameLayout nativeContainer;

  @NonNull
  public final Toolbar toolbar;

  private NativeAdministrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView nativeAdminstrationBottomNavigation,
      @NonNull AppBarLayout nativeAdminstrationTopBar, @NonNull FrameLayout nativeContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.nativeAdminstrationBottomNavigation = nativeAdminstrationBottomNavigation;
    this.nativeAdminstrationTopBar = nativeAdminstrationTopBar;
    this.nativeContainer = nativeContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdministrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdministrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that bind receives this layout's root; when attachToParent is
    // true the root is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.native_administration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdministrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the views below rootView, so every one of these
      // ids must sit inside the layout rather than on its root.
      id = R.id.native_adminstration_bottom_navigation;
      // The found view is assigned directly to a BottomNavigationView, so a view of another type
      // under this id throws ClassCastException.
      BottomNavigationView nativeAdminstrationBottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdminstrationBottomNavigation == null) {
        break missingId;
      }

      id = R.id.native_adminstration_top_bar;
      AppBarLayout nativeAdminstrationTopBar = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdminstrationTopBar == null) {
        break missingId;
      }

      id = R.id.nativeContainer;
      FrameLayout nativeContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new NativeAdministrationBinding((ConstraintLayout) rootView,
          nativeAdminstrationBottomNavigation, nativeAdminstrationTopBar, nativeContainer, toolbar);
    }
    // Reached only through a break, with id holding whichever of the four ids was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
