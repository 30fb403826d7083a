/*
 * Links the game to the JFSDK singleton. onCreate initialises the SDK with mSDKEventListener, each
 * overridden lifecycle, permission, intent, focus and activity-result callback is forwarded to it
 * after the superclass call, and SDK results come back through that listener. A successful login
 * shows the floating view and passes the login data to the authValidate hook; a successful init
 * sets initOk and calls the checkInitFinished hook. Game JSON is turned into SDK role reports by
 * reportJFGame and into orders by SDKSendPayInfo. Network changes only update flags, and
 * destroying the activity ends the process.
 */
package com.lt.xd.game.platform;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.juefeng.sdk.juefengsdk.JFSDK;
import com.juefeng.sdk.juefengsdk.interf.JfActivityCallBack;
import com.juefeng.sdk.juefengsdk.interf.SDKEventListener;
import com.juefeng.sdk.juefengsdk.services.bean.CreatOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.JfOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.JfRoleInfo;
import com.juefeng.sdk.juefengsdk.services.bean.LoginErrorMsg;
import com.juefeng.sdk.juefengsdk.services.bean.LogincallBack;
import com.juefeng.sdk.juefengsdk.services.bean.PayFaildInfo;
import com.juefeng.sdk.juefengsdk.services.bean.PaySuccessInfo;
import com.lt.xd.game.bean.GameGoods;
import com.lt.xd.game.customdialog.ExitDialog;
import com.lt.xd.game.utils.NetworkUtil;
import com.smarx.notchlib.INotchScreen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKActivity extends Activity implements NetStateChangeObserver {
    private final String TAG = "SDKActivity";
    private final int STORAGE_CODE = 1000;
    /**
     * Set to 1 once the SDK reports a successful init and 0 until then.
     */
    public int initOk = 0;
    public int splashOk = 0;
    protected int adultState = -1;
    protected INotchScreen.NotchScreenInfo notchScreenInfo;

    /**
     * isReconnect becomes true when a connection returns after onDisconnect, isDisconnect marks a
     * loss not yet followed by a reconnect, and wifiMode records whether the latest connection was
     * Wi-Fi; onDestroy resets all three.
     */
    protected boolean isReconnect = false;
    private boolean isDisconnect = false;
    protected boolean wifiMode = false;

    public HashMap<String, GameGoods> goodsMap = new HashMap<String, GameGoods>();
    protected String channel = "";
	protected String uid = "";
    /**
     * JF SDK 操作类
     */
    private JFSDK mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JFSDK.getInstance().onCreate(this);// SDK在Activity的onCreate()中调用
        mInstance = JFSDK.getInstance();
        // mSDKEventListener can be passed here because instance field initializers run when the
        // activity is constructed, before onCreate. Both methods of the activity callback set
        // below are left empty.
        mInstance.init(this, mSDKEventListener);
        /**
         * 设置Activity回调监听
         */
        mInstance.setActivityCallBack(this, new JfActivityCallBack() {
            @Override
            public void openRechargePage() {
            }

            @Override
            public void onChangeActState(String arg0, boolean arg1) {
            }
        });
    }

    /**
     * 回调监听
     */
    SDKEventListener mSDKEventListener = new SDKEventListener() {
        // On login success the floating view is shown first, then authValidate gets the login
        // data; it is an empty protected hook here that subclasses can override.
        @Override
        public void onLoginSuccess(LogincallBack logincallBack) {
            Log.d(TAG, "JFSDK.login onSuccess!!!!" + logincallBack.toString());
            // 登录成功后调用,将SDK的悬浮窗口显示出来
            JFSDK.getInstance().showFloatView(SDKActivity.this);
            authValidate(logincallBack);
        }

        @Override
        public void onLoginFailed(LoginErrorMsg msg) {
            Log.d(TAG, "JFSDK.onLoginFailed," + msg.getErrorMsg());
        }

        @Override
        public void onInitSuccess(String str, boolean bol) {
            showToast("SDK初始化成功");
            // initOk is set before checkInitFinished runs so the hook already sees the finished
            // state.
            initOk = 1;
            checkInitFinished(SDKActivity.this);
        }

        @Override
        public void onInitFaild(String str) {
            // A failed init only shows a toast: initOk stays 0 and checkInitFinished is not
            // called.
            showToast("JFSDK初始化失败");
        }

        @Override
        public void onPaySuccessCallback(PaySuccessInfo payInfo) {
            showToast("支付成功");
        }

        @Override
        public void onPayFaildCallback(PayFaildInfo payInfo) {
            showToast(payInfo.getMsg());
        }

        @Override
        public void onExit(String msg) {
            // finish() leads to onDestroy, which calls forceExit, so confirming exit in the SDK
            // ends the process.
            SDKActivity.this.finish();
        }

        @Override
        public void onCancleExit(String reason) {
            showToast("取消退出");
        }

        @Override
        public void onLogoutLogin() {
            // A logout from the SDK side reports the remembered role with type "4" via
            // onSDKLogout. The switch-account, game-switch and order-created callbacks below do
            // nothing.
            showToast("登录注销成功");
            onSDKLogout();
        }

        @Override
        public void onSwitchAccountSuccess(LogincallBack logincallBack) {
        }

        @Override
        public void onGameSwitchAccount() {
        }

        @Override
        public void onCreatedOrder(CreatOrderInfo orderInfo) {
        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JFSDK.getInstance().onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JFSDK.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JFSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JFSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JFSDK.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JFSDK.getInstance().onRestart(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JFSDK.getInstance().onBackPressed(this);
    }

    /**
     * The observer and receiver are unregistered and the flags reset before forceExit, because
     * System.exit(0) ends the process and nothing after it runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JFSDK.getInstance().onDestroy(this);

        NetworkChangeReceiver.unRegisterObserver(this);
        NetworkChangeReceiver.unRegisterReceiver(getApplicationContext());
        isDisconnect = false;
        isReconnect = false;
        wifiMode = false;

		forceExit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key (repeat count 0) is consumed and handed to
        // the SDK's exitLogin. Held-key repeats and all other keys take the default dispatch path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            JFSDK.getInstance().exitLogin(SDKActivity.this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * Terminates the whole process with status 0 rather than only finishing the activity;
	 * onDestroy calls it.
	 */
	public void forceExit(){
		System.exit(0);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JFSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JFSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JFSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    protected void hideSystemUi() {
        // API 12 to 18 (above HONEYCOMB, below KITKAT) get hidden navigation and fullscreen flags.
        // KITKAT and later add the layout flags and IMMERSIVE_STICKY, which hides the bars again
        // after a swipe reveals them. API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is missing, so the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("dev", "**getStatusBarHeight**" + statusBarHeight);
        return statusBarHeight;
    }


    protected void onInitComplete(Context context) {

    }

    /**
     * Empty protected hook that the init-success callback calls after setting initOk.
     */
    protected void checkInitFinished(Context context) {

    }

    protected void authValidate(LogincallBack logincallBack) {

    }

    protected void SDKInit() {
        // Only acts when no network is found; with a connection the method returns at once. In the
        // dialog, the cancel listener calls SDKInit again, which re-checks the network and shows a
        // new dialog if still offline, while the ok listener finishes the activity.
        if (!isNetworkAvailable(this)) {

            new ExitDialog(this)
                    .setContent("无法连接网络，请检查网络设置？")
                    .setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SDKInit();
                        }
                    })
                    .setOkListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SDKActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Starts the SDK login UI and reports LOGIN_SDK; the outcome arrives later through
     * onLoginSuccess or onLoginFailed.
     */
    protected void SDKLogin() {
        JFSDK.getInstance().doLogin(this);
        gameEvent(GameEventType.LOGIN_SDK);
    }

    /**
     * Each key falls back to 0 or the empty string when absent, but a key that is present with a
     * non-numeric value makes getInt or getLong throw JSONException to the caller. Example:
     * {"svrId":12,"level":30,"power":5000} gives server id "12", server name "s12", level "30",
     * role id "0", and experience "5000", because power is sent both as power and as experience.
     */
    protected void reportJFGame(JSONObject obj, String type) throws JSONException {
        Integer partyId = obj.has("partyId") ? obj.getInt("partyId") : 0;
        String partyName = obj.has("partyName") ? obj.getString("partyName") : "";
        Integer createTime = obj.has("createTime") ? obj.getInt("createTime") : 0;
        Long roleId = obj.has("rid") ? obj.getLong("rid") : 0;
        String roleName = obj.has("name") ? obj.getString("name") : "";
        Integer level = obj.has("level") ? obj.getInt("level") : 0;
        Integer serverid = obj.has("svrId") ? obj.getInt("svrId") : 0;
        Integer power = obj.has("power") ? obj.getInt("power") : 0;
        Integer vipLevel = obj.has("vipLevel") ? obj.getInt("vipLevel") : 0;

        JfRoleInfo info = new JfRoleInfo();
        info.setGameRoleLevel(level.toString());
        info.setRoleId(roleId.toString());
        info.setGameRolePower(power);
        info.setServerId(serverid.toString());
        info.setServerName("s" + String.valueOf(serverid));
        info.setRoleName(roleName);
        info.setExperience(power.toString());

        info.setPartyId(partyId.toString());
        info.setPartyName(partyName);
        info.setRoleCreateTime(createTime);
        info.setVipLevel(vipLevel);
        // type tells the reports apart: "1" create role, "2" login, "3" level up and "4" logout,
        // as set by the four wrappers below.
        info.setType(type);

        JFSDK.getInstance().syncInfo(info);
    }

    protected void reportCreateRole(JSONObject obj) throws JSONException {
        reportJFGame(obj, "1");
    }

    /**
     * Holds the JSON from the most recent reportLoginData so that reportLogout can resend it with
     * type "4". It stays null until a login is reported, and in that case logout reports nothing.
     */
    protected JSONObject logoutRoleInfo = null;
    protected void reportLoginData(JSONObject obj) throws JSONException {
        logoutRoleInfo = obj;
        reportJFGame(obj, "2");
    }

    protected void reportRoleLevelUp(JSONObject obj) throws JSONException {
        reportJFGame(obj, "3");
    }
    protected void reportLogout() throws JSONException {
        if (logoutRoleInfo != null)
            reportJFGame(logoutRoleInfo, "4");
    }

    /**
     * goodsId, rid, username, level, userdata, serverid, txid, desc, subject and vipLevel are
     * required: a missing one throws JSONException before showPay is reached. Only price is
     * optional and defaults to 0.
     */
    public void SDKSendPayInfo(JSONObject obj) throws JSONException {
        String goodsId = obj.getString("goodsId");
        String roleId = obj.getString("rid");
        String playerName = obj.getString("username");
        String level = obj.getString("level");
        String openUdid = obj.getString("userdata");
        String serverId = obj.getString("serverid");
        String gameOrderId = obj.getString("txid");

        double price = obj.has("price") ? obj.getDouble("price") : 0;

        JfOrderInfo jFOrderInfo = new JfOrderInfo();
        jFOrderInfo.setCpOrderId(gameOrderId);
        jFOrderInfo.setGoodsDes(obj.getString("desc"));
        jFOrderInfo.setGoodsName(obj.getString("subject"));
        jFOrderInfo.setGoodsId(goodsId);
        jFOrderInfo.setLevel(level);
        // Price is sent as a double's string form, so 6 becomes "6.0" and a missing price becomes
        // "0.0".
        jFOrderInfo.setPrice(String.valueOf(price));
        // The game order id from txid fills both the CP order id and the remark.
        jFOrderInfo.setRemark(gameOrderId);
        jFOrderInfo.setRoleId(roleId);
        jFOrderInfo.setRoleName(playerName);
        jFOrderInfo.setServerId(serverId);
        jFOrderInfo.setServerName("s" + serverId);
        jFOrderInfo.setVip(obj.getString("vipLevel"));

        JFSDK.getInstance().showPay(SDKActivity.this, jFOrderInfo);
    }

    protected void SDKLogout() {
        Log.d(TAG, "SDKLogout");
        JFSDK.getInstance().logoutLogin(this);
    }

    protected void onSDKLogout() {
        // A JSONException from re-reading the stored role is swallowed so that the logout callback
        // still completes.
        try {
            reportLogout();
        } catch (JSONException e) {

        }
    }

    protected void switchLogo(boolean isShow) {

    }


    /**
     * Relogin simply repeats SDKLogin.
     */
    public void SDKRelogin() {
        SDKLogin();
    }

    public void SDKSwitchUser() {

    }

    public void gameEvent(final String eventId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    protected long getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            // The first line of /proc/meminfo is the MemTotal line, in kB; splitting on whitespace
            // puts the number in fields[1].
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }

            // Example: "MemTotal:  3878900 kB" gives 3878900 * 1024 = 3972003600 bytes. The 1024L
            // literal makes the product a long so it cannot overflow int. On IOException the
            // method returns 0.
            initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return initial_memory;
    }

    /**
     * Can be called from any thread, since the toast is posted to the UI thread.
     */
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(SDKActivity.this, text, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public boolean isNetworkAvailable(Context context) {
        // Any connectivity status other than NETWORK_NONE counts as available.
        return NetworkUtil.getConnectivityStatus(context) != NetworkUtil.NETWORK_NONE;
    }

    @Override
    public void onDisconnect() {
        // Only records the loss; the two connect handlers read this flag.
        isDisconnect = true;
    }

    @Override
    public void onMobileConnect() {

        // A reconnect is counted only when a disconnect came first. Disconnect then Wi-Fi gives
        // isReconnect true and wifiMode true, while Wi-Fi then mobile without a drop leaves
        // isReconnect unchanged and sets wifiMode false.
        if (isDisconnect) {
            isReconnect = true;
            isDisconnect = false;
        }
        wifiMode = false;
    }

    @Override
    public void onWifiConnect() {
        if (isDisconnect) {
            isReconnect = true;
            isDisconnect = false;
        }
        wifiMode = true;
    }


}
