/*
 * Runs the game client: a timed splash plays, then, once SDK init and the splash are both done, a
 * looping background video plays behind a login button. Login goes through the SDK, then an auth
 * request whose JSON response starts an Egret native engine pointed at a CDN index page, with a
 * KcpConnectManager attached to it. The page and native code talk through named external
 * interfaces: the page drives privacy consent, the version check, videos, SDK reports and logout,
 * and native code pushes network state, notch data and background download progress back to it.
 * Signin timings go out through logReport, and logout tears the engine down and returns to the
 * login screen.
 */
package com.lt.xd.game.platform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.juefeng.sdk.juefengsdk.services.bean.LogincallBack;
import com.zaltatec.sdk.IDownloadProportionCallback;
import com.zaltatec.sdk.LebianSdk;
import com.lt.xd.game.customdialog.ExitDialog;
import com.lt.xd.game.inter.IHttpHandler;
import com.lt.xd.game.net.KcpConnectManager;
import com.lt.xd.game.utils.CustomUtils;
import com.lt.xd.game.utils.EgretVibrator;
import com.lt.xd.game.utils.LogcatHelper;
import com.lt.xd.game.utils.OkHttpUtils;
import com.lt.xd.game.utils.ResourcesUtil;
import com.lt.xd.game.utils.VerUtils;
import com.lt.xd.game.utils.VersionControl;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

//预下载的方式
public class MainActivity extends SDKActivity implements View.OnTouchListener, View.OnClickListener, IVideoListener {
    private final String TAG = "MainActivity";

    /**
     * Root folder for preloaded game files, set in onCreate to the app files directory plus
     * egretGame/; the engine config and every preload path helper build on it.
     */
    public String preloadPath = "";

    /**
     * Relative path of the bundled resource folder inside the assets, set in onCreate; it names
     * the same folder that getAssetsResources lists.
     */
    public String gameAssetRootPath;

    /**
     * Sent to the page through onGetDeviceToken when the page calls gameLoginFinish.
     */
    public String deviceToken = "";

    /**
     * Auth response stored by authValidate. Being static, it lasts as long as the process, and
     * loginGame starts the engine only when it is non-null.
     */
    protected static Object loginData;

    /**
     * One manager per engine: startEngine closes any previous one before binding a new one to the
     * new engine, and both logout and onDestroy close it.
     */
    private KcpConnectManager kcpConnectManager;

    public static final String appState = "state";
    public static final String stateEngineStarted = "starting";
    public static final String stateEngineRunning = "running";
    public static final String stateEngineEnterGame = "enterGame";
    public static final String appError = "error";
    public static final String errorIndexLoadFailed = "load";
    public static final String errorJSLoadFailed = "start";
    public static final String errorJSCorrupted = "stopRunning";

    /**
     * Request code that onRequestPermissionsResult reacts to; any other code is ignored.
     */
    public static final int PERMISSIONS_REQUEST_STORAGE_INIT = 1001;

    /**
     * Base CDN address: a default is set in onCreate and startEngine replaces it with the auth
     * response's cdnUrl. Every preload path is derived from it through getFileDirByUrl, so a new
     * value moves the cache folder.
     */
    public static String GAME_CDN;

    /**
     * Full index page address built in startEngine and passed to the engine's initialize.
     */
    public static String GAME_URL;

    /**
     * Static cache of bundled asset file names, each mapped to itself; it is filled by the first
     * getAssetsResources call that finds it empty.
     */
    public static HashMap<String, String> assetResources = new HashMap<String, String>();

    /**
     * Null until startEngine runs and again after logout. Lifecycle and network callbacks check
     * for null, but the privacy, preload and version helpers need it to exist, which holds because
     * the page calls them.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Created once in onCreate; its frameLayout sits in gameLayout beneath the engine's root
     * layout, which is added later.
     */
    private EgretVideoView videoView;

//View
    private Button btnSkip = null;
    private Button btnLogin = null;
    private Button btnRepair = null;

    private ImageView ageHint = null;
    private RelativeLayout btnLoginContainer = null;
    private RelativeLayout logoContainer = null;
    private TextView tvVersion = null;

    private RelativeLayout splashContainer = null;
    private ImageView splash_logo = null;
    private ImageView splash_health = null;
    private FrameLayout gameLayout = null;
    private FrameLayout rootLayout = null;
    private FrameLayout loadLayout = null;
    private TextView tv_loading_tips = null;
//View

    private String cdnUrl = "";
    private String index_version = "";


    /**
     * Engine GL view found in startEngine; while it is null, setGlSurfaceTransparent does nothing.
     */
    private GLSurfaceView glSurfaceView = null;

    /**
     * Reused buffer that calcStageSize fills with the display's real size; the background video
     * takes its width and height from it.
     */
    private final Point size = new Point();

    private AgeTipActivity ageTipActivity = null;

    private UpdateInfoActivity updateInfoActivity = null;

    private FixActivity fixActivity = null;

    private LogcatHelper logcatHelper = null;

    /**
     * Background download counters shared by refreshDownloadProgress and updateBehindDownloadInfo.
     * Byte counts come from LebianSdk, speed is bytes per second between two refreshes, and
     * dlProgress is the last reported progress, compared against 20 to 100 as milestones.
     */
    private long speed = 0;
    private long totalSize = 0;
    private long currentDlSize = 0;
    private long lastDlSize = 0;
    private long dlProgress = 0;//作用于游戏内
    private long lastDlProgress = 0;
    private Date lastDt = null;

    /**
     * Non-null while the periodic progress refresh is running, so lbCheckRes never starts a second
     * one.
     */
    private Timer timer = null;

    /**
     * Start times of the three signin phases; each is paired with a later end report of the same
     * event id to compute that phase's duration.
     */
    private long startGameStartTs = 0; //启动游戏
    private long sdkLoginStartTs = 0; //SDK登录
    private long gameLoginStartTs = 0; //游戏登录授权
    /**
     * Random id made once per activity in onCreate. It is attached to every logReport and to the
     * game URL, so that all reports from one launch share it.
     */
    private String eventSessionId = "";
    /**
     * Set when the page requests server data; once it is true, script errors no longer clear the
     * native cache.
     */
    private Boolean loginGame = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The id is looked up by name through ResourcesUtil on every touch event.
        int btnSkipID = ResourcesUtil.getId("btnSkip");
        switch (event.getAction()) {
            // Only btnSkip shrinks while pressed, to 0.45 on press and back to 0.5 on release; the
            // login and repair buttons share this listener but are never scaled.
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == btnSkipID) {
                    btnSkip.setScaleX(0.45f);
                    btnSkip.setScaleY(0.45f);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v.getId() == btnSkipID) {
                    btnSkip.setScaleX(0.5f);
                    btnSkip.setScaleY(0.5f);
                }
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session id is created first so that the start-game report below already carries it.
        eventSessionId = getMyUUID();
        // ResourcesUtil must be initialised before any lookup by name, including the layout on the
        // next line.
        ResourcesUtil.init(this);
        setContentView(ResourcesUtil.getLayout("activity_main"));
        // For example: the app files directory, then egretGame/, always ending with a separator so
        // file names can be appended directly.
        preloadPath = getApplicationContext().getFilesDir() + File.separator + "egretGame" + File.separator;
        gameAssetRootPath = "game" + File.separator + "resource" + File.separator;

