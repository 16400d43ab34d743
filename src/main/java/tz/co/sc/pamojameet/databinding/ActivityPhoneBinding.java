/*
 * Gives typed access to the activity_phone view tree: a LinearLayout root and ten identified
 * children. These are three text inputs, two LinearLayout containers, three buttons and two text
 * views. inflate creates the tree and always hands it to bind. bind looks up every child by id and
 * constructs an instance only when all ten are present, so the public fields are never null.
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
 * Binds activity_phone.
 */
public final class ActivityPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button change;

  @NonNull
  public final EditText code;

  /**
   * Nested containers such as this one are found the same way as the leaf views, because the
   * lookup searches below the root.
   */
  @NonNull
  public final LinearLayout codeStep;

  @NonNull
  public final EditText dial;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText number;

  @NonNull
  public final LinearLayout numberStep;

  @NonNull
  public final Button sendCode;

  @NonNull
  public final TextView sentTo;

  @NonNull
  public final Button verify;

  /**
   * Stores the arguments unchanged; bind is the only caller.
   */
  private ActivityPhoneBinding(@NonNull LinearLayout rootView, @NonNull Button change,
      @NonNull EditText code, @NonNull LinearLayout codeStep, @NonNull EditText dial,
      @NonNull TextView error, @NonNull EditText number, @NonNull LinearLayout numberStep,
      @NonNull Button sendCode, @NonNull TextView sentTo, @NonNull Button verify) {
    this.rootView = rootView;
    this.change = change;
    this.code = code;
    this.codeStep = codeStep;
    this.dial = dial;
    this.error = error;
    this.number = number;
    this.numberStep = numberStep;
    this.sendCode = sendCode;
    this.sentTo = sentTo;
    this.verify = verify;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so root is the layout's root view; when a parent is
    // given it still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_phone, parent, false);
    // addView is called on parent directly, so attaching requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneBinding bind(@NonNull View rootView) {
    int id;
    // Each of the ten lookups sets id first and breaks out of this block on null, which skips the
    // constructor. If change, code and codeStep are found but dial is absent, the exception names
    // dial and the remaining six ids are not searched.
    missingId: {
      id = R.id.change;
      Button change = ViewBindings.findChildViewById(rootView, id);
      if (change == null) {
        break missingId;
      }

      id = R.id.code;
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.codeStep;
      LinearLayout codeStep = ViewBindings.findChildViewById(rootView, id);
      if (codeStep == null) {
        break missingId;
      }

      id = R.id.dial;
      EditText dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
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

      id = R.id.numberStep;
      LinearLayout numberStep = ViewBindings.findChildViewById(rootView, id);
      if (numberStep == null) {
        break missingId;
      }

      id = R.id.sendCode;
      Button sendCode = ViewBindings.findChildViewById(rootView, id);
      if (sendCode == null) {
        break missingId;
      }

      id = R.id.sentTo;
      TextView sentTo = ViewBindings.findChildViewById(rootView, id);
      if (sentTo == null) {
        break missingId;
      }

      id = R.id.verify;
      Button verify = ViewBindings.findChildViewById(rootView, id);
      if (verify == null) {
        break missingId;
      }

      // All ten views were found; the cast requires the root to be a LinearLayout, or it throws
      // ClassCastException.
      return new ActivityPhoneBinding((LinearLayout) rootView, change, code, codeStep, dial, error,
          number, numberStep, sendCode, sentTo, verify);
    }
    // Converts the id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
