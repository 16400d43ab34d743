/*
 * Binds the views of the item_message_in layout: a LinearLayout root holding a bubble LinearLayout
 * with body and meta text, a start avatar slot with image and initials, and an end avatar
 * FrameLayout. inflate builds the tree and delegates to bind. bind resolves seven child ids in
 * order and throws at the first absent one. rowRoot is taken from the root itself, so it is never
 * looked up.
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

public final class ItemMessageInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the FrameLayout is bound on the end side; no image or initials view inside it is exposed.
   */
  @NonNull
  public final FrameLayout avatarEnd;

  @NonNull
  public final ImageView avatarImageStart;

  @NonNull
  public final TextView avatarInitialsStart;

  @NonNull
  public final FrameLayout avatarStart;

  @NonNull
  public final TextView body;

  @NonNull
  public final LinearLayout bubble;

  @NonNull
  public final TextView meta;

  /**
   * Same object as rootView. Reading rowRoot and calling getRoot() give the identical
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rowRoot;

  /**
   * Private so the only path to an instance is bind, after every child lookup has succeeded.
   */
  private ItemMessageInBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout avatarEnd,
      @NonNull ImageView avatarImageStart, @NonNull TextView avatarInitialsStart,
      @NonNull FrameLayout avatarStart, @NonNull TextView body, @NonNull LinearLayout bubble,
      @NonNull TextView meta, @NonNull LinearLayout rowRoot) {
    this.rootView = rootView;
    this.avatarEnd = avatarEnd;
    this.avatarImageStart = avatarImageStart;
    this.avatarInitialsStart = avatarInitialsStart;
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
  public static ItemMessageInBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false only lets the inflater derive layout params. The addView
    // below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_message_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageInBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Checks run avatarEnd, avatarImageStart, avatarInitialsStart, avatarStart, body, bubble,
    // meta. For example, missing body and meta reports body.
    missingId: {
      id = R.id.avatarEnd;
      FrameLayout avatarEnd = ViewBindings.findChildViewById(rootView, id);
      if (avatarEnd == null) {
        break missingId;
      }

      id = R.id.avatarImageStart;
      ImageView avatarImageStart = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageStart == null) {
        break missingId;
      }

      id = R.id.avatarInitialsStart;
      TextView avatarInitialsStart = ViewBindings.findChildViewById(rootView, id);
      if (avatarInitialsStart == null) {
        break missingId;
      }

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

      // The root is not among the children findChildViewById searches, so rowRoot is obtained by
      // casting the root instead. A non-LinearLayout root throws ClassCastException here.
      LinearLayout rowRoot = (LinearLayout) rootView;

      // rootView and rowRoot receive the same cast object. The root is cast a second time for the
      // constructor.
      return new ItemMessageInBinding((LinearLayout) rootView, avatarEnd, avatarImageStart,
          avatarInitialsStart, avatarStart, body, bubble, meta, rowRoot);
    }
    // id still holds the first failed lookup. getResourceName turns it into a full resource name
    // for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