        tvVersion = findViewById(ResourcesUtil.getId("tvVersion"));
        tvVersion.setText("AppVer:" + VerUtils.getVersionName(this));

        gameLayout = findViewById(ResourcesUtil.getId("gameLayout"));

        btnSkip = findViewById(ResourcesUtil.getId("btnSkip"));
        btnSkip.setOnTouchListener(this);
        btnSkip.setOnClickListener(this);
        // The skip button stays hidden until showSkipBtn runs for a video that allows skipping.
        btnSkip.setVisibility(View.GONE);

        btnRepair = findViewById(ResourcesUtil.getId("btnRepair"));
        btnRepair.setOnTouchListener(this);
        btnRepair.setOnClickListener(this);


        ageHint = findViewById(ResourcesUtil.getId("ageHint"));
        ageHint.setOnClickListener(this);

        btnLogin = findViewById(ResourcesUtil.getId("btnLogin"));
        btnLogin.setOnTouchListener(this);
        btnLogin.setOnClickListener(this);
        btnLoginContainer = findViewById(ResourcesUtil.getId("btnLoginContainer"));
        logoContainer = findViewById(ResourcesUtil.getId("logoContainer"));

        // The login button stays hidden until onInitComplete makes its container visible.
        hideLoginView();

        loadLayout = findViewById(ResourcesUtil.getId("loadLayout"));

        splashContainer = findViewById(ResourcesUtil.getId("splashContainer"));
        splash_logo = findViewById(ResourcesUtil.getId("splash_logo"));
        splash_health = findViewById(ResourcesUtil.getId("splash_health"));
        tv_loading_tips = findViewById(ResourcesUtil.getId("loading_tips"));
        //启动视频
        videoView = initVideo();
        // The video layer goes into gameLayout first, so the engine layout that startEngine adds
        // later stacks above it.
        gameLayout.addView(videoView.frameLayout);
        // Default CDN, used only until startEngine replaces it with the address from the auth
        // response.
        GAME_CDN = "https://cdn.game.example/zhjweb/";

        startGameStartTs = System.currentTimeMillis();
        // Event 1001 with action 0 marks the start; checkInitFinished later sends the matching
        // action 1 with the elapsed milliseconds.
        logReport("signin", 1001, "启动游戏", 0, startGameStartTs, 0,0,null);

