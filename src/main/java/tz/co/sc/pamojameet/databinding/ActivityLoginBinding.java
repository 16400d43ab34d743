/*
 * Gives typed access to the activity_login view tree: a LinearLayout root plus seven identified
 * children. These are two text inputs, three buttons, an error text view and a progress bar. An
 * instance is built either by inflating the layout or by binding an existing tree. In both cases
 * bind checks every child before construction, so the public fields are never null and do not
 * change for the object's life.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_login.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button createAccount;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView error;

  @NonNull
  public final Button forgot;

  @NonNull
  public final EditText password;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button signIn;

  /**
   * Reachable only through bind, which ensures that all seven arguments are non-null.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button createAccount,
      @NonNull EditText email, @NonNull TextView error, @NonNull Button forgot,
      @NonNull EditText password, @NonNull ProgressBar progress, @NonNull Button signIn) {
    this.rootView = rootView;
    this.createAccount = createAccount;
    this.email = email;
    this.error = error;
    this.forgot = forgot;
    this.password = password;
    this.progress = progress;
    this.signIn = signIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The result is always the layout root, because attachment is never left to the inflater.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // A true flag with a null parent fails on addView, so a parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes id first, so when a lookup returns null and the block is left, the
    // exception below names exactly that view. If createAccount is present but email is absent,
    // the message names email and the later ids are never searched.
    missingId: {
      id = R.id.createAccount;
      Button createAccount = ViewBindings.findChildViewById(rootView, id);
      if (createAccount == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.forgot;
      Button forgot = ViewBindings.findChildViewById(rootView, id);
      if (forgot == null) {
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

      id = R.id.signIn;
      Button signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, createAccount, email, error, forgot,
          password, progress, signIn);
    }
    // Reached only by a break from the block above; the message carries the full resource name of
    // the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
