/*
 * Binds the six named views of the activity_verify_email layout under a LinearLayout root: three
 * text views, a progress bar and two buttons. Both inflate overloads build the tree and pass its
 * root to bind. bind resolves each id in turn and throws at the first one absent, so a returned
 * binding always has all six fields set.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

public final class ActivityVerifyEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button resend;

  @NonNull
  public final TextView sent;

  @NonNull
  public final Button signIn;

  private ActivityVerifyEmailBinding(@NonNull LinearLayout rootView, @NonNull TextView error,
      @NonNull TextView hint, @NonNull ProgressBar progress, @NonNull Button resend,
      @NonNull TextView sent, @NonNull Button signIn) {
    this.rootView = rootView;
    this.error = error;
    this.hint = hint;
    this.progress = progress;
    this.resend = resend;
    this.sent = sent;
    this.signIn = signIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching. The root then carries no
    // container-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives correct layout params. A true
    // attachToParent then needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_verify_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyEmailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Order of checks is error, hint, progress, resend, sent, signIn. For example, a layout
    // lacking both hint and signIn reports hint.
    missingId: {
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.resend;
      Button resend = ViewBindings.findChildViewById(rootView, id);
      if (resend == null) {
        break missingId;
      }

      id = R.id.sent;
      TextView sent = ViewBindings.findChildViewById(rootView, id);
      if (sent == null) {
        break missingId;
      }

      id = R.id.signIn;
      Button signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; otherwise the cast throws
      // ClassCastException even though every child was found.
      return new ActivityVerifyEmailBinding((LinearLayout) rootView, error, hint, progress, resend,
          sent, signIn);
    }
    // Only reached via a break, so id holds the first unresolved lookup. It is converted to its
    // resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
