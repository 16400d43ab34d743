/*
 * Holds the LinearLayout root of activity_incoming_call together with its four identified
 * children, which are two buttons and two text views. inflate builds the tree and passes it to
 * bind. bind resolves every child by id and either returns a fully populated instance with final
 * fields or throws.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_incoming_call.
 */
public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button accept;

  @NonNull
  public final TextView callerName;

  @NonNull
  public final Button decline;

  @NonNull
  public final TextView subtitle;

  /**
   * Only bind calls this, and only after checking that none of the four views is null.
   */
  private ActivityIncomingCallBinding(@NonNull LinearLayout rootView, @NonNull Button accept,
      @NonNull TextView callerName, @NonNull Button decline, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.accept = accept;
    this.callerName = callerName;
    this.decline = decline;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the inflated root; parent, if any, only
    // supplies layout parameters until the explicit addView below.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    int id;
    // Children are resolved in the order accept, callerName, decline, subtitle. A null result
    // breaks out of this block with id still set to that view. A layout that lacks decline is
    // therefore reported as decline, even if subtitle is also missing.
    missingId: {
      id = R.id.accept;
      Button accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.callerName;
      TextView callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      id = R.id.decline;
      Button decline = ViewBindings.findChildViewById(rootView, id);
      if (decline == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The cast assumes the bound root is a LinearLayout and throws ClassCastException otherwise.
      return new ActivityIncomingCallBinding((LinearLayout) rootView, accept, callerName, decline,
          subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
