/*
 * Binds update_sdk_2_0_dialog_update_neterror, exposing only its LinearLayout
 * updateUpdateNeterrorRetryBtnLl alongside the root. The inflate overloads and bind share one path
 * that ends in a single lookup, so construction either yields both views or throws.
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
public final class UpdateSdk20DialogUpdateNeterrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout updateUpdateNeterrorRetryBtnLl;

  private UpdateSdk20DialogUpdateNeterrorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout updateUpdateNeterrorRetryBtnLl) {
    this.rootView = rootView;
    this.updateUpdateNeterrorRetryBtnLl = updateUpdateNeterrorRetryBtnLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateSdk20DialogUpdateNeterrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateNeterrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Attachment happens through addView and
    // requires a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.update_sdk_2_0_dialog_update_neterror, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateNeterrorBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // With only one required child, a failure here always reports
    // R.id.update_update_neterror_retry_btn_ll.
    missingId: {
      id = R.id.update_update_neterror_retry_btn_ll;
      LinearLayout updateUpdateNeterrorRetryBtnLl = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateNeterrorRetryBtnLl == null) {
        break missingId;
      }

      // Requires the root passed to bind to be a LinearLayout; otherwise the cast throws.
      return new UpdateSdk20DialogUpdateNeterrorBinding((LinearLayout) rootView,
          updateUpdateNeterrorRetryBtnLl);
    }
    // Converts the numeric id into its package:type/name form so the message identifies the
    // missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
