package com.lt.xd.game.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelvalix.game.zhj.databinding.DialogExitBinding;

/**
 * Two-button dialog on the dialog_exit layout. Each button dismisses the dialog, then calls its
 * listener with BUTTON_NEGATIVE (cancel) or BUTTON_POSITIVE (ok).
 */
public class ExitDialog extends Dialog {
    private final DialogExitBinding binding;

    public ExitDialog(Context context) {
        super(context);
        binding = DialogExitBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setCancelable(false);
    }

    public ExitDialog setContent(String content) {
        binding.content.setText(content);
        return this;
    }

    public ExitDialog setCancelListener(DialogInterface.OnClickListener listener) {
        setButtonListener(binding.dialogCancel, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public ExitDialog setOkListener(DialogInterface.OnClickListener listener) {
        setButtonListener(binding.dialogConfirm, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    private void setButtonListener(View button, final DialogInterface.OnClickListener listener, final int which) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(ExitDialog.this, which);
            }
        });
    }
}
