/*
 * Binds an outgoing-message row layout to typed fields: the body and meta text, the bubble, both
 * avatar frames, and the image and initials inside the end-side avatar only. inflate creates the
 * tree from R.layout.item_message_out and passes its root to bind. bind resolves each id and
 * either returns a full holder or throws, naming the first view it could not find.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

public final class ItemMessageOutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarEnd;

  @NonNull
  public final ImageView avatarImageEnd;

  @NonNull
  public final TextView avatarInitialsEnd;

  @NonNull
  public final FrameLayout avatarStart;

  @NonNull
  public final TextView body;

  @NonNull
  public final LinearLayout bubble;

  @NonNull
  public final TextView meta;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout rowRoot;

  private ItemMessageOutBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout avatarEnd,
      @NonNull ImageView avatarImageEnd, @NonNull TextView avatarInitialsEnd,
      @NonNull FrameLayout avatarStart, @NonNull TextView body, @NonNull LinearLayout bubble,
      @NonNull TextView meta, @NonNull LinearLayout rowRoot) {
    this.rootView = rootView;
    this.avatarEnd = avatarEnd;
    this.avatarImageEnd = avatarImageEnd;
    this.avatarInitialsEnd = avatarInitialsEnd;
    this.avatarStart = avatarStart;
    this.body = body;
    this.bubble = bubble;
    this.meta = meta;
    this.rowRoot = rowRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation rather than by the inflater; a null
    // parent with attachToParent true fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_message_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageOutBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block when its view is missing; id then names the missing view.
    int id;
    // The order here decides which id a broken layout reports: avatarEnd is checked first and meta
    // last, so a layout lacking both body and meta reports body.
    missingId: {
      id = R.id.avatarEnd;
      FrameLayout avatarEnd = ViewBindings.findChildViewById(rootView, id);
      if (avatarEnd == null) {
        break missingId;
      }

      id = R.id.avatarImageEnd;
      ImageView avatarImageEnd = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageEnd == null) {
        break missingId;
      }

      id = R.id.avatarInitialsEnd;
      TextView avatarInitialsEnd = ViewBindings.findChildViewById(rootView, id);
      if (avatarInitialsEnd == null) {
        break missingId;
      }

      // avatarStart is required as a frame, though no image or initials views inside it are looked
      // up.
      id = R.id.avatarStart;
      FrameLayout avatarStart = ViewBindings.findChildViewById(rootView, id);
      if (avatarStart == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.bubble;
      LinearLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      // Cast rather than looked up, because the row is the root; a root that is not a LinearLayout
      // throws ClassCastException.
      LinearLayout rowRoot = (LinearLayout) rootView;

      return new ItemMessageOutBinding((LinearLayout) rootView, avatarEnd, avatarImageEnd,
          avatarInitialsEnd, avatarStart, body, bubble, meta, rowRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
