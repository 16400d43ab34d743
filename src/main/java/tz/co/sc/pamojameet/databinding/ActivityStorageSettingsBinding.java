/*
 * Binds the views of the activity_storage_settings layout, whose root is a LinearLayout holding a
 * back image button, two buttons and a stats text. Both inflate overloads end in bind. bind finds
 * each view by id and stops at the first one it cannot find, so a binding exists only when all
 * four views are present.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

public final class ActivityStorageSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final Button clearLocal;

  @NonNull
  public final Button exportBackup;

  @NonNull
  public final TextView stats;

  private ActivityStorageSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton back,
      @NonNull Button clearLocal, @NonNull Button exportBackup, @NonNull TextView stats) {
    this.rootView = rootView;
    this.back = back;
    this.clearLocal = clearLocal;
    this.exportBackup = exportBackup;
    this.stats = stats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build the root's layout params from
    // the parent. Attaching is done by hand below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_storage_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Ids are checked in the order back, clearLocal, exportBackup, stats. If several views are
    // absent, the error names the earliest one.
    missingId: {
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.clearLocal;
      Button clearLocal = ViewBindings.findChildViewById(rootView, id);
      if (clearLocal == null) {
        break missingId;
      }

      id = R.id.exportBackup;
      Button exportBackup = ViewBindings.findChildViewById(rootView, id);
      if (exportBackup == null) {
        break missingId;
      }

      id = R.id.stats;
      TextView stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityStorageSettingsBinding((LinearLayout) rootView, back, clearLocal,
          exportBackup, stats);
    }
    // Turns the numeric id into a readable resource name of the form package:id/clearLocal, when
    // clearLocal is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
