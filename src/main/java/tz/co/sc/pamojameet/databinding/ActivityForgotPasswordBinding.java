/*
 * Wraps the inflated activity_forgot_password view tree and holds typed references to its eleven
 * identified child views plus the ScrollView root. Callers get an instance from one of the static
 * inflate methods or from bind on a tree they already have, and inflate always hands its new tree
 * to bind. bind looks up each child by id and stops at the first one that is absent; otherwise it
 * builds the object through the private constructor, so every public field is set once and is
 * never null.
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
 * Binds activity_forgot_password.
 */
public final class ActivityForgotPasswordBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to ScrollView; getRoot returns it unchanged.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText dial;

  @NonNull
  public final TextView done;

  @NonNull
  public final EditText email;

  @NonNull
  public final LinearLayout emailPanel;

  @NonNull
  public final Button emailTab;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText number;

  @NonNull
  public final LinearLayout phonePanel;

  @NonNull
  public final Button phoneTab;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button submit;

  /**
   * Private, so an instance exists only after bind has confirmed that each view is present; the
   * arguments are stored as given, with no copying or checks.
   */
  private ActivityForgotPasswordBinding(@NonNull ScrollView rootView, @NonNull EditText dial,
      @NonNull TextView done, @NonNull EditText email, @NonNull LinearLayout emailPanel,
      @NonNull Button emailTab, @NonNull TextView error, @NonNull EditText number,
      @NonNull LinearLayout phonePanel, @NonNull Button phoneTab, @NonNull ProgressBar progress,
      @NonNull Button submit) {
    this.rootView = rootView;
    this.dial = dial;
    this.done = done;
    this.email = email;
    this.emailPanel = emailPanel;
    this.emailTab = emailTab;
    this.error = error;
    this.number = number;
    this.phonePanel = phonePanel;
    this.phoneTab = phoneTab;
    this.progress = progress;
    this.submit = submit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false for attachment, so it returns the layout's own root
    // rather than parent; parent, when given, still supplies layout parameters, and attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_forgot_password, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPasswordBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that finds nothing leaves this labelled block, which skips the constructor call and
    // reaches the exception below. id is set before each lookup, so it still names the failing
    // view. The first absent view ends the search: if dial is found but done is not, id is
    // R.id.done when the block exits, and only done is reported.
    missingId: {
      id = R.id.dial;
      EditText dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
        break missingId;
      }

      id = R.id.done;
      TextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.emailPanel;
      LinearLayout emailPanel = ViewBindings.findChildViewById(rootView, id);
      if (emailPanel == null) {
        break missingId;
      }

      id = R.id.emailTab;
      Button emailTab = ViewBindings.findChildViewById(rootView, id);
      if (emailTab == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.number;
      EditText number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.phonePanel;
      LinearLayout phonePanel = ViewBindings.findChildViewById(rootView, id);
      if (phonePanel == null) {
        break missingId;
      }

      id = R.id.phoneTab;
      Button phoneTab = ViewBindings.findChildViewById(rootView, id);
      if (phoneTab == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; if the bound root is not a ScrollView,
      // this cast throws ClassCastException.
      return new ActivityForgotPasswordBinding((ScrollView) rootView, dial, done, email, emailPanel,
          emailTab, error, number, phonePanel, phoneTab, progress, submit);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
