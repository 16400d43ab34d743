/*
 * Gives typed access to the settings screen: a back button, a logout button, a profile card with
 * avatar, initials, name and bio, and six settings rows. Each row view is wrapped in its own
 * ItemSettingsRowBinding, built from that row's view, so callers reach a row's contents through
 * the nested binding. Callers inflate through inflate, which ends in bind, or bind an existing
 * root. bind resolves the plain views first and then the rows. It throws a NullPointerException
 * naming the first id it cannot find.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_settings.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final Button logout;

  @NonNull
  public final ImageView profileAvatar;

  @NonNull
  public final TextView profileBio;

  @NonNull
  public final LinearLayout profileCard;

  @NonNull
  public final TextView profileInitials;

  @NonNull
  public final TextView profileName;

  /**
   * This is a nested binding wrapping the view found by R.id.rowChatSettings, not the view itself.
   * The other five row fields follow the same pattern.
   */
  @NonNull
  public final ItemSettingsRowBinding rowChatSettings;

  @NonNull
  public final ItemSettingsRowBinding rowHelp;

  @NonNull
  public final ItemSettingsRowBinding rowNotifications;

  @NonNull
  public final ItemSettingsRowBinding rowPrivacy;

  @NonNull
  public final ItemSettingsRowBinding rowProfile;

  @NonNull
  public final ItemSettingsRowBinding rowStorage;

  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull ImageButton back,
      @NonNull Button logout, @NonNull ImageView profileAvatar, @NonNull TextView profileBio,
      @NonNull LinearLayout profileCard, @NonNull TextView profileInitials,
      @NonNull TextView profileName, @NonNull ItemSettingsRowBinding rowChatSettings,
      @NonNull ItemSettingsRowBinding rowHelp, @NonNull ItemSettingsRowBinding rowNotifications,
      @NonNull ItemSettingsRowBinding rowPrivacy, @NonNull ItemSettingsRowBinding rowProfile,
      @NonNull ItemSettingsRowBinding rowStorage) {
    this.rootView = rootView;
    this.back = back;
    this.logout = logout;
    this.profileAvatar = profileAvatar;
    this.profileBio = profileBio;
    this.profileCard = profileCard;
    this.profileInitials = profileInitials;
    this.profileName = profileName;
    this.rowChatSettings = rowChatSettings;
    this.rowHelp = rowHelp;
    this.rowNotifications = rowNotifications;
    this.rowPrivacy = rowPrivacy;
    this.rowProfile = rowProfile;
    this.rowStorage = rowStorage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. Attaching is done by addView when attachToParent
    // is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The seven plain views are looked up first, in field order, so a missing back button is
      // reported before any row is touched.
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.logout;
      Button logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.profileAvatar;
      ImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatar == null) {
        break missingId;
      }

      id = R.id.profileBio;
      TextView profileBio = ViewBindings.findChildViewById(rootView, id);
      if (profileBio == null) {
        break missingId;
      }

      id = R.id.profileCard;
      LinearLayout profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = R.id.profileInitials;
      TextView profileInitials = ViewBindings.findChildViewById(rootView, id);
      if (profileInitials == null) {
        break missingId;
      }

      id = R.id.profileName;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.rowChatSettings;
      // Rows are found as plain View objects. They are typed only by the nested bind call, which
      // receives the row's view rather than the settings root.
      View rowChatSettings = ViewBindings.findChildViewById(rootView, id);
      if (rowChatSettings == null) {
        break missingId;
      }
      // Each nested binding is built right after its row is found. If a later row is missing, the
      // nested bindings already built are dropped along with the exception.
      ItemSettingsRowBinding binding_rowChatSettings = ItemSettingsRowBinding.bind(rowChatSettings);

      id = R.id.rowHelp;
      View rowHelp = ViewBindings.findChildViewById(rootView, id);
      if (rowHelp == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowHelp = ItemSettingsRowBinding.bind(rowHelp);

      id = R.id.rowNotifications;
      View rowNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rowNotifications == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowNotifications =
          ItemSettingsRowBinding.bind(rowNotifications);

      id = R.id.rowPrivacy;
      View rowPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (rowPrivacy == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowPrivacy = ItemSettingsRowBinding.bind(rowPrivacy);

      id = R.id.rowProfile;
      View rowProfile = ViewBindings.findChildViewById(rootView, id);
      if (rowProfile == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowProfile = ItemSettingsRowBinding.bind(rowProfile);

      // Example: with every view present except rowStorage, five nested bindings are built, then
      // the block breaks here and the message names rowStorage.
      id = R.id.rowStorage;
      View rowStorage = ViewBindings.findChildViewById(rootView, id);
      if (rowStorage == null) {
        break missingId;
      }
      ItemSettingsRowBinding binding_rowStorage = ItemSettingsRowBinding.bind(rowStorage);

      // The constructor receives the nested bindings, not the row views, which is why the row
      // fields are typed as ItemSettingsRowBinding.
      return new ActivitySettingsBinding((ScrollView) rootView, back, logout, profileAvatar,
          profileBio, profileCard, profileInitials, profileName, binding_rowChatSettings,
          binding_rowHelp, binding_rowNotifications, binding_rowPrivacy, binding_rowProfile,
          binding_rowStorage);
    }
    // Plain views and rows share this exception path, because id was set before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
