/*
 * Binds the activity_notifications_settings layout and exposes its ImageButton and two Switch
 * children under a LinearLayout root. Construction goes only through bind, which is reached
 * directly or after inflate. It succeeds only when all three children are found by id.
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
 * Binds activity_notifications_settings.
 */
public final class ActivityNotificationsSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final Switch backupReminder;

  @NonNull
  public final Switch notifications;

  /**
   * Private; bind supplies the three views after confirming that each is non-null.
   */
  private ActivityNotificationsSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton back, @NonNull Switch backupReminder, @NonNull Switch notifications) {
    this.rootView = rootView;
    this.back = back;
    this.backupReminder = backupReminder;
    this.notifications = notifications;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout's own root view; attaching, if requested,
    // follows below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_notifications_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run back, backupReminder, notifications. id is written before each one, so a break
    // leaves it naming the view that returned null, and the lookups after it are skipped.
    missingId: {
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backupReminder;
      Switch backupReminder = ViewBindings.findChildViewById(rootView, id);
      if (backupReminder == null) {
        break missingId;
      }

      id = R.id.notifications;
      Switch notifications = ViewBindings.findChildViewById(rootView, id);
      if (notifications == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityNotificationsSettingsBinding((LinearLayout) rootView, back, backupReminder,
          notifications);
    }
    // getResourceName gives the full resource name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
