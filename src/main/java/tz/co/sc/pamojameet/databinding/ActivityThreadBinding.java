/*
 * Binds the fourteen named views of the activity_thread layout. Its LinearLayout root holds header
 * views, a RecyclerView of messages, an EditText composer, several text views and six image
 * buttons. Callers either inflate the layout, which always routes through bind, or hand an
 * existing root to bind directly. bind looks up each id in a fixed order and gives up at the first
 * miss, so the private constructor only ever receives found views. The fields are public and
 * final, so callers read them straight off the returned object for as long as they keep it.
 */
package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

public final class ActivityThreadBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is exposed only through getRoot, which callers pass to
   * setContentView or add to a container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton attach;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final ImageButton callVideo;

  @NonNull
  public final ImageButton callVoice;

  @NonNull
  public final EditText composer;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ImageView headerAvatar;

  @NonNull
  public final TextView headerInitials;

  @NonNull
  public final RecyclerView messages;

  @NonNull
  public final TextView recordStatus;

  @NonNull
  public final ImageButton send;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton voiceNote;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already been
   * checked for null by the time it arrives.
   */
  private ActivityThreadBinding(@NonNull LinearLayout rootView, @NonNull ImageButton attach,
      @NonNull ImageButton back, @NonNull ImageButton callVideo, @NonNull ImageButton callVoice,
      @NonNull EditText composer, @NonNull TextView empty, @NonNull ImageView headerAvatar,
      @NonNull TextView headerInitials, @NonNull RecyclerView messages,
      @NonNull TextView recordStatus, @NonNull ImageButton send, @NonNull TextView status,
      @NonNull TextView title, @NonNull ImageButton voiceNote) {
    this.rootView = rootView;
    this.attach = attach;
    this.back = back;
    this.callVideo = callVideo;
    this.callVoice = callVoice;
    this.composer = composer;
    this.empty = empty;
    this.headerAvatar = headerAvatar;
    this.headerInitials = headerInitials;
    this.messages = messages;
    this.recordStatus = recordStatus;
    this.send = send;
    this.status = status;
    this.title = title;
    this.voiceNote = voiceNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThreadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to compute layout params because attach is passed as false. The
    // explicit addView below does the attaching, which throws if attachToParent is true but parent
    // is null.
    View root = inflater.inflate(R.layout.activity_thread, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThreadBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run alphabetically by name, from attach to voiceNote. For example, if both composer
    // and send were missing, the exception would name composer, because it is checked fifth and
    // send eleventh.
    missingId: {
      id = R.id.attach;
      ImageButton attach = ViewBindings.findChildViewById(rootView, id);
      if (attach == null) {
        break missingId;
      }

      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.callVideo;
      ImageButton callVideo = ViewBindings.findChildViewById(rootView, id);
      if (callVideo == null) {
        break missingId;
      }

      id = R.id.callVoice;
      ImageButton callVoice = ViewBindings.findChildViewById(rootView, id);
      if (callVoice == null) {
        break missingId;
      }

      id = R.id.composer;
      EditText composer = ViewBindings.findChildViewById(rootView, id);
      if (composer == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.headerAvatar;
      ImageView headerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (headerAvatar == null) {
        break missingId;
      }

      id = R.id.headerInitials;
      TextView headerInitials = ViewBindings.findChildViewById(rootView, id);
      if (headerInitials == null) {
        break missingId;
      }

      id = R.id.messages;
      // The RecyclerView is located like any other view. No adapter or layout manager is set on it
      // here.
      RecyclerView messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.recordStatus;
      TextView recordStatus = ViewBindings.findChildViewById(rootView, id);
      if (recordStatus == null) {
        break missingId;
      }

      id = R.id.send;
      ImageButton send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.voiceNote;
      ImageButton voiceNote = ViewBindings.findChildViewById(rootView, id);
      if (voiceNote == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout fails with
      // ClassCastException after all lookups have succeeded.
      return new ActivityThreadBinding((LinearLayout) rootView, attach, back, callVideo, callVoice,
          composer, empty, headerAvatar, headerInitials, messages, recordStatus, send, status,
          title, voiceNote);
    }
    // getResourceName resolves id against the root's own resources. The message therefore carries
    // the full resource name rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
