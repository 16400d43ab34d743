/*
 * Binds a message-row layout to typed fields: a photo, body and meta text, a bubble, and an avatar
 * slot on each side, each with an image and initials. inflate builds the view tree from
 * R.layout.item_message_media and hands its root to bind. bind looks up every child by id and
 * builds the holder only when all of them are present. The holder keeps nothing but the final view
 * references, so it stays usable for as long as the inflated tree lives.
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

public final class ItemMessageMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarEnd;

  @NonNull
  public final ImageView avatarImageEnd;

  @NonNull
  public final ImageView avatarImageStart;

  @NonNull
  public final TextView avatarInitialsEnd;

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

  @NonNull
  public final ImageView photo;

  /**
   * Same LinearLayout instance as rootView; it is taken from the root itself rather than found by
   * id.
   */
  @NonNull
  public final LinearLayout rowRoot;

  private ItemMessageMediaBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout avatarEnd,
      @NonNull ImageView avatarImageEnd, @NonNull ImageView avatarImageStart,
      @NonNull TextView avatarInitialsEnd, @NonNull TextView avatarInitialsStart,
      @NonNull FrameLayout avatarStart, @NonNull TextView body, @NonNull LinearLayout bubble,
      @NonNull TextView meta, @NonNull ImageView photo, @NonNull LinearLayout rowRoot) {
    this.rootView = rootView;
    this.avatarEnd = avatarEnd;
    this.avatarImageEnd = avatarImageEnd;
    this.avatarImageStart = avatarImageStart;
    this.avatarInitialsEnd = avatarInitialsEnd;
    this.avatarInitialsStart = avatarInitialsStart;
    this.avatarStart = avatarStart;
    this.body = body;
    this.bubble = bubble;
    this.meta = meta;
    this.photo = photo;
    this.rowRoot = rowRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses parent only to build the root's LayoutParams, and
    // attaching is done by hand below. parent must be non-null when attachToParent is true, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_message_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageMediaBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block when its view is missing; id then names the missing view.
    int id;
    // Lookups run in a fixed order and the first missing view wins. If avatarEnd is found but
    // avatarImageEnd is not, id holds R.id.avatarImageEnd when the block is left, and the later
    // views are never searched.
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

      id = R.id.avatarImageStart;
      ImageView avatarImageStart = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageStart == null) {
        break missingId;
      }

      id = R.id.avatarInitialsEnd;
      TextView avatarInitialsEnd = ViewBindings.findChildViewById(rootView, id);
      if (avatarInitialsEnd == null) {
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

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      // The root is itself the row container, so it is cast rather than searched for; a root that
      // is not a LinearLayout throws ClassCastException here.
      LinearLayout rowRoot = (LinearLayout) rootView;

      return new ItemMessageMediaBinding((LinearLayout) rootView, avatarEnd, avatarImageEnd,
          avatarImageStart, avatarInitialsEnd, avatarInitialsStart, avatarStart, body, bubble, meta,
          photo, rowRoot);
    }
    // getResourceName gives the full "package:id/name" form, for example ending in "id/photo" when
    // photo is absent, so the message names the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
