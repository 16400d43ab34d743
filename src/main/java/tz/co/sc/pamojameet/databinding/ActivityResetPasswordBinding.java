/*
 * Gives typed access to the reset-password screen's views: a code field and a panel, the password
 * and confirm fields, title, subtitle and error texts, a progress bar and the save button. Callers
 * inflate via inflate, which ends in bind, or call bind with an existing root. bind requires all
 * nine child views plus a ScrollView root. The first id it cannot resolve is turned into its
 * resource name and thrown as a NullPointerException.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_reset_password.
 */
public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText code;

  @NonNull
  public final LinearLayout codePanel;

  @NonNull
  public final EditText confirm;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText password;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button save;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ActivityResetPasswordBinding(@NonNull ScrollView rootView, @NonNull EditText code,
      @NonNull LinearLayout codePanel, @NonNull EditText confirm, @NonNull TextView error,
      @NonNull EditText password, @NonNull ProgressBar progress, @NonNull Button save,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.code = code;
    this.codePanel = codePanel;
    this.confirm = confirm;
    this.error = error;
    this.password = password;
    this.progress = progress;
    this.save = save;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. Attaching happens only through addView when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.code;
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      // codePanel is a LinearLayout but is checked like any other view. If the panel is missing,
      // the lookups stop before confirm is tried.
      id = R.id.codePanel;
      LinearLayout codePanel = ViewBindings.findChildViewById(rootView, id);
      if (codePanel == null) {
        break missingId;
      }

      id = R.id.confirm;
      EditText confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All nine lookups have passed at this point. The root must be a ScrollView for this cast to
      // succeed.
      return new ActivityResetPasswordBinding((ScrollView) rootView, code, codePanel, confirm,
          error, password, progress, save, subtitle, title);
    }
    // The same exception path serves every view, because id was updated just before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
