/*
 * Binds the five buttons of the bottom_sheet_attach layout under a LinearLayout root. inflate
 * builds the tree from that layout and passes the root to bind. bind looks up the buttons one by
 * one, failing with the first missing id, so every field of a returned binding refers to a found
 * view.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

public final class BottomSheetAttachBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button attachAudio;

  @NonNull
  public final Button attachCancel;

  @NonNull
  public final Button attachDocs;

  @NonNull
  public final Button attachPhotos;

  @NonNull
  public final Button attachVideos;

  /**
   * Only bind calls this, once all five buttons are known to exist.
   */
  private BottomSheetAttachBinding(@NonNull LinearLayout rootView, @NonNull Button attachAudio,
      @NonNull Button attachCancel, @NonNull Button attachDocs, @NonNull Button attachPhotos,
      @NonNull Button attachVideos) {
    this.rootView = rootView;
    this.attachAudio = attachAudio;
    this.attachCancel = attachCancel;
    this.attachDocs = attachDocs;
    this.attachPhotos = attachPhotos;
    this.attachVideos = attachVideos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAttachBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, the form to use when the caller will place the
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAttachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the inflater only reads layout params from parent. Attaching
    // happens separately, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_attach, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAttachBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run attachAudio, attachCancel, attachDocs, attachPhotos, attachVideos. If attachDocs
    // and attachVideos were both missing, attachDocs would be reported.
    missingId: {
      id = R.id.attachAudio;
      Button attachAudio = ViewBindings.findChildViewById(rootView, id);
      if (attachAudio == null) {
        break missingId;
      }

      id = R.id.attachCancel;
      Button attachCancel = ViewBindings.findChildViewById(rootView, id);
      if (attachCancel == null) {
        break missingId;
      }

      id = R.id.attachDocs;
      Button attachDocs = ViewBindings.findChildViewById(rootView, id);
      if (attachDocs == null) {
        break missingId;
      }

      id = R.id.attachPhotos;
      Button attachPhotos = ViewBindings.findChildViewById(rootView, id);
      if (attachPhotos == null) {
        break missingId;
      }

      id = R.id.attachVideos;
      Button attachVideos = ViewBindings.findChildViewById(rootView, id);
      if (attachVideos == null) {
        break missingId;
      }

      // The unchecked cast means a non-LinearLayout root throws ClassCastException here rather
      // than the missing-view error.
      return new BottomSheetAttachBinding((LinearLayout) rootView, attachAudio, attachCancel,
          attachDocs, attachPhotos, attachVideos);
    }
    // id still holds the lookup that failed. getResourceName turns it into a name such as
    // package:id/attachDocs for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
