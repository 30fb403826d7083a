/*
 * Defines the string event codes passed to gameEvent to report launch progress, as SDKLogin does
 * with LOGIN_SDK. Codes 10001 to 10029 follow the launch in order: SDK start, init, login and
 * auth, then engine start, server list, resource configuration, preload, version check, resource
 * update, server choice and game-server connection. Codes 10100 to 10107 cover a download shown in
 * front of the player. Codes 10108 to 10114 cover a download running in the background.
 */
package com.lt.xd.game.platform;

public class GameEventType {
    //sdk登录
    public static final String START_GAME="10001";
    public static final String SDK_INIT = "10002"; //sdk初始化数据获取
    public static final String SDK_INIT_SUCCESS = "10003"; //sdk初始化成功
    public static final String LOGIN_SDK = "10004"; //sdk登录
    public static final String SDK_AUTH = "10005"; //sdk验证
    public static final String SDK_AUTH_RESULT = "10006"; //sdk验证结果


    //引擎加载
    public static final String GAME_LOAD_INDEX = "10007";//load引擎index文件
    public static final String START_ENGINE = "10008"; //开始启动引擎
    public static final String FETCH_LOGIN_DATA = "10009"; //获取登录选择服界面数据

    //更新服务器列表
    public static final String REQUEST_SERVER_LIST = "10010"; //请求服务器列表
    public static final String REQUEST_SERVER_LIST_RESULT = "10011"; //服务器列表请求成功

    //加载资源配置
    public static final String LOAD_RES_VERSION_CONFIG = "10012"; //开始加载版本资源配置
    public static final String LOAD_RES_VERSION_CONFIG_FINISH = "10013"; //版本资源配置加载完成

    //初始化资源版本号
    public static final String INIT_RES_VERSION_CONFIG = "10014";

    //加载资源配置
    public static final String LOAD_RES_CONFIG = "10015";
    public static final String LOAD_RES_CONFIG_FINISH = "10016";

    //加载登陆界面资源
    public static final String LOAD_PRELOAD_RES = "10017";//开始加载登陆界面资源
    public static final String LOAD_PRELOAD_RES_FINISH = "10018";//登陆界面资源加载完成

    //检查是否需要整包更新
    public static final String CHECK_GAME_VERSION = "10019"; //服务器请求检查游戏版本
    public static final String CHECK_GAME_VERSION_RESULT = "10020"; //检查游戏版本返回结果

    //逐个更新已有资源
    public static final String START_UPDATE_RES = "10021";//开始更新游戏内资源
    public static final String START_UPDATE_RES_FINISH = "10022";//更新游戏内资源结束

    /**
     * 10023 and 10024 open the server list and log in from it, while 10025 skips that choice and
     * starts directly; 10026 to 10028 then follow the connection request and its result.
     */
    public static final String CHOOSE_SERVER = "10023"; //打开选服界面
    public static final String CHOOSE_SERVER_LOGIN_GAME = "10024"; //从选服登录游戏

    public static final String SKIP_CHOOSE_SERVER = "10025"; //跳过选服直接启动游戏
    public static final String CONNECT_GAME_SERVER = "10026"; //连接游戏服务器
    public static final String RECEIVE_CONNECT_GAME_SERVER = "10027"; //接收连接服务器请求
    public static final String CONNECT_GAME_SERVER_RESULT = "10028"; //连接服务器结果

    public static final String PLAY_CG_VIDEO = "10029"; //播放通用CG
    //强更通知
    public static final String FRONT_FULL_DL_SHOW       = "10100";
    /**
     * The foreground download block starts at 10100, leaving 10030 to 10099 unused. After show,
     * confirm and start, the codes named 20, 40, 60 and 80 mark intermediate download stages
     * before finish.
     */
    public static final String FRONT_FULL_DL_CLICK_OK   = "10101";
    public static final String FRONT_FULL_DL_START      = "10102";
    public static final String FRONT_DL_20   = "10103";
    public static final String FRONT_DL_40   = "10104";
    public static final String FRONT_DL_60   = "10105";
    public static final String FRONT_DL_80   = "10106";
    public static final String FRONT_DL_FINISH = "10107";

    // 热更通知
    public static final String BEHIND_DL_OPEN     = "10108";
    /**
     * The background block mirrors the foreground one, with open and close in place of show,
     * confirm and start.
     */
    public static final String BEHIND_DL_CLOSE    = "10109";
    public static final String BEHIND_DL_20       = "10110";
    public static final String BEHIND_DL_40       = "10111";
    public static final String BEHIND_DL_60       = "10112";
    public static final String BEHIND_DL_80       = "10113";
    public static final String BEHIND_DL_FINISH    = "10114";
}
