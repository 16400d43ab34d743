package tz.co.sc.pamojameet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tz.co.sc.pamojameet.R;

/**
 * Binds activity_chats.
 */
public final class ActivityChatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView error;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Button newChat;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final Button settings;

  private ActivityChatsBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull TextView error, @NonNull RecyclerView list, @NonNull Button newChat,
      @NonNull SwipeRefreshLayout refresh, @NonNull Button settings) {
    this.rootView = rootView;
    this.empty = empty;
    this.error = error;
    this.list = list;
    this.newChat = newChat;
    this.refresh = refresh;
    this.settings = settings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_chats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.newChat;
      Button newChat = ViewBindings.findChildViewById(rootView, id);
      if (newChat == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.settings;
      Button settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      return new ActivityChatsBinding((LinearLayout) rootView, empty, error, list, newChat, refresh,
          settings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
