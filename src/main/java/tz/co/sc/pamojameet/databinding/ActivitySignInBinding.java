/*
 * Gives typed access to the sign-in screen: buttons for email, Google, phone and registration,
 * plus an error text, all under a LinearLayout root. Inflation through inflate ends in bind, which
 * looks up the five children in a fixed order. It throws a NullPointerException naming the first
 * missing id. The object only carries the references, and getRoot returns the root for display.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_sign_in.
 */
public final class ActivitySignInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button email;

  @NonNull
  public final TextView error;

  @NonNull
  public final Button google;

  @NonNull
  public final Button phone;

  @NonNull
  public final Button register;

  private ActivitySignInBinding(@NonNull LinearLayout rootView, @NonNull Button email,
      @NonNull TextView error, @NonNull Button google, @NonNull Button phone,
      @NonNull Button register) {
    this.rootView = rootView;
    this.email = email;
    this.error = error;
    this.google = google;
    this.phone = phone;
    this.register = register;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. addView does so only when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignInBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run email, error, google, phone, register. For example, if error and register are
      // both absent, only error is named.
      id = R.id.email;
      Button email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.google;
      Button google = ViewBindings.findChildViewById(rootView, id);
      if (google == null) {
        break missingId;
      }

      id = R.id.phone;
      Button phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.register;
      Button register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      // Reached only when all five views exist. The root must be a LinearLayout for the cast.
      return new ActivitySignInBinding((LinearLayout) rootView, email, error, google, phone,
          register);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
