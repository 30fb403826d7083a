/*
 * Binds the permission_sdk_1_0_custom_dialog layout, exposing its title and message text views
 * plus a cancel and a settings button. Its root is a RelativeLayout rather than a LinearLayout,
 * which the constructor and getRoot types reflect. A binding comes only from bind, reached
 * directly or through either inflate overload, and bind refuses to build one unless all four
 * children resolve.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class PermissionSdk10CustomDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button permissionSdkCancel;

  @NonNull
  public final TextView permissionSdkMessage;

  @NonNull
  public final Button permissionSdkSettings;

  @NonNull
  public final TextView permissionSdkTitle;

  private PermissionSdk10CustomDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button permissionSdkCancel, @NonNull TextView permissionSdkMessage,
      @NonNull Button permissionSdkSettings, @NonNull TextView permissionSdkTitle) {
    this.rootView = rootView;
    this.permissionSdkCancel = permissionSdkCancel;
    this.permissionSdkMessage = permissionSdkMessage;
    this.permissionSdkSettings = permissionSdkSettings;
    this.permissionSdkTitle = permissionSdkTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionSdk10CustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the caller must add getRoot to
    // a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionSdk10CustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.permission_sdk_1_0_custom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionSdk10CustomDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // Children are checked in the order cancel, message, settings, title, and the first null
    // result breaks out with id naming it. For example, a layout lacking only
    // permission_sdk_settings produces an error naming that id after cancel and message were
    // already found.
    missingId: {
      id = R.id.permission_sdk_cancel;
      Button permissionSdkCancel = ViewBindings.findChildViewById(rootView, id);
      if (permissionSdkCancel == null) {
        break missingId;
      }

      id = R.id.permission_sdk_message;
      TextView permissionSdkMessage = ViewBindings.findChildViewById(rootView, id);
      if (permissionSdkMessage == null) {
        break missingId;
      }

      id = R.id.permission_sdk_settings;
      Button permissionSdkSettings = ViewBindings.findChildViewById(rootView, id);
      if (permissionSdkSettings == null) {
        break missingId;
      }

      id = R.id.permission_sdk_title;
      TextView permissionSdkTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionSdkTitle == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the given root is not a RelativeLayout, even
      // when every child was found.
      return new PermissionSdk10CustomDialogBinding((RelativeLayout) rootView, permissionSdkCancel,
          permissionSdkMessage, permissionSdkSettings, permissionSdkTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
