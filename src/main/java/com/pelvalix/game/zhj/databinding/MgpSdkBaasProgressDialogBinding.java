/*
 * Gives typed access to the progress bar and its text label in the mgp_sdk_baas_progress_dialog
 * layout. Inflation and binding share one path: the inflate overloads build the view tree and hand
 * it to bind, which insists both children exist before the private constructor runs.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class MgpSdkBaasProgressDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar mgpSdkBaasProgress;

  @NonNull
  public final TextView mgpSdkBaasProgressTv;

  private MgpSdkBaasProgressDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar mgpSdkBaasProgress, @NonNull TextView mgpSdkBaasProgressTv) {
    this.rootView = rootView;
    this.mgpSdkBaasProgress = mgpSdkBaasProgress;
    this.mgpSdkBaasProgressTv = mgpSdkBaasProgressTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MgpSdkBaasProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MgpSdkBaasProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the root is added to parent afterwards
    // instead, so a true flag with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.mgp_sdk_baas_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MgpSdkBaasProgressDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // The progress bar is checked before the text view, so when both are missing the error reports
    // R.id.mgp_sdk_baas_progress.
    missingId: {
      id = R.id.mgp_sdk_baas_progress;
      ProgressBar mgpSdkBaasProgress = ViewBindings.findChildViewById(rootView, id);
      if (mgpSdkBaasProgress == null) {
        break missingId;
      }

      id = R.id.mgp_sdk_baas_progress_tv;
      TextView mgpSdkBaasProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (mgpSdkBaasProgressTv == null) {
        break missingId;
      }

      return new MgpSdkBaasProgressDialogBinding((LinearLayout) rootView, mgpSdkBaasProgress,
          mgpSdkBaasProgressTv);
    }
    // Reached only through a break, with id still set to the failed lookup; getResourceName turns
    // that integer into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
