/*
 * Wraps the inflated portal_offline_view root in a binding object. Both inflate overloads end in
 * bind, which only checks for null and casts, since no child views are looked up.
 */
package com.valtalia.administration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valtalia.administration.R;

/**
 * Typed reference to portal_offline_view, the "no connection" view the portal screens include.
 * Its callers only show or hide it, so the root is its only view.
 */
public final class PortalOfflineViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PortalOfflineViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PortalOfflineViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortalOfflineViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets its layout params; attachToParent true with a
    // null parent fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.portal_offline_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortalOfflineViewBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null passed from Java is reported here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new PortalOfflineViewBinding((LinearLayout) rootView);
  }
}
