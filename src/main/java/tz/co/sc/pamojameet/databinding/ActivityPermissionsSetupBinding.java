/*
 * Holds the ScrollView root of activity_permissions_setup and its three identified children, which
 * are two buttons and a text view. Instances come only from bind, either directly or after
 * inflate, and only once every child has been found by id.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_permissions_setup.
 */
public final class ActivityPermissionsSetupBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so bind casts the supplied view to that type and getRoot returns it
   * without a further cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button allow;

  @NonNull
  public final TextView permissionList;

  @NonNull
  public final Button skip;

  private ActivityPermissionsSetupBinding(@NonNull ScrollView rootView, @NonNull Button allow,
      @NonNull TextView permissionList, @NonNull Button skip) {
    this.rootView = rootView;
    this.allow = allow;
    this.permissionList = permissionList;
    this.skip = skip;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionsSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionsSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout root that bind needs; attaching
    // is done below when requested and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_permissions_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionsSetupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run allow, permissionList, skip. id is set before each one, so a null result leaves
    // it naming the missing child when the block exits.
    missingId: {
      id = R.id.allow;
      Button allow = ViewBindings.findChildViewById(rootView, id);
      if (allow == null) {
        break missingId;
      }

      id = R.id.permissionList;
      TextView permissionList = ViewBindings.findChildViewById(rootView, id);
      if (permissionList == null) {
        break missingId;
      }

      id = R.id.skip;
      Button skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView.
      return new ActivityPermissionsSetupBinding((ScrollView) rootView, allow, permissionList,
          skip);
    }
    // Builds the message from the missing id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
