/*
 * Binds a system-message row to typed fields; it holds only body and meta text views inside a
 * LinearLayout root. inflate creates the tree from R.layout.item_message_system, and bind resolves
 * the two ids, failing with a NullPointerException that names the first missing one.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

public final class ItemMessageSystemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView meta;

  private ItemMessageSystemBinding(@NonNull LinearLayout rootView, @NonNull TextView body,
      @NonNull TextView meta) {
    this.rootView = rootView;
    this.body = body;
    this.meta = meta;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageSystemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for LayoutParams; attachment, when asked for, happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_system, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageSystemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block when its view is missing; id then names the missing view.
    int id;
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      // The root is cast but, unlike the chat rows, not kept in a separate public field; getRoot
      // is the only way to reach it.
      return new ItemMessageSystemBinding((LinearLayout) rootView, body, meta);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
