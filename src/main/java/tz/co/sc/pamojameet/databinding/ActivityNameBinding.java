/*
 * Binds the three identified children of activity_name, which are an error text view, a text input
 * and a button, beneath a LinearLayout root. inflate creates the tree and defers to bind. bind
 * returns a complete instance, or throws and names the first child it could not find.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_name.
 */
public final class ActivityNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText name;

  @NonNull
  public final Button save;

  private ActivityNameBinding(@NonNull LinearLayout rootView, @NonNull TextView error,
      @NonNull EditText name, @NonNull Button save) {
    this.rootView = rootView;
    this.error = error;
    this.name = name;
    this.save = save;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater, so the returned view is the layout root that bind
    // expects; attaching then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNameBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run error, name, save; the first null leaves the block with id still naming that
    // child, and the later lookups are skipped.
    missingId: {
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // This cast succeeds only if the root is a LinearLayout.
      return new ActivityNameBinding((LinearLayout) rootView, error, name, save);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
