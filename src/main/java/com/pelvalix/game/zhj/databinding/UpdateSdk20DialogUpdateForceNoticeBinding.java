/*
 * Binds update_sdk_2_0_dialog_update_force_notice to fields for its title and description text
 * views and the LinearLayout updateUpdateForceImmediatelyBtnLl. Callers get an instance from bind,
 * either directly on an existing root or through an inflate overload that inflates first. bind
 * validates all three children before construction.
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
public final class UpdateSdk20DialogUpdateForceNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateUpdateForceDescTxtTv;

  /**
   * Declared as a LinearLayout, not a Button, so whatever view carries this id in the layout must
   * be a LinearLayout or a subclass, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final LinearLayout updateUpdateForceImmediatelyBtnLl;

  @NonNull
  public final TextView updateUpdateForceTitleTxtTv;

  private UpdateSdk20DialogUpdateForceNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView updateUpdateForceDescTxtTv,
      @NonNull LinearLayout updateUpdateForceImmediatelyBtnLl,
      @NonNull TextView updateUpdateForceTitleTxtTv) {
    this.rootView = rootView;
    this.updateUpdateForceDescTxtTv = updateUpdateForceDescTxtTv;
    this.updateUpdateForceImmediatelyBtnLl = updateUpdateForceImmediatelyBtnLl;
    this.updateUpdateForceTitleTxtTv = updateUpdateForceTitleTxtTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateSdk20DialogUpdateForceNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateForceNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent passes inflation but throws a NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.update_sdk_2_0_dialog_update_force_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateForceNoticeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // The description is looked up first, then the LinearLayout, then the title. For example, with
    // the description present and the LinearLayout absent, id stays at
    // R.id.update_update_force_immediately_btn_ll and the title is never searched.
    missingId: {
      id = R.id.update_update_force_desc_txt_tv;
      TextView updateUpdateForceDescTxtTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateForceDescTxtTv == null) {
        break missingId;
      }

      id = R.id.update_update_force_immediately_btn_ll;
      LinearLayout updateUpdateForceImmediatelyBtnLl = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateForceImmediatelyBtnLl == null) {
        break missingId;
      }

      id = R.id.update_update_force_title_txt_tv;
      TextView updateUpdateForceTitleTxtTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateForceTitleTxtTv == null) {
        break missingId;
      }

      return new UpdateSdk20DialogUpdateForceNoticeBinding((LinearLayout) rootView,
          updateUpdateForceDescTxtTv, updateUpdateForceImmediatelyBtnLl, updateUpdateForceTitleTxtTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
