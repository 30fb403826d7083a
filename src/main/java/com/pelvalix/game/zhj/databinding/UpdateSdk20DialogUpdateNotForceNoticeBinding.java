/*
 * Binds update_sdk_2_0_dialog_update_not_force_notice, giving typed access to its title and
 * description text views and two LinearLayouts, updateUpdateNoForceImmediatelyBtnLl and
 * updateUpdateNoForceNexttimeBtnLl. Creation always goes through bind, directly or after one of
 * the inflate overloads, and bind builds the object only once all four children are found. Field
 * names mix NoForce and NotForce to match the resource ids they mirror, so renaming an id in the
 * layout means the field and lookup here must change with it.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class UpdateSdk20DialogUpdateNotForceNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout updateUpdateNoForceImmediatelyBtnLl;

  @NonNull
  public final LinearLayout updateUpdateNoForceNexttimeBtnLl;

  @NonNull
  public final TextView updateUpdateNotForceDescTv;

  @NonNull
  public final TextView updateUpdateNotForceTitleTv;

  private UpdateSdk20DialogUpdateNotForceNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout updateUpdateNoForceImmediatelyBtnLl,
      @NonNull LinearLayout updateUpdateNoForceNexttimeBtnLl,
      @NonNull TextView updateUpdateNotForceDescTv, @NonNull TextView updateUpdateNotForceTitleTv) {
    this.rootView = rootView;
    this.updateUpdateNoForceImmediatelyBtnLl = updateUpdateNoForceImmediatelyBtnLl;
    this.updateUpdateNoForceNexttimeBtnLl = updateUpdateNoForceNexttimeBtnLl;
    this.updateUpdateNotForceDescTv = updateUpdateNotForceDescTv;
    this.updateUpdateNotForceTitleTv = updateUpdateNotForceTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateSdk20DialogUpdateNotForceNoticeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateNotForceNoticeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachment out of the inflater call, so the explicit addView below is the only place
    // the root joins parent. That call throws a NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.update_sdk_2_0_dialog_update_not_force_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateNotForceNoticeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // The order is immediately layout, next-time layout, description, then title. For instance, if
    // only the title is absent, the first three lookups succeed and the error names
    // R.id.update_update_not_force_title_tv.
    missingId: {
      id = R.id.update_update_no_force_immediately_btn_ll;
      LinearLayout updateUpdateNoForceImmediatelyBtnLl = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateNoForceImmediatelyBtnLl == null) {
        break missingId;
      }

      id = R.id.update_update_no_force_nexttime_btn_ll;
      LinearLayout updateUpdateNoForceNexttimeBtnLl = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateNoForceNexttimeBtnLl == null) {
        break missingId;
      }

      id = R.id.update_update_not_force_desc_tv;
      TextView updateUpdateNotForceDescTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateNotForceDescTv == null) {
        break missingId;
      }

      id = R.id.update_update_not_force_title_tv;
      TextView updateUpdateNotForceTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateNotForceTitleTv == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; a different root type throws a ClassCastException
      // after all four lookups have passed.
      return new UpdateSdk20DialogUpdateNotForceNoticeBinding((LinearLayout) rootView,
          updateUpdateNoForceImmediatelyBtnLl, updateUpdateNoForceNexttimeBtnLl,
          updateUpdateNotForceDescTv, updateUpdateNotForceTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
