/*
 * Wraps the activity_onboarding view tree: a LinearLayout root with three text views and two
 * buttons found by id. inflate always hands the new tree to bind. bind constructs an instance only
 * once all five children are found, so each public field is non-null from construction onward.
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
 * Binds activity_onboarding.
 */
public final class ActivityOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final Button next;

  /**
   * Bound as a TextView, so the view with this id in the layout must be a TextView.
   */
  @NonNull
  public final TextView progress;

  @NonNull
  public final Button skip;

  @NonNull
  public final TextView title;

  private ActivityOnboardingBinding(@NonNull LinearLayout rootView, @NonNull TextView body,
      @NonNull Button next, @NonNull TextView progress, @NonNull Button skip,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.next = next;
    this.progress = progress;
    this.skip = skip;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the inflated root; parent only
    // provides layout parameters, and attaching is done below.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    int id;
    // The first of the five lookups to return null exits this block and leaves id on that child.
    // For example, if body and next are found but progress is absent, the exception names
    // progress, and skip and title are never searched.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.skip;
      Button skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ActivityOnboardingBinding((LinearLayout) rootView, body, next, progress, skip,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
