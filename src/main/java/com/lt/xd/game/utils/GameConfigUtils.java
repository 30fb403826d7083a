/*
 * Loads game.json from the app's assets and serves single string settings from it. init reads the
 * asset through getJson and parses it into a shared static object; each getter then looks up one
 * key and returns "" if that lookup throws JSONException, for example when the key is missing.
 * init must run first: until a parse succeeds the object is null, and the getters catch only
 * JSONException, so they would throw NullPointerException.
 */
package com.lt.xd.game.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏信息
 */
public class GameConfigUtils {
    private static String jsonstr;
    private static String configFile;
    private static Context context;
    private static JSONObject jsonObject;

    private static String getJson(String fileName, Context c) {
        // Kept in static fields as a side effect; nothing outside getJson reads them.
        configFile = fileName;
        context = c;
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(configFile)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Line breaks are dropped; JSON ignores whitespace between tokens, so parsing is
                // unaffected.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A read failure returns whatever was read so far, possibly "", which init then fails
            // to parse.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static void init(Context context){
        try {
            jsonstr = getJson("game.json", context);
            // A parse failure is swallowed, leaving jsonObject as it was, null on a first call.
            jsonObject = new JSONObject(jsonstr);
        } catch (JSONException e) {
        }
    }

    public static String getAuthUrl(){
        String authUrl = "";
        try {
            authUrl = jsonObject.getString("authUrl");
        } catch (JSONException e) {
        }
        return authUrl;
    }
    public static String getBussinessId(){
        String bussinessId = "";
        try {
            bussinessId = jsonObject.getString("bussinessId");
        } catch (JSONException e) {
        }
        return bussinessId;
    }
    public static String getChannel(){
        String channel = "";
        try {
            channel = jsonObject.getString("channel");
        } catch (JSONException e) {
        }
        return channel;
    }

    public static String getShareTitle(){
        String shareTitle = "";
        try {
            shareTitle = jsonObject.getString("shareTitle");
        } catch (JSONException e) {
        }
        return shareTitle;
    }
    public static String getShareContent(){
        String shareContent = "";
        try {
            shareContent = jsonObject.getString("shareContent");
        } catch (JSONException e) {
        }
        return shareContent;
    }
    public static String getShareImageUrl(){
        String shareImageUrl = "";
        try {
            shareImageUrl = jsonObject.getString("shareImageUrl");
        } catch (JSONException e) {
        }
        return shareImageUrl;
    }
    public static String getShareLinkUrl(){
        String shareLinkUrl = "";
        try {
            shareLinkUrl = jsonObject.getString("shareLinkUrl");
        } catch (JSONException e) {
        }
        return shareLinkUrl;
    }

    public static String getCdnUrl(){
        String cdnUrl = "";
        try {
            cdnUrl = jsonObject.getString("cdnUrl");
        } catch (JSONException e) {
        }
        return cdnUrl;
    }

}