        VersionControl.init(this);
        // The splash starts before SDKInit; startup reaches onInitComplete only after the splash
        // has finished and the init flag is also set.
        showLoginView();
        SDKInit();
    }

    @Override
    protected void checkInitFinished(Context context) {
        // The end report is sent on every call, before the flag check, so each call reports a
        // duration measured from startGameStartTs.
        long endTs = System.currentTimeMillis();
        logReport("signin", 1001, "启动游戏", 1, startGameStartTs, endTs,(int)(endTs - startGameStartTs),null);

        // Both flags must be 1. splashOk is set when showLoginView's animation ends, so whichever
        // of the two finishing calls comes second is the one that proceeds.
        if (initOk == 1 && splashOk == 1) {
            onInitComplete(context);
        }
    }

    @Override
    protected void onInitComplete(Context context) {
        // These three events are sent back to back, in this order, when both init and splash are
        // done.
        gameEvent(GameEventType.START_GAME);
        gameEvent(GameEventType.SDK_INIT);
        gameEvent(GameEventType.SDK_INIT_SUCCESS);
        // Marks privacy as checked for LebianSdk before lbCheckRes later makes any of its download
        // calls.
        LebianSdk.setPrivacyChecked(getApplication());
        //适配刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        // Notch info arrives asynchronously and is stored for egretRunningState; until it arrives,
        // that method reports no notch.
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                MainActivity.this.notchScreenInfo = notchScreenInfo;
            }
        });

        //检测网络变化
        NetworkChangeReceiver.registerObserver(this);
        NetworkChangeReceiver.registerReceiver(getApplicationContext());

        // Logcat capture runs from here until onDestroy stops it.
        logcatHelper = LogcatHelper.newInstance(this);
        logcatHelper.start();

        if (btnLoginContainer != null) {
            btnLoginContainer.setVisibility(View.VISIBLE);
        }
        // The background video loops behind the login button until entering the game, or the
        // engine, stops it.
        playBgVideo();

        // Keeps the screen on for the rest of the activity's life.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // Immersive mode is applied here, again in onResume, and again after each dialog is shown.
        hideSystemUi();
    }

    private boolean request_permissions_storage(final int request_code) {
        return true;
    }

    //请求权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_STORAGE_INIT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // A single denial shows a toast and stops; init continues with onInitComplete
                    // only when every result is a grant.
                    for (int statusCode : grantResults) {
                        if (statusCode == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(this, "存储权限被拒绝了", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    onInitComplete(this);
                }
                break;
            }
            default:
                break;
        }
    }

    public void calcStageSize() {
        if (size == null)
            return;
        // getRealSize gives the full display size including the system bar areas, so the video
        // covers the whole screen in immersive mode.
        getWindowManager().getDefaultDisplay().getRealSize(size);
    }

    @Override
    public Point getStageSize() {
        return size;
    }

    private EgretVideoView initVideo() {
        // The view is created only on the first call; later calls return the existing instance.
        if (videoView == null) {
            FrameLayout frameLayout = new FrameLayout(this);
            videoView = new EgretVideoView(this, frameLayout, this);
            return videoView;
        }

        return videoView;
    }

    private void playBgVideo() {
        // The size is refreshed first so the video spans the full current display.
        calcStageSize();
        // Loops start.mp4 from its start with no skip button; the uid set here is what onPlayEnd
        // sends back to the page through playVideoEnd.
        JSONObject videoParam = new JSONObject();
        try {
            videoParam.put("x", 0);
            videoParam.put("y", 0);
            videoParam.put("w", size.x);
            videoParam.put("h", size.y);
            videoParam.put("url", "start.mp4");
            videoParam.put("autoPlay", true);
            videoParam.put("canSkip", false);
            videoParam.put("isLoop", true);
            videoParam.put("start", 0);
            videoParam.put("end", 0);
            videoParam.put("loopStart", 0);
            videoParam.put("loopEnd", 0);
            videoParam.put("uid", 99999);
            videoParam.put("autoRemove", true);
            videoParam.put("showSkipTime", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // playVideo also makes the GL surface transparent, so the engine, once it runs, draws over
        // this video.
        playVideo(videoParam);
    }

    private void stopBgVideo() {
        //销毁背景视频
        if (videoView != null) {
            videoView.destroyVideo();
            // With no video left to show beneath it, the GL surface returns to its normal z-order.
            setGlSurfaceTransparent(false);
        }
    }

    @Override
    protected void onSDKLogout() {
        super.onSDKLogout();
        Log.d(TAG, "onSDKLogout");

        // The engine's view is detached first, so nothing of the old game stays on screen.
        if (gameLayout != null && rootLayout != null) {
            gameLayout.removeView(rootLayout);
            rootLayout = null;
        }

        // The page receives rebootApp while the engine is still alive, which is why exitGame has
        // to come after this call.
        if (nativeAndroid != null)
            nativeAndroid.callExternalInterface("rebootApp", "");

        // Connections are closed before the engine exits.
        if (kcpConnectManager != null) {
            kcpConnectManager.closeAll();
            kcpConnectManager = null;
        }

        if (nativeAndroid != null) {
            //正确释放资源
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }

        // Resets to the pre-login screen: the video is stopped, skip is hidden, the loading
        // overlay is visible again, the login button returns, and the background video restarts.
        stopBgVideo();
        btnSkip.setVisibility(View.GONE);
        showLoadingView();
        if (btnLoginContainer != null) {
            btnLoginContainer.setVisibility(View.VISIBLE);
        }
        playBgVideo();
    }


    protected void setLoadingTips(final int step) {
        // The update is posted to the UI thread so network callbacks can call this. Step 0 hides
        // the tip, steps 1 to 3 show the matching loading_tip string, and any other value leaves
        // the view as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (step == 0) {
                    tv_loading_tips.setVisibility(View.GONE);
                } else if (step == 1) {
                    tv_loading_tips.setVisibility(View.VISIBLE);
                    tv_loading_tips.setText(ResourcesUtil.getString("loading_tip1"));
                } else if (step == 2) {
                    tv_loading_tips.setVisibility(View.VISIBLE);
                    tv_loading_tips.setText(ResourcesUtil.getString("loading_tip2"));
                }
                if (step == 3) {
                    tv_loading_tips.setVisibility(View.VISIBLE);
                    tv_loading_tips.setText(ResourcesUtil.getString("loading_tip3"));
                }
            }
        });
    }

    private void checkNetwork() {
        // When offline, a dialog appears whose cancel action runs this check again and whose ok
        // action closes the activity.
        if (!isNetworkAvailable(this)) {

            new ExitDialog(this).setContent("无法连接网络，请检查网络设置？")
                    .setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkNetwork();
                        }
                    })
                    .setOkListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            // The privacy prompt waits until a check finds the network.
            return;
        }

        // When online, the page is asked to show the privacy agreement; the answer comes back
        // through the agreePivacy or deniedPivacy interface.
        showPivacy();
    }

    String getLocalCacheRedirectJs(String index_version) {
        // Builds the engine cache location for one index version's redirect script: cachePath,
        // games/, the CDN folder name from getFileDirByUrl, index/, the version, and then the file
        // name as written. This reads nativeAndroid.config, so it can only run after startEngine.
        String fileDir = getFileDirByUrl(MainActivity.GAME_CDN);
        String filePath = nativeAndroid.config.cachePath + File.separator + "games" + File.separator + fileDir + "index"
                + File.separator + index_version + File.separator + "redirect_android.js#" + File.separator + "#null";
        // A missing file gives null, which makes checkVersion download the script instead.
        boolean hasIndex = new File(filePath).exists();
        if (!hasIndex) {
            return null;
        } else {
            return CustomUtils.readTxtByNIO(filePath);
        }
    }

    private void checkVersion() {
        Log.i(TAG, "开始热更新" + new Date());
        // The step 3 tip shows during the check; both paths below clear it and hide the loading
        // overlay before passing the script text to VersionControl.
        setLoadingTips(3);
        final String text = getLocalCacheRedirectJs(index_version);
        // The cached copy has to exist and be non-empty for the download to be skipped.
        if (text != null && !text.equals("") ) {
            gameEvent(GameEventType.CHECK_GAME_VERSION_RESULT);
            Log.i(TAG, "redirect_android.js文件从本地缓存读取成功" + new Date());
            Thread thread = null;
            try {
                // VersionControl.getPreloadAssets runs on a new thread, so hideLoadingView called
                // from there takes its fade-out path.
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingTips(0);
                        hideLoadingView();
                        VersionControl.getPreloadAssets(MainActivity.this, text);
                    }
                });
                thread.start();
            } catch (Exception e) {
            }

        } else {
            // Downloads from the current cdnUrl and index_version, both of which startEngine sets
            // from the auth response.
            String cdnFileUrl = this.cdnUrl + "index/" + index_version + "/redirect_android.js";
            Log.e(TAG, "开始下载redirect_android.js文件" + new Date() + ": " + cdnFileUrl);
            OkHttpUtils.httpDownload(cdnFileUrl, new IHttpHandler() {

                @Override
                public void onSuccess(Object obj) {
                    gameEvent(GameEventType.CHECK_GAME_VERSION_RESULT);
                    Log.e(TAG, "redirect_android.js文件下载成功" + new Date());
                    setLoadingTips(0);
                    hideLoadingView();

                    // The downloaded body is handed on as text through toString.
                    VersionControl.getPreloadAssets(MainActivity.this, obj.toString());
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "下载redirect_android.js文件失败" + new Date());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("提示")
                                    .setMessage("下载更新包配置失败，请检测网络是否正常！").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry runs the whole check again, including the cache
                                    // lookup.
                                    checkVersion();
                                }
                            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void authValidate(final LogincallBack data) {
        final String uid = data.getUserId();
        String token = data.getToken();
        String username = data.getUserName();
        boolean isAdult = data.isAdult();
        // The uid is kept on the activity, and channel is set to bt before the report below,
        // because logReport includes channel in every event.
        this.uid = uid;
        channel = "bt";
        String loginUrl = "https://login.game.example/api/jfgame/auth?uid=" + uid
                + "&token=" + token + "&bussiness_id=zhj_bt_prod"
                + "&channel=" + channel;

        final long endTs = System.currentTimeMillis();
        // Closes event 1002, which onClick opened; the same end time then becomes the start of
        // event 1003.
        logReport("signin", 1002, "SDK登录", 1, sdkLoginStartTs, endTs, (int) (endTs - sdkLoginStartTs), uid);

        // The view change is posted to the UI thread, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoginView();
            }
        });

        // 不记录带token的登录地址
        Log.println(Log.INFO, TAG, "auth uid=" + uid + "&channel=" + channel);
        gameEvent(GameEventType.SDK_AUTH);
        setLoadingTips(1);

        gameLoginStartTs = endTs;
        logReport("signin", 1003, "游戏登录授权", 0, gameLoginStartTs, 0, 0, uid);

        // The response object is stored as loginData and passed to startEngine, which reads it as
        // a JSONObject with cdnUrl, index_version and uid.
        OkHttpUtils.httpGet(loginUrl, new IHttpHandler() {
            @Override
            public void onSuccess(Object obj) {
                Log.d(TAG, "授权接口成功");

                long endTs = System.currentTimeMillis();
                logReport("signin", 1003, "游戏登录授权", 1, gameLoginStartTs, endTs, (int) (endTs - gameLoginStartTs), uid);

                loginData = obj;
                gameEvent(GameEventType.SDK_AUTH_RESULT);
                setLoadingTips(2);
                loginGame();
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "授权接口错误：" + message);
                // The result event is sent on both success and failure.
                gameEvent(GameEventType.SDK_AUTH_RESULT);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog shows the server's message. Retry goes back through
                        // SDKRelogin instead of sending this request again.
                        new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("提示")
                                .setMessage(message).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SDKRelogin();
                            }
                        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    }
                });
            }
        });
    }

    //显示协议
    private void showPivacy() {
        nativeAndroid.callExternalInterface("showPivacy", "");
    }

    public void agreePivacy() {
        startGame();
    }

    public void deniedPivacy() {
        //需要保存拒绝状态
        SharedPreferences preferences = getSharedPreferences("gamble_show_alert", Context.MODE_PRIVATE);
        // Records the refusal as gamble_agree = 0 in the gamble_show_alert preferences, written
        // with apply, and then logs out of the SDK.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("gamble_agree", "0");
        editor.apply();
        SDKLogout();
    }

    private void startGame() {
        // The Microend runtime skips the version check and tells the page straight away that
        // updating is finished.
        if (EgretRuntimeConfig.runtimeType == EgretRuntimeType.Microend) {
            preloadFinish();
        } else {
            String filePath = this.getApplicationContext().getFilesDir() + File.separator + "egretGame";
            File file = new File(filePath);
            // mkdir creates only the last folder level, which is enough here because the app files
            // directory always exists.
            if (!file.exists()) {
                file.mkdir();
            }
            gameEvent(GameEventType.CHECK_GAME_VERSION);
            checkVersion();
        }
    }

    public void preloadFinish() {
        nativeAndroid.callExternalInterface("updateFinish", "0");
    }

    /**
     * Each of these forwards one call to the page and needs nativeAndroid to exist.
     */
    public void updateGameRes(String tag) {
        nativeAndroid.callExternalInterface("downloadGameRes", tag);
    }

    public void showCheckProgress(String info) {
        nativeAndroid.callExternalInterface("showNativeCheckProgress", info);
    }

    public void showFixProgress(String info) {
        nativeAndroid.callExternalInterface("showNativeFixProgress", info);
    }

    public EgretNativeAndroid getNativeAndroid() {
        return nativeAndroid;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Engine pause and resume follow the activity lifecycle, but only while an engine exists.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null)
            nativeAndroid.resume();

        hideSystemUi();
    }

    @Override
    public void onPlayStart() {

    }

    //设置交互方法
    protected void setExternalInterfaces() {
        // Each name registered here is a function the page can call. initEgretEngine registers
        // them before initialize, so every handler is in place when the page loads.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String error = null;
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    // Only the error value is used. A message without it throws JSONException,
                    // which returns before the final log line.
                    error = jsonObj.getString(appError);
                    handleErrorEvent(error);
                } catch (JSONException e) {
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                Log.e(TAG, "Native get onError message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String state = null;
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    // Unlike @onError, a parse failure here still reaches the log line below.
                    state = jsonObj.getString(appState);
                    handleStateEvent(state);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get onJSError message: " + message);

                // Before the game asks for server data, a script error is treated as a broken
                // cache: VersionControl clears it and the user is told to restart. After that
                // point, errors are only logged.
                if(!loginGame) {
                    VersionControl.clearNativeCache();
                    showToast("程序异常，已尝试修复请重启客户端！");
                }
            }
        });

        nativeAndroid.setExternalInterface("Copy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Places a plain text clip with no label, which replaces the current clipboard
                // content.
                ClipData clipData = ClipData.newPlainText(null, message);
                cmb.setPrimaryClip(clipData);
            }
        });

        nativeAndroid.setExternalInterface("stopVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "stopVideo " + message);
                // Nothing happens unless both views exist.
                if (videoView == null || btnSkip == null) {
                    return;
                }
                // INVISIBLE keeps the button's layout space, unlike the GONE used elsewhere.
                btnSkip.setVisibility(View.INVISIBLE);
                videoView.destroyVideo();
            }
        });

        nativeAndroid.setExternalInterface("playVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "video params: " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    playVideo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // EgretVibrator is itself the handler for vibration requests.
        nativeAndroid.setExternalInterface("vibrate", new EgretVibrator(this));

        nativeAndroid.setExternalInterface("checkUpdate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The page's update check begins with the network check, which leads to the
                // privacy prompt and then to startGame.
                checkNetwork();
            }
        });

        nativeAndroid.setExternalInterface("SDKGameEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
                gameEvent(params);
            }
        });

        nativeAndroid.setExternalInterface("SDKRegister", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
            }
        });

        nativeAndroid.setExternalInterface("SDKCreateRole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    reportCreateRole(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKRoleLevelUp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    reportRoleLevelUp(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKEnterGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    // level is a required field; at 15 or above, lbCheckRes treats the player as
                    // old and starts the full resource download.
                    int level = jsonObject.getInt("level");
                    lbCheckWrapUIThread(level >= 15);
                    reportLoginData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs even when parsing fails, so entering the game always stops the
                    // background video and hides the logo.
                    stopBgVideo();
                    switchLogo(false);
                }
            }
        });


        nativeAndroid.setExternalInterface("SDKReportPlayerInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String params) {
                //玩家id
                String rid = "";
                //玩家名称
                String name = "";
                //玩家等级
                int level = 0;
                //玩家帮派
                String partyName = "";
                //虚拟币
                int ingot = 0;
                //VIP等级
                int vipLevel = 0;
                //创建角色时间
                long createTime = 0;

                try {
                    JSONObject jsonObject = new JSONObject(params);
                    rid = jsonObject.getString("rid");
                    name = jsonObject.getString("name");
                    level = jsonObject.getInt("level");
                    partyName = jsonObject.getString("partyName");
                    ingot = jsonObject.getInt("ingot");
                    vipLevel = jsonObject.getInt("vipLevel");
                    createTime = jsonObject.getLong("createTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKEnterServer", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
                try {
                    new JSONObject(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("gamepay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String param) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    SDKSendPayInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKResearch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String params) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String arrJson = jsonObject.toString();
                    String appId = jsonObject.getString("pid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //切换logo显示
        nativeAndroid.setExternalInterface("SDKSwitchLogo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
                // Only the exact string 1 shows the logo; any other string hides it.
                switchLogo(params.equals("1"));
            }
        });

        //账号切换
        nativeAndroid.setExternalInterface("SDKSwitchUser", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
                SDKSwitchUser();
            }
        });

        nativeAndroid.setExternalInterface("SDK_CleanToken", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
                // Clears the account by switching user first, then logs out.
                SDKSwitchUser();
                SDKLogout();
            }
        });

        nativeAndroid.setExternalInterface("SDK_Logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String params) {
                SDKLogout();
            }
        });

        nativeAndroid.setExternalInterface("agreePivacy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                agreePivacy();
            }
        });
        nativeAndroid.setExternalInterface("deniedPivacy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                deniedPivacy();
            }
        });

        //打开外部链接
        nativeAndroid.setExternalInterface("openLink", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // Opens the given string as a URI in whichever app handles a browsable view
                // intent.
                Uri uri = Uri.parse(message);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        nativeAndroid.setExternalInterface("getBehindDownloadInfo", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                updateBehindDownloadInfo();
            }
        });

        nativeAndroid.setExternalInterface("pushBehindDownload", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // Closing or opening the background download is reported as a game event each
                // time.
                LebianSdk.closeDownload(MainActivity.this);
                gameEvent(GameEventType.BEHIND_DL_CLOSE);
            }
        });

        nativeAndroid.setExternalInterface("openBehindDownload", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                LebianSdk.openDownload(MainActivity.this);
                gameEvent(GameEventType.BEHIND_DL_OPEN);
            }
        });

        nativeAndroid.setExternalInterface("logReport", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String group = jsonObject.getString("group");
                    int eventId = jsonObject.getInt("event_id");
                    String eventName = jsonObject.getString("event_name");
                    int eventAct = jsonObject.getInt("event_act");
                    // start_ts, end_ts and cost_time are required: if one is missing, the call
                    // throws and the whole report is dropped. uid is optional and becomes null
                    // when absent.
                    Long startTs =  jsonObject.getLong("start_ts");
                    Long endTs = jsonObject.getLong("end_ts");
                    int costTime = jsonObject.getInt("cost_time");
                    String uid = jsonObject.has("uid") ? jsonObject.getString("uid") : null;
                    logReport(group, eventId, eventName, eventAct, startTs, endTs, costTime, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("kickOutUser", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // After a kick, the background video plays again behind the game view.
                playBgVideo();
            }
        });

        nativeAndroid.setExternalInterface("gameLoginFinish", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // Answers with the current deviceToken string.
                nativeAndroid.callExternalInterface("onGetDeviceToken", deviceToken);
            }
        });
    }

    private String getMyUUID(){
        return UUID.randomUUID().toString();
    }

    public void logReport(String group, int event_id, String event_name, int event_act, long start_ts, long end_ts, int cost_time, String uid) {
        // Builds one event record. Callers use event_act 0 at the start of a phase and 1 at its
        // end; begin and end are epoch milliseconds, with end and duration 0 on start records.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("group", group);
            jsonParam.put("bussiness_id", "zhj_bt_prod");
            jsonParam.put("channel", channel);
            jsonParam.put("region_id", 0);
            jsonParam.put("session_id", eventSessionId);
            // org.json's put removes the key when the value is null, so records sent before login
            // carry no uid field.
            jsonParam.put("uid", uid);
            jsonParam.put("event_id", event_id);
            jsonParam.put("event_name", event_name);
            jsonParam.put("begin_time", start_ts);
            jsonParam.put("end_time", end_ts);
            jsonParam.put("duration", cost_time);
            jsonParam.put("action", event_act);
            // client_ver stays empty until startEngine reads index_version.
            jsonParam.put("client_ver", index_version);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The post is fire-and-forget and its result is only logged; if building the record
        // failed, it is still sent with the fields set before the failure.
        OkHttpUtils.httpPost("https://login.game.example/api/game_event", jsonParam, new IHttpHandler() {
            @Override
            public void onSuccess(Object obj) {
                Log.d(TAG, "logReport 上报成功：" + event_id);
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "logReport 上报失败：" + event_id + ",errmsg:" + message);
            }
        });
    }

    private void handleErrorEvent(String error) {
        // Only logs: each known value has its own log line, and unknown values are ignored.
        switch (error) {
            case errorIndexLoadFailed: {
                Log.e(TAG, "errorIndexLoadFailed");
            }
            break;
            case errorJSLoadFailed: {
                Log.e(TAG, "errorJSLoadFailed");
            }
            break;
            case errorJSCorrupted: {
                Log.e(TAG, "errorJSCorrupted");
            }
            break;
            default:
                break;
        }
    }

    private void handleStateEvent(String state) {
        switch (state) {
            case stateEngineStarted: {
                Log.e(TAG, "stateEngineStarted");
            }
            break;
            case stateEngineRunning: {
                // On the running state, the login view is hidden and notch data is sent to the
                // page; stateEngineEnterGame has no case here and falls to default.
                Log.e(TAG, "stateEngineRunning");
                hideLoginView();
                egretRunningState();
            }
            break;
            default:
                break;
        }
    }

    private void egretRunningState() {
        final JSONObject jsonObject = new JSONObject();
        try {
            if (notchScreenInfo != null && notchScreenInfo.hasNotch) {
                jsonObject.put("hasNotch", notchScreenInfo.hasNotch);
                // Only the first notch rectangle is read, and its right edge in pixels becomes
                // size; without notch info both fields report no notch.
                jsonObject.put("size", notchScreenInfo.notchRects.get(0).right);
            }else {
                jsonObject.put("hasNotch", false);
                jsonObject.put("size", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeAndroid.callExternalInterface("setRiskArea", jsonObject.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (kcpConnectManager != null) {
            kcpConnectManager.closeAll();
        }
        kcpConnectManager = null;

        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }

        if(logcatHelper != null) {
            logcatHelper.stop();
            logcatHelper = null;
        }

        // Ends the whole process, so static state such as loginData, GAME_CDN and the asset cache
        // starts fresh on the next launch.
        System.exit(0);
    }

    public void initEgretEngine(Activity context) {
        // A new engine is created on every call; the previous one is not reused.
        nativeAndroid = new EgretNativeAndroid(context);
        nativeAndroid.config.fpsLogTime = 10000;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // The engine gets the same preload folder that the preload path helpers use.
        nativeAndroid.config.preloadPath = this.preloadPath;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        nativeAndroid.config.enableGLBatch = true;

        // Interfaces have to be registered on the new engine before initialize loads the page.
        setExternalInterfaces();
        // Without OpenGL ES 2.0 support, only a toast is shown and startup continues.
        if (!nativeAndroid.checkGlEsVersion()) {
            String info = "This device does not support OpenGL ES 2.0.";
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        }
    }

    public void setGlSurfaceTransparent(Boolean transparent) {
        if (glSurfaceView == null) {
            return;
        }
        // When transparent, the GL surface moves above the window with an alpha pixel format, so
        // areas the game leaves clear show the video layer beneath, and onResume restarts its
        // render thread. When opaque, it drops back to its normal z-order.
        if (transparent) {
            glSurfaceView.setZOrderOnTop(true);
            glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            glSurfaceView.setZOrderMediaOverlay(true);
            glSurfaceView.onResume();
        } else {
            glSurfaceView.setZOrderOnTop(false);
            glSurfaceView.setZOrderMediaOverlay(false);
        }
    }

    public boolean startEngine(Object data) {
        // Each call builds a new engine and, below, a new connection manager bound to that engine.
        initEgretEngine(this);
        if (null != kcpConnectManager) {
            kcpConnectManager.closeAll();
            kcpConnectManager = null;
        }
        kcpConnectManager = new KcpConnectManager(nativeAndroid, this);

        try {
            // data has to be the auth response as a JSONObject with string fields cdnUrl,
            // index_version and uid. A missing field throws JSONException, which is only printed;
            // fields assigned before the failure keep their new values and the rest keep their old
            // ones.
            JSONObject jsonObject = (JSONObject) data;

            // Updating GAME_CDN here moves every preload path to a folder named after the new CDN.
            GAME_CDN = cdnUrl = jsonObject.getString("cdnUrl");
            index_version = jsonObject.getString("index_version");

            // The query string passes the version, the CDN, the business id, channel bt, the
            // reporting host, this launch's session id and the uid to the page.
            GAME_URL = cdnUrl + "index.html" + "?index_version=" + index_version + "&cdnUrl=" + cdnUrl +
                    "&bussiness_id=zhj_bt_prod" + "&channel=bt" + "&eventHostUrl=https://login.game.example"
                    + "&session_id=" + eventSessionId + "&uid=" + jsonObject.getString("uid");
            Log.e(TAG, "gameURL= " + GAME_URL);
            // The preload resource folder for this CDN is created before the engine loads the
            // page.
            checkPreloadDirectory();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gameEvent(GameEventType.GAME_LOAD_INDEX);

        if (!getNativeAndroid().initialize(GAME_URL)) {
            String info = "Initialize native failed.";
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
            return false;
        }

        // Walks from the engine's root layout up to the top of its view tree, then takes the first
        // child of the first child as the GL surface; this relies on the engine's child order, and
        // when there are more than four children, those at positions 2 to 4 are hidden.
        rootLayout = nativeAndroid.getRootFrameLayout();
        FrameLayout rootView = (FrameLayout) rootLayout.getRootView();
        FrameLayout frameLayout = (FrameLayout) rootView.getChildAt(0);
        if (frameLayout != null) {
            glSurfaceView = (GLSurfaceView) frameLayout.getChildAt(0);
            if(frameLayout.getChildCount() > 4){
                //-----隐藏一下三个错误提示框------------------
                frameLayout.getChildAt(2).setVisibility(View.GONE);
                frameLayout.getChildAt(3).setVisibility(View.GONE);
                frameLayout.getChildAt(4).setVisibility(View.GONE);
            }
        }

        // Added after the video layer, so the game view stacks above it.
        gameLayout.addView(rootLayout);
        //showing loading

        showLoadingView();
        // A transparent GL surface lets the still-playing background video show through while the
        // page loads.
        setGlSurfaceTransparent(true);

        //设置交互方法
        nativeAndroid.setExternalInterface("getServerData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Registered after initialize, and it captures data, so the page receives this
                // auth response as text. The same call switches the page to the KCP socket and
                // sets loginGame, which stops @onJSError from clearing the cache.
                getNativeAndroid().callExternalInterface("onGetServerData", data.toString());
                getNativeAndroid().callExternalInterface("useKcpSocket", "");
                loginGame = true;
            }
        });

        return false;
    }

    /**
     * Blocking GET with a 15 second connect timeout and a 60 second read timeout. It returns the
     * body only for status 200, and an empty string for any other status or error. Android forbids
     * network calls on the main thread, so it has to run on a worker thread.
     */
    public static String httpGet(String url) {
        String result = "";
        URL httpUrl = null;
        HttpURLConnection urlConn = null;
        try {
            httpUrl = new URL(url);
            urlConn = (HttpURLConnection) httpUrl.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(15000);
            urlConn.setReadTimeout(60000);
            urlConn.connect();
            int responseCode = urlConn.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = urlConn.getInputStream();
                byte[] buffer = new byte[1024];
                // The bytes are decoded once, whole, so a character split between reads stays whole.
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    sb.write(buffer, 0, len);
                }

                // toString decodes with the platform default charset, which is UTF-8 on Android.
                result = sb.toString();
                inputStream.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Also releases the stream when a read fails partway.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return result;
    }

    private void showLoadingView() {
        if (loadLayout != null) {
            // Alpha is reset to 1 because hideLoadingView leaves it at 0, and the alpha check
            // there would otherwise skip the next hide.
            loadLayout.setAlpha(1);
            loadLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        Log.d(TAG, "hideLoading ");
        // On the UI thread, the overlay disappears at once. From any other thread, it fades out
        // over 300 ms on the UI thread and becomes GONE when the fade ends.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Alpha above 0 is the test for still shown, so calling this again once the overlay is
            // hidden does nothing.
            if (loadLayout != null && loadLayout.getAlpha() > 0) {
                loadLayout.setAlpha(0);
                loadLayout.setVisibility(View.GONE);
            }
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadLayout != null && loadLayout.getAlpha() > 0) {
                        loadLayout.setAlpha(1);
                        loadLayout.animate().alpha(0).setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        loadLayout.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            });


        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    private void checkPreloadDirectory() {
        // With preloadPath ending egretGame/ and a CDN folder name dir/, this is
        // egretGame/dir/resource under the files directory; mkdirs creates every missing level.
        String cacheDirPath = this.preloadPath + getFileDirByUrl(GAME_CDN) + "resource";
        File dir = new File(cacheDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public String getPreloadResourcePath() {
        // The same folder that checkPreloadDirectory creates, with a trailing separator.
        return this.preloadPath + getFileDirByUrl(GAME_CDN) + "resource" + File.separator;
    }

    public String getPreloadFileDirByFileName(final String fileName) {
        String path = this.preloadPath + getFileDirByUrl(GAME_CDN) + "resource" + File.separator;
        return path + fileName;
    }

    public HashMap<String, String> getLocalResources() {
        // Starts from a fresh map of preload files, name to absolute path, then overlays bundled
        // assets, name to name, so a bundled file wins over a preloaded file of the same name; the
        // static asset map is copied in, not modified.
        HashMap<String, String> localRes = getPreloadResources();
        HashMap<String, String> assets = getAssetsResources();
        localRes.putAll(assets);
        return localRes;
    }

    public HashMap<String, String> getPreloadResources() {
        String path = this.getPreloadResourcePath();
        HashMap<String, String> mapArr = new HashMap<String, String>();
        File file = new File(path);
        // If there is no folder, or the path is a plain file, the result is an empty map.
        if (!file.exists() || !file.isDirectory()) {
            return mapArr;
        }

        // Only direct entries are listed, keyed by name; a subfolder appears as a single entry.
        for (File f : file.listFiles()) {
            mapArr.put(f.getName(), f.getAbsolutePath());
        }

        return mapArr;
    }

    public HashMap<String, String> getAssetsResources() {
        // The folder is listed only while the cache is empty, so an empty asset folder is listed
        // again on every call.
        if (assetResources.size() == 0) {
            try {
                String[] list = getAssets().list("game" + File.separator + "resource");
                for (String fileName : list) {
                    // The value equals the key, unlike preload entries, whose values are absolute
                    // paths.
                    assetResources.put(fileName, fileName);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return assetResources;
    }

    public String getCdnFilePath(final String file) {
        // Joined with File.separator, which is a slash on Android, under the CDN resource folder.
        return GAME_CDN + "resource" + File.separator + file;
    }

    public static String getFileDirByUrl(final String url) {
        if (url != null) {
            return url.substring(0, url.lastIndexOf('/') + 1)
                    .replaceFirst("://", "/").replace(":", "#0A");
        }

        return "";

    }

    //界面处理
    @Override
    public void onClick(View v) {
        // Each check is an independent if that matches one view by identity.
        if (v == btnSkip) {
            if (videoView != null) {
                btnSkip.setVisibility(View.GONE);
                videoView.skipVideo();
            }
        }

        if (v == btnLogin) {
            // The repair button is hidden as soon as login starts.
            btnRepair.setVisibility(View.GONE);
            sdkLoginStartTs = System.currentTimeMillis();
            // Opens event 1002; authValidate closes it when the SDK login returns.
            logReport("signin", 1002, "SDK登录", 0, sdkLoginStartTs, 0,0,null);
            SDKLogin();
        }

        if (v == ageHint) {
            showAgeHintDialog();
        }

        if (v == btnRepair) {
            VersionControl.repair();
        }
    }

    private void showAgeHintDialog() {
        //显示年龄提示
        hideAgeHintDialog();
        // Any earlier age dialog is dismissed first, so at most one is tracked in ageTipActivity.
        ageTipActivity = new AgeTipActivity();
        ageTipActivity.show(this.getFragmentManager(), "AgeTipActivity");
        ageTipActivity.setCancelable(false);
        // Immersive mode is applied again after the dialog is shown.
        hideSystemUi();
    }

    private void hideAgeHintDialog() {
        if (ageTipActivity != null) {
            ageTipActivity.dismiss();
            ageTipActivity = null;
        }
    }

    public void showUpdateDialog(long totalSize, long downloadSize,
                                 UpdateInfoActivity.CallbackListener listener) {
        hideUpdateDialog();

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Counts as mobile data whenever Wi-Fi is switched off or the Wi-Fi manager is
        // unavailable.
        boolean useTraffic = wifi == null || !wifi.isWifiEnabled();//判断wifi是否关闭，若关闭，则使用流量

        updateInfoActivity = new UpdateInfoActivity();
        updateInfoActivity.setShowInfo(totalSize, downloadSize, useTraffic);

        updateInfoActivity.show(this.getFragmentManager(), "UpdateInfoActivity");
        updateInfoActivity.setCancelable(false);
        // The listener is attached after show; the caller learns the user's choice through it.
        updateInfoActivity.setCallbackListener(listener);

        hideSystemUi();
    }

    public void hideUpdateDialog() {
        if (updateInfoActivity != null) {
            updateInfoActivity.dismiss();
            updateInfoActivity = null;
        }
    }

    public void showFixDialog(FixActivity.CallbackListener listener) {

        hideFixDialog();
        fixActivity = new FixActivity(this);
        fixActivity.show(this.getFragmentManager(), "FixActivity");
        fixActivity.setCancelable(false);
        fixActivity.setCallbackListener(listener);
        // Each new FixActivity starts at the Default status, and any previous one is dismissed
        // first.
        fixActivity.setStatus(FixActivity.FixStatus.Default);

        hideSystemUi();
    }

    public void hideFixDialog() {

        if (fixActivity != null) {
            fixActivity.dismiss();
            fixActivity = null;
        }

    }

    protected void loginGame() {
        // Nothing happens until an auth response has been stored. The engine start is posted to
        // the UI thread because it creates and attaches views.
        if (loginData != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startEngine(loginData);//login game
                }
            });
        }
    }

    protected void showLoginView() {
        // Splash timeline: the logo fades in over 1.5 s and, at 3 s, fades out over 1 s; the
        // health notice then fades in over 1 s and, 2 s later, fades out over 1 s. That is about 7
        // s in all before splashOk is set.
        splashContainer.setVisibility(View.VISIBLE);
        splash_logo.setVisibility(View.VISIBLE);
        splash_health.setVisibility(View.INVISIBLE);
        splash_logo.setAlpha(0);
        splash_logo.animate().alpha(1).setDuration(1500);
        // The Handler is created on the UI thread during onCreate, so these delayed callbacks run
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splash_logo.setAlpha(1);
                final ViewPropertyAnimator logoAnimator = splash_logo.animate().alpha(0).setDuration(1000);
                logoAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clearing the listener stops later animations on this view from running
                        // this end handler again.
                        logoAnimator.setListener(null);
                        splash_logo.setAlpha(0);
                        splash_logo.setVisibility(View.INVISIBLE);
                        splash_health.setVisibility(View.VISIBLE);
                        splash_health.setAlpha(0);
                        splash_health.animate().alpha(1).setDuration(1000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                splash_health.setAlpha(1);
                                final ViewPropertyAnimator healthAnimator = splash_health.animate().alpha(0).setDuration(1000);
                                healthAnimator.setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        healthAnimator.setListener(null);
                                        splash_health.setAlpha(0);
                                        splash_health.setVisibility(View.INVISIBLE);
                                        splashContainer.setVisibility(View.INVISIBLE);
                                        // Marks the splash as done; checkInitFinished continues
                                        // startup only if the init flag is set too.
                                        splashOk = 1;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkInitFinished(MainActivity.this);
                                            }
                                        });
                                    }
                                });
                            }
                        }, 2000);
                    }
                });
            }
        }, 3000);
    }

    protected void hideLoginView() {
        if (btnLoginContainer != null) {
            btnLoginContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void gameEvent(String event) {
        // The base class handles the event first; these four events also hide the logo.
        super.gameEvent(event);
        switch (event) {
            case GameEventType.SKIP_CHOOSE_SERVER:
            case GameEventType.RECEIVE_CONNECT_GAME_SERVER:
            case GameEventType.CONNECT_GAME_SERVER_RESULT:
            case GameEventType.PLAY_CG_VIDEO:
                switchLogo(false);
                break;
        }
    }

    @Override
    protected void switchLogo(boolean show) {
        if (logoContainer != null) {
            logoContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            // Hiding the logo also dismisses the age tip dialog.
            if (!show) {
                hideAgeHintDialog();
            }
        }
    }

    //=========================视频播放==================================================================
    private void playVideo(JSONObject videoJSON) {
        if (videoView != null) {
            // Any exception while building VideoParam is printed, and the return in finally stops
            // the playback setup.
            VideoParam videoParam = null;
            try {
                videoParam = new VideoParam(videoJSON);
                Log.d(TAG, "videoParam:" + videoJSON.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (videoParam == null) {
                    return;
                }
            }
            videoView.playVideo(videoParam);
            setGlSurfaceTransparent(true);
        }
    }

    @Override
    public void onPlayEnd() {
        // The GL surface goes back to opaque before the UI work is posted.
        setGlSurfaceTransparent(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btnSkip != null)
                    btnSkip.setVisibility(View.GONE);

                // Reports the uid of the video that ended, as given in its parameters.
                if (nativeAndroid != null)
                    nativeAndroid.callExternalInterface("playVideoEnd", videoView.videoParam.uid);
            }
        });
    }

    @Override
    public void showSkipBtn() {
        // Only videos whose parameters allow skipping show the button.
        if (btnSkip != null && videoView != null && videoView.videoParam.canSkip) {
            btnSkip.setVisibility(View.VISIBLE);
        }
    }


    //监听网络
    @Override
    public void onDisconnect() {
        super.onDisconnect();
        if (nativeAndroid != null) {
            // setNetwork codes: 0 for disconnected, 1 for Wi-Fi, 2 for mobile data.
            nativeAndroid.callExternalInterface("setNetwork", "0");
        }
        showToast("您的网络已断开");
    }

    @Override
    public void onMobileConnect() {
        super.onMobileConnect();
        if (kcpConnectManager != null) {
            // Connections reconnect before the page is told the network is back.
            kcpConnectManager.reconnect();
        }
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface("setNetwork", "2");
        }
        showToast("您的手机数据网络已连接");
    }

    @Override
    public void onWifiConnect() {
        super.onWifiConnect();
        if (kcpConnectManager != null) {
            kcpConnectManager.reconnect();
        }
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface("setNetwork", "1");
        }
        showToast("wifi已连接");
    }

    private void lbCheckWrapUIThread(final boolean isOld) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lbCheckRes(isOld);
            }
        });
    }

    private void lbCheckRes(boolean isOld){
        //(3)下载完成的检测
        Boolean downloadFinished = LebianSdk.isDownloadFinished(this);
        // The finished flag is read once here, and every step below uses this snapshot except the
        // timer task, which reads it fresh.
        if (!downloadFinished) {
            if (wifiMode) {
                // The full-resource download is started only when isOld is true (level >= 15 from
                // SDKEnterGame) and the download is not finished.
                if (isOld) {
                    gameEvent(GameEventType.FRONT_FULL_DL_SHOW);
                    LebianSdk.downloadFullRes(this, false);
                    Log.d(TAG, "开启全量下载提示");
                }
            } else {
                if (isOld) {
                    gameEvent(GameEventType.FRONT_FULL_DL_SHOW);
                    LebianSdk.downloadFullRes(this, false);
                    Log.d(TAG, "开启全量下载提示");
                }
            }
        }
        // Every check on an unfinished download reports BEHIND_DL_OPEN, whether or not the full
        // download was started above.
        if(!downloadFinished){
            gameEvent(GameEventType.BEHIND_DL_OPEN);
        }


        //(5)更新totalSize
        totalSize = LebianSdk.getTotalSize(this);

        //(6)资源下载 下载进度 callback
        LebianSdk.getDownloadProportion(this, new IDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(final int progress) {
                // Each SDK progress value goes to refreshDownloadProgress as given.
                Log.d(TAG, "progress="+progress);
                refreshDownloadProgress(progress);
            }
        });

        //(7)每三秒刷新一次下载进度，下载完成后停止
        if (timer == null && !downloadFinished) {
            // The first run comes after 1 s and then every 3 s. Each run passes -1, which reuses
            // the last reported progress, so only the size and speed change, and the task cancels
            // and clears the timer once the download finishes.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean downloadFinished = LebianSdk.isDownloadFinished(MainActivity.this);
                    if (downloadFinished)
                    {
                        timer.cancel();
                        timer = null;
                    }else{
                        refreshDownloadProgress(-1);
                    }
                }
            }, 1000, 3000);
        }
    }

    /**
     * synchronized because both the SDK progress callback and the timer task call it, and both
     * update the shared counters.
     */
    private synchronized void refreshDownloadProgress(long progress) {
        if (progress == -1) {
            progress = dlProgress;
        }

        Date now = new Date();
        currentDlSize = LebianSdk.getCurrentDlSize(this);
        // While lastDlSize is 0, the current reading becomes the baseline, so that call's speed
        // comes out as 0.
        if (lastDlSize == 0) {
            lastDlSize = currentDlSize;
            lastDt = now;
        }

        long diff = now.getTime() - lastDt.getTime();
        // Elapsed time is cut to whole seconds and never below 1, so there is no division by zero;
        // going from 5,000,000 to 8,000,000 bytes in 3,400 ms gives 3,000,000 / 3 = 1,000,000
        // bytes per second.
        long sec = Math.max(diff / 1000, 1);
        speed = (currentDlSize - lastDlSize) / sec;
        lastDlSize = currentDlSize;
        lastDt = now;

        dlProgress = progress;
        updateBehindDownloadInfo();

        Log.d(TAG, "onDownloadProportion, progress:" + dlProgress
                + ", currentDlSize:" + currentDlSize
                + ", totalSize:" + totalSize
                + ", speed:" + speed);

        // Milestones fire only on a crossing from a previous reading above 0. The else-if chain
        // reports at most one of 20, 40, 60 and 80 per call, so a jump from 10 to 50 sends only
        // BEHIND_DL_20; the finish event is checked on its own and can fire in the same call.
        if (lastDlProgress > 0 && lastDlProgress < 20 && dlProgress >= 20) {
            gameEvent(GameEventType.BEHIND_DL_20);
        } else if (lastDlProgress > 0 && lastDlProgress < 40 && dlProgress >= 40) {
            gameEvent(GameEventType.BEHIND_DL_40);
        } else if (lastDlProgress > 0 && lastDlProgress < 60 && dlProgress >= 60) {
            gameEvent(GameEventType.BEHIND_DL_60);
        } else if (lastDlProgress > 0 && lastDlProgress < 80 && dlProgress >= 80) {
            gameEvent(GameEventType.BEHIND_DL_80);
        }

        if (lastDlProgress > 0 && lastDlProgress < 100 && dlProgress >= 100) {
            gameEvent(GameEventType.BEHIND_DL_FINISH);
        }

        lastDlProgress = dlProgress;
    }

    private void updateBehindDownloadInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reads the finished flag live and sends the latest counters; with no engine, it
            // builds the object but sends nothing.
            boolean downloadFinished = LebianSdk.isDownloadFinished(this);

            jsonObject.put("speed", speed); //bytes/sec
            jsonObject.put("totalSize", totalSize);
            jsonObject.put("currentDlSize", currentDlSize);
            jsonObject.put("dlProgress", dlProgress);
            jsonObject.put("isDownloadFinished", downloadFinished);

            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("updateBehindDownloadInfo", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
