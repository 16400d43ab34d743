/*
 * Binds the activity_outgoing_call tree and keeps its LinearLayout root, with one button and two
 * text views found by id. bind, called directly or from inflate, returns a complete instance, or
 * throws NullPointerException naming the first child it could not find.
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
 * Binds activity_outgoing_call.
 */
public final class ActivityOutgoingCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView peerName;

  @NonNull
  public final TextView status;

  /**
   * Only bind calls this, with all three views already confirmed non-null.
   */
  private ActivityOutgoingCallBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull TextView peerName, @NonNull TextView status) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.peerName = peerName;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOutgoingCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutgoingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached during inflation so that root is the layout root; a true attachToParent then
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_outgoing_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOutgoingCallBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cancel, peerName, status. A null result breaks out with id still set to that
    // child, so the message below names it.
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.peerName;
      TextView peerName = ViewBindings.findChildViewById(rootView, id);
      if (peerName == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ActivityOutgoingCallBinding((LinearLayout) rootView, cancel, peerName, status);
    }
    // The resource name of the missing id forms the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
