/*
 * Binds the web_portal_fragment layout: a WebView, a pull-to-refresh container and a nested
 * binding for the offline view. inflate creates the root unattached and passes it to bind, which
 * looks up each required child in turn and throws, naming the id, on the first one missing.
 */
package com.valtalia.enewsportal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.databinding.PortalOfflineViewBinding;
import com.valtalia.enewsportal.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Fields are set only by bind, which returns no binding unless all three views were found, so none
 * of them is null.
 */
public final class WebPortalFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView portalWebView;

  /**
   * Built in bind from the view with id web_portal_offline_view; its children are reached through
   * this nested binding.
   */
  @NonNull
  public final PortalOfflineViewBinding webPortalOfflineView;

  @NonNull
  public final SmartRefreshLayout webPortalSwipeRefresh;

  private WebPortalFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView portalWebView,
      @NonNull PortalOfflineViewBinding webPortalOfflineView,
      @NonNull SmartRefreshLayout webPortalSwipeRefresh) {
    this.rootView = rootView;
    this.portalWebView = portalWebView;
    this.webPortalOfflineView = webPortalOfflineView;
    this.webPortalSwipeRefresh = webPortalSwipeRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPortalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebPortalFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand afterwards. When attachToParent is true, parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.web_portal_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPortalFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.portal_web_view;
      WebView portalWebView = ViewBindings.findChildViewById(rootView, id);
      if (portalWebView == null) {
        break missingId;
      }

      id = R.id.web_portal_offline_view;
      // Checked for null as a plain View before being wrapped by the nested bind.
      View webPortalOfflineView = ViewBindings.findChildViewById(rootView, id);
      if (webPortalOfflineView == null) {
        break missingId;
      }
      PortalOfflineViewBinding binding_webPortalOfflineView = PortalOfflineViewBinding.bind(webPortalOfflineView);

      id = R.id.webPortalSwipeRefresh;
      SmartRefreshLayout webPortalSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (webPortalSwipeRefresh == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout, or the cast throws.
      return new WebPortalFragmentBinding((ConstraintLayout) rootView, portalWebView,
          binding_webPortalOfflineView, webPortalSwipeRefresh);
    }
    // Only a break leads here, and id then names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
