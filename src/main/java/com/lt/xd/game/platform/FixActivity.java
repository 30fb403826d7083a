/*
 * Shows a full-screen dialog for checking and repairing game resources, while the hosting code
 * does the actual work. The check, repair and close buttons hand control to a CallbackListener
 * that must be set before the dialog is created, and the host feeds counts, status, progress and
 * messages back through the setters. Each UI setter posts its update to the activity's UI thread,
 * so it can be called from a worker thread. refresh derives which buttons are enabled from the
 * FixStatus. Views are found in onStart, so counts and status set before then sit in the fields
 * until onStart calls refresh.
 */
package com.lt.xd.game.platform;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lt.xd.game.utils.ResourcesUtil;

public class FixActivity extends DialogFragment {
    Button btnCheck;      // 检查
    Button btnFix;        // 修复
    private CallbackListener callbackListener;
    private ProgressBar progressBar; // 进度条
    private TextView tvNeedFix; //需要修复
    private TextView tvSuccess; //修复成功
    private TextView tvFail; //修复失败
    private TextView tvMsg;

    long mNeedFix = 0;      // 需要修复数量
    long mFixSuccess = 0;   // 修复成功数量
    long mFixFail = 0;      // 修复失败数量
    /**
     * Drives the buttons in refresh: Default allows only check, Checked allows only repair, and
     * every other state disables both.
     */
    FixStatus status = FixStatus.Default; // 当前处于的状态
    /**
     * Whole percent from 0 to 100, taken from the last progress call; refresh shows it again, and
     * any value above zero makes the bar visible.
     */
    int progress = 0;       // 当前进度

    private final String TAG = "FixActivity";

    public enum FixStatus {
        Default,
        Checking,   //检查中
        Checked,    // 检查完成
        Fixing,     // 修复中
        Fixed      //修复完成
    }
    public interface CallbackListener {
        void onCancel(DialogFragment dialog);
        void onCheck(DialogFragment dialog);     //检测资源
        void onFix(DialogFragment dialog);    //修复资源
    }
    private Activity mactivity;
    /**
     * Keeps the activity for runOnUiThread; onAttach replaces it with the attached activity, so
     * the no-argument constructor also gets one once the dialog is attached.
     */
    public FixActivity(Activity context) {
        mactivity = context;
    }

    /**
     * The framework restores the dialog through this one after the activity is recreated. The
     * restored dialog has lost its listener, so it closes; the repair button opens a new one.
     */
    public FixActivity() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mactivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener the buttons have nothing to call, so the dialog closes at once;
        // dismissAllowingStateLoss does not fail when the state has already been saved.
        if (callbackListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourcesUtil.getLayout("activity_fix");
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The style from ResourcesUtil becomes the window's enter and exit animation.
        int style = ResourcesUtil.getStyle("dialog_anim"); // 选择动画
        dialog.getWindow().getAttributes().windowAnimations = style;
        return dialog;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, which shows the dialog, so the window is already transparent
        // and as large as the display.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        params.width  = point.x;
        params.height = point.y;
        window.setAttributes(params);

        View view = getView();
        progressBar =  view.findViewById(ResourcesUtil.getId("progressBar"));
        // Stays hidden until some progress is reported.
        progressBar.setVisibility(View.INVISIBLE);
        tvNeedFix =  view.findViewById(ResourcesUtil.getId("tvNeedFix"));
        tvSuccess =  view.findViewById(ResourcesUtil.getId("tvSuccess"));
        tvFail =  view.findViewById(ResourcesUtil.getId("tvFail"));
        tvMsg =  view.findViewById(ResourcesUtil.getId("tvMsg"));

        final Button btnClose = view.findViewById(ResourcesUtil.getId("closeBtn"));
        // Press feedback only: the button shrinks to 70% on down and grows back on up or cancel;
        // returning false lets the click listener still fire.
        btnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnClose.animate().scaleX(1F).scaleY(1F).setDuration(200).start();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        btnClose.animate().scaleX(0.7F).scaleY(0.7F).setDuration(200).start();
                        break;
                }
                return false;
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the host hears of the cancel.
                dismiss();
                callbackListener.onCancel(FixActivity.this);
            }
        });
        btnCheck = view.findViewById(ResourcesUtil.getId("btnCheck"));
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.onCheck(FixActivity.this);
            }
        });
        btnFix = view.findViewById(ResourcesUtil.getId("btnFix"));
        btnFix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修复
                callbackListener.onFix(FixActivity.this);
            }
        });
        // Shows the counts and button state set before the views existed.
        refresh();
        super.onStart();
    }

    public void setNeedFix(long num) {
        mNeedFix = num;
        refresh();
    }

    public void setFixSuccess(long num) {
        mFixSuccess = num;
        refresh();
    }

    public void setFixFail(long num) {
        mFixFail = num;
        refresh();
    }

    public void setStatus(FixStatus value) {
        status = value;
        refresh();
    }

    public FixStatus getStatus() {
        return status;
    }

    /**
     * 界面数据刷新
     */
    public void refresh() {
        // Reads the fields when the task runs on the UI thread, so several quick setter calls all
        // end up showing the latest values; the null checks cover calls made before onStart.
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvNeedFix != null) {
                    tvNeedFix.setText(mNeedFix + "");
                }
                if (tvSuccess != null) {
                    tvSuccess.setText(mFixSuccess + "");
                }
                if (tvFail != null) {
                    tvFail.setText(mFixFail + "");
                }
                // btnCheck is assigned in the same onStart pass as btnFix and progressBar, so it
                // stands for all three.
                if (btnCheck != null) {
                    // 设置按钮是否可用
                    if(status == FixStatus.Default) {
                        btnCheck.setEnabled(true);
                        btnFix.setEnabled(false);
                    } else if(status == FixStatus.Checking || status == FixStatus.Fixing|| status == FixStatus.Fixed) {
                        btnCheck.setEnabled(false);
                        btnFix.setEnabled(false);
                    } else if (status == FixStatus.Checked) {
                        btnCheck.setEnabled(false);
                        btnFix.setEnabled(true);
                    }
                    if (progress > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress); // 设置当前进度
                }
            }
        });
    }

    /**
     * Whole percent by integer maths; a total of 0 or less gives 0. Example: 37 of 120 gives 3700
     * / 120 = 30. The value is kept in progress so refresh keeps showing it.
     */
    public void setCheckProgress(final int current, final int total) {
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progress = 0;
                if (total > 0) {
                    progress = current*100/total;
                }
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Overrides the buttons set from the status until the next refresh, which every count or
     * status setter triggers.
     */
    public void setBtnEnabled(final boolean btnCheckEnable, final boolean btnfixEnable) {
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCheck.setEnabled(btnCheckEnable);
                btnFix.setEnabled(btnfixEnable);
            }
        });
    }

    public void setMsg(final String msg) {
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvMsg.setText(msg);
            }
        });
    }

    /**
     * Same percentage rule as setCheckProgress, on the same bar and field.
     */
    public void setFixProgress(final int current, final int total) {
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                progress = 0;
                if (total > 0) {
                    progress = current*100/total;
                }
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Must be called before the dialog is created, otherwise onCreate dismisses it.
     */
    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }
}
