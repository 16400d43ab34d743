/*
 * Binds the views of the item_message_attachment layout, whose LinearLayout root holds an
 * attachment block, body and meta text, and two avatar slots. Each avatar slot is a FrameLayout
 * with an ImageView and an initials TextView, one slot for the start side and one for the end. The
 * inflate overloads build the tree and call bind. bind resolves eleven child ids in order and
 * stops at the first missing one. The twelfth field, rowRoot, is the root itself.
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

public final class ItemMessageAttachmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attachmentIcon;

  /**
   * A descendant found by id, so it is a different view from rowRoot and getRoot's root.
   */
  @NonNull
  public final LinearLayout attachmentRoot;

  @NonNull
  public final TextView attachmentTitle;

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

  /**
   * Pairs with avatarImageStart and avatarInitialsStart, as avatarEnd pairs with the two End
   * views. bind does not check that the image and initials actually sit inside their FrameLayout.
   */
  @NonNull
  public final FrameLayout avatarStart;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView meta;

  /**
   * Holds the same object as rootView, so rowRoot and getRoot() return the identical LinearLayout.
   */
  @NonNull
  public final LinearLayout rowRoot;

  /**
   * Private so bind is the sole creator, called only after all eleven lookups succeed.
   */
  private ItemMessageAttachmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView attachmentIcon, @NonNull LinearLayout attachmentRoot,
      @NonNull TextView attachmentTitle, @NonNull FrameLayout avatarEnd,
      @NonNull ImageView avatarImageEnd, @NonNull ImageView avatarImageStart,
      @NonNull TextView avatarInitialsEnd, @NonNull TextView avatarInitialsStart,
      @NonNull FrameLayout avatarStart, @NonNull TextView body, @NonNull TextView meta,
      @NonNull LinearLayout rowRoot) {
    this.rootView = rootView;
    this.attachmentIcon = attachmentIcon;
    this.attachmentRoot = attachmentRoot;
    this.attachmentTitle = attachmentTitle;
    this.avatarEnd = avatarEnd;
    this.avatarImageEnd = avatarImageEnd;
    this.avatarImageStart = avatarImageStart;
    this.avatarInitialsEnd = avatarInitialsEnd;
    this.avatarInitialsStart = avatarInitialsStart;
    this.avatarStart = avatarStart;
    this.body = body;
    this.meta = meta;
    this.rowRoot = rowRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, because attach is false here. Attaching happens through
    // addView below and throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.item_message_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageAttachmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups go alphabetically from attachmentIcon to meta. For example, if both avatarEnd and
    // body were absent, avatarEnd would be named, since it is checked fourth and body tenth.
    missingId: {
      id = R.id.attachmentIcon;
      TextView attachmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachmentIcon == null) {
        break missingId;
      }

      id = R.id.attachmentRoot;
      LinearLayout attachmentRoot = ViewBindings.findChildViewById(rootView, id);
      if (attachmentRoot == null) {
        break missingId;
      }

      id = R.id.attachmentTitle;
      TextView attachmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (attachmentTitle == null) {
        break missingId;
      }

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

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      // rowRoot is the root, not a descendant, so it comes from a cast rather than a lookup.
      // findChildViewById searches only the root's children and would not return the root itself.
      LinearLayout rowRoot = (LinearLayout) rootView;

      // Both root arguments are the same cast object. A non-LinearLayout root already threw
      // ClassCastException on the line above.
      return new ItemMessageAttachmentBinding((LinearLayout) rootView, attachmentIcon,
          attachmentRoot, attachmentTitle, avatarEnd, avatarImageEnd, avatarImageStart,
          avatarInitialsEnd, avatarInitialsStart, avatarStart, body, meta, rowRoot);
    }
    // Reached only through a break, so id is the first unresolved lookup. It is rendered as its
    // resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
