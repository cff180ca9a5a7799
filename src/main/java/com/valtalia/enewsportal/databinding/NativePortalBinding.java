/*
 * View binding for the native portal layout, holding typed references to its root ConstraintLayout
 * and four required children: a BottomNavigationView, a FrameLayout, an AppBarLayout and a
 * Toolbar. inflate builds the view tree and passes it to bind, which looks up each child by id in
 * declaration order and throws a NullPointerException naming the first one missing. A constructed
 * instance therefore never has a null field.
 */
package com.valtalia.enewsportal.databinding;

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

import com.valtalia.enewsportal.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class NativePortalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout fragmentHolder;

  @NonNull
  public final AppBarLayout nativePortalAppBarLayout;

  /**
   * This is the androidx.appcompat Toolbar, not the platform class, so it matches what an
   * AppCompat activity's setSupportActionBar expects.
   */
  @NonNull
  public final Toolbar nativePortalToolbar;

  private NativePortalBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout fragmentHolder,
      @NonNull AppBarLayout nativePortalAppBarLayout, @NonNull Toolbar nativePortalToolbar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.fragmentHolder = fragmentHolder;
    this.nativePortalAppBarLayout = nativePortalAppBarLayout;
    this.nativePortalToolbar = nativePortalToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativePortalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativePortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so the returned binding's root is the inflated layout
    // and not the parent the inflater would return when attaching.
    View root = inflater.inflate(R.layout.native_portal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativePortalBinding bind(@NonNull View rootView) {
    int id;
    // ViewBindings.findChildViewById searches the views below rootView but skips rootView itself,
    // so a root sharing one of these ids would not satisfy the lookup.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.fragment_holder;
      FrameLayout fragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHolder == null) {
        break missingId;
      }

      id = R.id.nativePortalAppBarLayout;
      AppBarLayout nativePortalAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativePortalAppBarLayout == null) {
        break missingId;
      }

      id = R.id.nativePortalToolbar;
      Toolbar nativePortalToolbar = ViewBindings.findChildViewById(rootView, id);
      if (nativePortalToolbar == null) {
        break missingId;
      }

      // The cast relies on the layout's top element being a ConstraintLayout.
      return new NativePortalBinding((ConstraintLayout) rootView, bottomNavigation, fragmentHolder,
          nativePortalAppBarLayout, nativePortalToolbar);
    }
    // Reached only through a break; id then names the first view not found, and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
