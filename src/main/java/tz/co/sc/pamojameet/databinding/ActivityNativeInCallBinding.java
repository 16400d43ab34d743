/*
 * Holds typed references to the activity_native_in_call view tree: three buttons, three text views
 * and a WebView below a LinearLayout root. inflate creates the tree and passes it straight to
 * bind. bind resolves all seven children by id before it calls the private constructor, so an
 * instance exists only when every one of them was found. The fields are final and point at the
 * live views in the tree, so changes made through them act on what is displayed.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_native_in_call.
 */
public final class ActivityNativeInCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEnd;

  @NonNull
  public final Button btnMute;

  @NonNull
  public final Button btnVideo;

  @NonNull
  public final TextView callStatus;

  @NonNull
  public final TextView callTimer;

  @NonNull
  public final WebView mediaWeb;

  @NonNull
  public final TextView peerName;

  /**
   * Stores the arguments as given; no view is copied or checked here.
   */
  private ActivityNativeInCallBinding(@NonNull LinearLayout rootView, @NonNull Button btnEnd,
      @NonNull Button btnMute, @NonNull Button btnVideo, @NonNull TextView callStatus,
      @NonNull TextView callTimer, @NonNull WebView mediaWeb, @NonNull TextView peerName) {
    this.rootView = rootView;
    this.btnEnd = btnEnd;
    this.btnMute = btnMute;
    this.btnVideo = btnVideo;
    this.callStatus = callStatus;
    this.callTimer = callTimer;
    this.mediaWeb = mediaWeb;
    this.peerName = peerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeInCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeInCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below, so the inflater returns the layout root itself
    // instead of parent.
    View root = inflater.inflate(R.layout.activity_native_in_call, parent, false);
    // addView is called on parent directly, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeInCallBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup jumps out of this labelled block to the throw and skips construction. The
    // order matters only for the report: if both callStatus and peerName are absent, the search
    // stops at callStatus, and only that name appears.
    missingId: {
      id = R.id.btnEnd;
      Button btnEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnEnd == null) {
        break missingId;
      }

      id = R.id.btnMute;
      Button btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnVideo;
      Button btnVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnVideo == null) {
        break missingId;
      }

      id = R.id.callStatus;
      TextView callStatus = ViewBindings.findChildViewById(rootView, id);
      if (callStatus == null) {
        break missingId;
      }

      id = R.id.callTimer;
      TextView callTimer = ViewBindings.findChildViewById(rootView, id);
      if (callTimer == null) {
        break missingId;
      }

      id = R.id.mediaWeb;
      WebView mediaWeb = ViewBindings.findChildViewById(rootView, id);
      if (mediaWeb == null) {
        break missingId;
      }

      id = R.id.peerName;
      TextView peerName = ViewBindings.findChildViewById(rootView, id);
      if (peerName == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of any other type throws ClassCastException instead
      // of returning.
      return new ActivityNativeInCallBinding((LinearLayout) rootView, btnEnd, btnMute, btnVideo,
          callStatus, callTimer, mediaWeb, peerName);
    }
    // The id left by the failed lookup becomes a full resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
