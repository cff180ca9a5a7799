/*
 * Binds the issue_publication_header_view layout, whose root is a CardView holding the publication
 * name text. inflate passes the inflated root to bind, which requires the txt_issue_pub_name child
 * and throws a NullPointerException naming that id when it is absent.
 */
package com.valtalia.administration.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtalia.administration.R;
import com.google.android.material.textview.MaterialTextView;

public final class IssuePublicationHeaderViewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView issuePublicationItemLayout;

  @NonNull
  public final MaterialTextView txtIssuePubName;

  private IssuePublicationHeaderViewBinding(@NonNull CardView rootView,
      @NonNull CardView issuePublicationItemLayout, @NonNull MaterialTextView txtIssuePubName) {
    this.rootView = rootView;
    this.issuePublicationItemLayout = issuePublicationItemLayout;
    this.txtIssuePubName = txtIssuePubName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IssuePublicationHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IssuePublicationHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.issue_publication_header_view, parent, false);
    // parent must be non-null when attachToParent is true; the root is added by hand so that bind
    // receives the card and not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IssuePublicationHeaderViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root card is this field itself, so it is cast rather than searched for, and a root
      // that is not a CardView fails here with ClassCastException.
      CardView issuePublicationItemLayout = (CardView) rootView;

      id = R.id.txt_issue_pub_name;
      MaterialTextView txtIssuePubName = ViewBindings.findChildViewById(rootView, id);
      if (txtIssuePubName == null) {
        break missingId;
      }

      return new IssuePublicationHeaderViewBinding((CardView) rootView, issuePublicationItemLayout,
          txtIssuePubName);
    }
    // Only txt_issue_pub_name can reach this point, because it is the only id looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
