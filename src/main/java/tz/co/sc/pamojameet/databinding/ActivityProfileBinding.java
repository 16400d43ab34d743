/*
 * Holds typed references to the profile screen's views: the avatar and initials, the editable text
 * fields and the buttons. Callers inflate the layout through inflate, which ends in bind, or bind
 * a root they already have. getRoot returns that ScrollView for use as content or inside a parent.
 * The lookups in bind run in a fixed order and stop at the first missing id, so a layout lacking
 * several views reports only one of them.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_profile.
 */
public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final EditText bio;

  @NonNull
  public final Button changePhoto;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView initials;

  @NonNull
  public final EditText name;

  @NonNull
  public final EditText phone;

  @NonNull
  public final EditText pictureUrl;

  @NonNull
  public final Button save;

  private ActivityProfileBinding(@NonNull ScrollView rootView, @NonNull ImageView avatar,
      @NonNull ImageButton back, @NonNull EditText bio, @NonNull Button changePhoto,
      @NonNull EditText email, @NonNull TextView initials, @NonNull EditText name,
      @NonNull EditText phone, @NonNull EditText pictureUrl, @NonNull Button save) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.back = back;
    this.bio = bio;
    this.changePhoto = changePhoto;
    this.email = email;
    this.initials = initials;
    this.name = name;
    this.phone = phone;
    this.pictureUrl = pictureUrl;
    this.save = save;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent, so the root gets no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done by hand: false goes to the inflater, and addView runs only when
    // attachToParent is true, which also needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // id holds the last id tried, so after a break it names exactly the view that was not found.
    int id;
    missingId: {
      // Lookups follow the field order. For example, if both bio and save are missing, the block
      // breaks at bio and the message names only bio.
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bio;
      EditText bio = ViewBindings.findChildViewById(rootView, id);
      if (bio == null) {
        break missingId;
      }

      id = R.id.changePhoto;
      Button changePhoto = ViewBindings.findChildViewById(rootView, id);
      if (changePhoto == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.initials;
      TextView initials = ViewBindings.findChildViewById(rootView, id);
      if (initials == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.pictureUrl;
      EditText pictureUrl = ViewBindings.findChildViewById(rootView, id);
      if (pictureUrl == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      return new ActivityProfileBinding((ScrollView) rootView, avatar, back, bio, changePhoto,
          email, initials, name, phone, pictureUrl, save);
    }
    // getResourceName turns the numeric id into its full resource name for the message. The
    // failure surfaces as a NullPointerException, not a custom exception type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
