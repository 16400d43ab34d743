package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_chat_settings.
 */
public final class ActivityChatSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final RadioGroup themeGroup;

  private ActivityChatSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton back,
      @NonNull RadioGroup themeGroup) {
    this.rootView = rootView;
    this.back = back;
    this.themeGroup = themeGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_chat_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.themeGroup;
      RadioGroup themeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeGroup == null) {
        break missingId;
      }

      return new ActivityChatSettingsBinding((LinearLayout) rootView, back, themeGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
