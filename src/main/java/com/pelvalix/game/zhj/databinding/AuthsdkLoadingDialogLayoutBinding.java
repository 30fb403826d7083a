/*
 * Wraps the views of the authsdk_loading_dialog_layout resource so callers reach the loading
 * ImageView through a field instead of repeated id lookups. Both inflate overloads funnel into
 * bind, which looks up the one required child and throws if it is absent, so any instance holds a
 * non-null root and image view.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class AuthsdkLoadingDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView authsdkIvLoading;

  private AuthsdkLoadingDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView authsdkIvLoading) {
    this.rootView = rootView;
    this.authsdkIvLoading = authsdkIvLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthsdkLoadingDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthsdkLoadingDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater apply the parent's layout parameters without
    // attaching the root. Attachment happens just below, and only when asked, which needs a
    // non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.authsdk_loading_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthsdkLoadingDialogLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    missingId: {
      id = R.id.authsdk_iv_loading;
      ImageView authsdkIvLoading = ViewBindings.findChildViewById(rootView, id);
      if (authsdkIvLoading == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new AuthsdkLoadingDialogLayoutBinding((LinearLayout) rootView, authsdkIvLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
