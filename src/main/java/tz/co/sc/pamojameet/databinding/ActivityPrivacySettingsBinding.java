/*
 * Wraps the privacy settings screen's view tree so callers reach its back button and two switches
 * as typed fields instead of repeated lookups. A caller either inflates the layout through one of
 * the inflate overloads, which end in bind, or passes an already inflated root to bind. bind looks
 * up each required child by id and throws an exception naming the first one it cannot find. The
 * object only holds the references and never reassigns them.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_privacy_settings.
 */
public final class ActivityPrivacySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final Switch lastSeen;

  @NonNull
  public final Switch readReceipts;

  private ActivityPrivacySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton back,
      @NonNull Switch lastSeen, @NonNull Switch readReceipts) {
    this.rootView = rootView;
    this.back = back;
    this.lastSeen = lastSeen;
    this.readReceipts = readReceipts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it. Attaching
    // is left false here and done by addView below, only when asked.
    View root = inflater.inflate(R.layout.activity_privacy_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacySettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.lastSeen;
      Switch lastSeen = ViewBindings.findChildViewById(rootView, id);
      if (lastSeen == null) {
        break missingId;
      }

      id = R.id.readReceipts;
      Switch readReceipts = ViewBindings.findChildViewById(rootView, id);
      if (readReceipts == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityPrivacySettingsBinding((LinearLayout) rootView, back, lastSeen,
          readReceipts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
