/*
 * Binds the dialog_exit layout to typed fields for its two text views and its cancel and confirm
 * buttons. Callers either inflate fresh views or pass an existing root to bind. Both paths end in
 * bind, which resolves all four children before building the object, so a binding never exists
 * with a missing view.
 */
package com.pelvalix.game.zhj.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalix.game.zhj.R;

@SuppressWarnings("all")
public final class DialogExitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final Button dialogCancel;

  @NonNull
  public final Button dialogConfirm;

  @NonNull
  public final TextView title;

  private DialogExitBinding(@NonNull LinearLayout rootView, @NonNull TextView content,
      @NonNull Button dialogCancel, @NonNull Button dialogConfirm, @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.dialogCancel = dialogCancel;
    this.dialogConfirm = dialogConfirm;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id named in the error.
    int id;
    // Lookups run in field order and stop at the first missing view. For example, if content and
    // dialog_cancel are found but dialog_confirm is not, id is left at R.id.dialog_confirm, the
    // error names that resource, and title is never searched.
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.dialog_cancel;
      Button dialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialog_confirm;
      Button dialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirm == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogExitBinding((LinearLayout) rootView, content, dialogCancel, dialogConfirm,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
