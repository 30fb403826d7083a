/*
 * Holds typed references to the title and description text views, progress bar, percent text view
 * and operations button in update_sdk_2_0_dialog_update_download. Both inflate overloads create
 * the tree and pass it to bind, which resolves the five children in a fixed order and only then
 * calls the private constructor. Each public field is therefore non-null for the object's
 * lifetime. The fields are final, so a binding keeps pointing at the views it was built with, and
 * a re-inflated layout needs a new binding.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class UpdateSdk20DialogUpdateDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateUpdateDescTxtTv;

  @NonNull
  public final Button updateUpdateDownloadOperatiosBtn;

  @NonNull
  public final TextView updateUpdateDownloadPercentTxtTv;

  @NonNull
  public final ProgressBar updateUpdateDownloadProgressBar;

  @NonNull
  public final TextView updateUpdateTitleTxtTv;

  private UpdateSdk20DialogUpdateDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView updateUpdateDescTxtTv, @NonNull Button updateUpdateDownloadOperatiosBtn,
      @NonNull TextView updateUpdateDownloadPercentTxtTv,
      @NonNull ProgressBar updateUpdateDownloadProgressBar,
      @NonNull TextView updateUpdateTitleTxtTv) {
    this.rootView = rootView;
    this.updateUpdateDescTxtTv = updateUpdateDescTxtTv;
    this.updateUpdateDownloadOperatiosBtn = updateUpdateDownloadOperatiosBtn;
    this.updateUpdateDownloadPercentTxtTv = updateUpdateDownloadPercentTxtTv;
    this.updateUpdateDownloadProgressBar = updateUpdateDownloadProgressBar;
    this.updateUpdateTitleTxtTv = updateUpdateTitleTxtTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateSdk20DialogUpdateDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent while passing false keeps the parent's layout parameters for the
    // root but defers attachment to the explicit addView below.
    View root = inflater.inflate(R.layout.update_sdk_2_0_dialog_update_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateSdk20DialogUpdateDownloadBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // Five lookups run in declaration order. If, say, the description, button and percent view
    // exist but the progress bar does not, id is left at R.id.update_update_download_progress_bar,
    // the title lookup is skipped, and the thrown message names the progress bar resource.
    missingId: {
      id = R.id.update_update_desc_txt_tv;
      TextView updateUpdateDescTxtTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateDescTxtTv == null) {
        break missingId;
      }

      id = R.id.update_update_download_operatios_btn;
      Button updateUpdateDownloadOperatiosBtn = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateDownloadOperatiosBtn == null) {
        break missingId;
      }

      id = R.id.update_update_download_percent_txt_tv;
      TextView updateUpdateDownloadPercentTxtTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateDownloadPercentTxtTv == null) {
        break missingId;
      }

      id = R.id.update_update_download_progress_bar;
      ProgressBar updateUpdateDownloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateDownloadProgressBar == null) {
        break missingId;
      }

      id = R.id.update_update_title_txt_tv;
      TextView updateUpdateTitleTxtTv = ViewBindings.findChildViewById(rootView, id);
      if (updateUpdateTitleTxtTv == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new UpdateSdk20DialogUpdateDownloadBinding((LinearLayout) rootView,
          updateUpdateDescTxtTv, updateUpdateDownloadOperatiosBtn, updateUpdateDownloadPercentTxtTv,
          updateUpdateDownloadProgressBar, updateUpdateTitleTxtTv);
    }
    // Reached only via break, so id always holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
