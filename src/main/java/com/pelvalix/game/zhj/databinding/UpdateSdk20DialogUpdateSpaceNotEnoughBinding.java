/*
 * Binds update_sdk_2_0_dialog_update_space_not_enough, exposing two LinearLayouts,
 * updateUpdateNoForceCancelBtnLl and updateUpdateSpacenotenoughRetryBtnLl, beside the root.
 * Inflation and binding share one path ending in bind, which checks both children before the
 * private constructor stores them.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class UpdateSdk20DialogUpdateSpaceNotEnoughBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout updateUpdateNoForceCancelBtnLl;

  @NonNull
  public final LinearLayout updateUpdateSpacenotenoughRetryBtnLl;

  private UpdateSdk20DialogUpdateSpaceNotEnoughBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout updateUpdateNoForceCancelBtnLl,
      @NonNull LinearLayout updateUpdateSpacenotenoughRetryBtnLl) {
    this.rootView = rootView;
    this.updateUpdateNoForceCancelBtnLl = updateUpdateNoForceCancelBtnLl;
    this.updateUpdateSpacenotenoughRetryBtnLl = updateUpdateSpacenotenoughRetryBtnLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateSdk20DialogUpdateSpaceNotEnoughBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and has no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateSpaceNotEnoughBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent, since the later addView call dereferences it.
    View root = inflater.inflate(R.layout.update_sdk_2_0_dialog_update_space_not_enough, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateSpaceNotEnoughBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // The cancel layout is checked before the retry layout. For example, if the cancel layout is
    // found but the retry one is not, id holds R.id.update_update_spacenotenough_retry_btn_ll and
    // that name appears in the exception message.
    missingId: {
      id = R.id.update_update_no_force_cancel_btn_ll;
      LinearLayout updateUpdateNoForceCancelBtnLl = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateNoForceCancelBtnLl == null) {
        break missingId;
      }

      id = R.id.update_update_spacenotenough_retry_btn_ll;
      LinearLayout updateUpdateSpacenotenoughRetryBtnLl = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateSpacenotenoughRetryBtnLl == null) {
        break missingId;
      }

      return new UpdateSdk20DialogUpdateSpaceNotEnoughBinding((LinearLayout) rootView,
          updateUpdateNoForceCancelBtnLl, updateUpdateSpacenotenoughRetryBtnLl);
    }
    // Reached only by break, so id names the child that was not found; getResourceName yields its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
