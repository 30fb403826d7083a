/*
 * Shows a full-screen dialog offering an update, with the download size, the local storage size
 * and an optional Wi-Fi notice, and reports the user's choice through CallbackListener. The caller
 * sets the listener and the sizes before showing it. setShowInfo stores values in fields and also
 * updates the views if they are already bound, while onStart binds the views and applies the
 * stored values, so either order works. The update button ends in onOk, and the close and exit
 * buttons both end in onCancel, each after dismissing the dialog.
 */
package com.lt.xd.game.platform;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lt.xd.game.utils.ResourcesUtil;

public class UpdateInfoActivity extends DialogFragment {
    private final String TAG = "UpdateInfoActivity";

    /**
     * Kept in fields so that values passed to setShowInfo before the view exists are applied in
     * onStart.
     */
    long mDownloadSize = 0L;
    long mLocalStoreSize = 0L;
    boolean mShowWifi = false;

    private TextView tvWifi;
    private TextView tvDownloadSize;
    private TextView tvLocalStoreSize;

    private CallbackListener callbackListener;

    public interface CallbackListener {
        void onOk();
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the framework restored with the activity has lost its listener, so it closes.
        if (callbackListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // The style, layout and view ids are all looked up by name through ResourcesUtil.
        dialog.getWindow().getAttributes().windowAnimations = ResourcesUtil.getStyle("dialog_anim");     //添加动画
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourcesUtil.getLayout("activity_update_info"), container, false);
    }

    @Override
    public void onStart() {
        // A transparent window background and a window sized to the full display make the dialog
        // cover the screen, with only the layout's own drawing visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        params.width = size.x;
        params.height = size.y;
        window.setAttributes(params);

        View v = getView();
        tvDownloadSize = v.findViewById(ResourcesUtil.getId("tvDownloadSize"));
        tvLocalStoreSize = v.findViewById(ResourcesUtil.getId("tvLocalStoreSize"));
        tvDownloadSize.setText(showKbMb(mDownloadSize));
        tvLocalStoreSize.setText(showKbMb(mLocalStoreSize));
        tvWifi = v.findViewById(ResourcesUtil.getId("tvWifi"));
        if (mShowWifi) {
            tvWifi.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the notice's space in the layout.
            tvWifi.setVisibility(View.INVISIBLE);
        }

        final Button btnClose = v.findViewById(ResourcesUtil.getId("closeBtn"));
        // Pressing shrinks the close button to 0.7 scale over 200 ms, and release or cancel
        // restores it. Returning false leaves the event unconsumed, so the click listener below
        // still fires.
        btnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        btnClose.animate().scaleX(0.7f).scaleY(0.7f).setDuration(200).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        btnClose.animate().scaleX(1).scaleY(1).setDuration(200).start();
                        break;
                }
                return false;
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the listener acts with the dialog already
                // closing.
                dismiss();
                callbackListener.onCancel();
            }
        });

        Button btnUpdate = v.findViewById(ResourcesUtil.getId("btnUpdate"));
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callbackListener.onOk();
            }
        });

        Button btnExit = v.findViewById(ResourcesUtil.getId("btnExit"));
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callbackListener.onCancel();
            }
        });
        // DialogFragment.onStart shows the dialog, so it runs last, after the window and views are
        // set up.
        super.onStart();
    }

    public void setShowInfo(long downloadSize, long localStoreSize, boolean showWifi) {
        mDownloadSize = downloadSize;
        mLocalStoreSize = localStoreSize;
        mShowWifi = showWifi;
        if (tvDownloadSize != null) {
            tvDownloadSize.setText(showKbMb(downloadSize));
        }

        if (tvLocalStoreSize != null) {
            tvLocalStoreSize.setText(showKbMb(localStoreSize));
        }

        if (tvWifi != null) {
            if (showWifi) {
                tvWifi.setVisibility(View.VISIBLE);
            } else {
                tvWifi.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setCallbackListener(CallbackListener listener) {
        callbackListener = listener;
    }

    /**
     * Picks the unit by threshold: above 1072693248 bytes shows G, above 1048576 shows M,
     * otherwise K, each to one decimal. Example: 2000000 is above 1048576 but not 1072693248, so
     * 2000000 / 1024 / 1024 ≈ 1.907 gives "1.9 M". 500000 gives 500000 / 1024 ≈ 488.28, shown as
     * "488.3 K", and 0 gives "0.0 K".
     */
    private static String showKbMb (long size) {
        if (size > 1072693248L) {
            return String.format("%.1f", (double)size / 1024 / 1024 / 1024) + " G";
        } else if (size > 1048576) {
            return String.format("%.1f", (double)size / 1024 / 1024) + " M";
        } else {
            return String.format("%.1f", (double)size / 1024) + " K";
        }
    }
}
