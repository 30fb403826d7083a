/*
 * Holds the settings for one video playback, read from a JSON object by the constructor. Each key
 * is read only when present, so a missing key leaves the field's initial value in place. The
 * fields are package-private and are read directly by code in the same package after construction.
 */
package com.lt.xd.game.platform;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParam {
    /**
     * Stays null when the JSON has no "url" key.
     */
    String videoPath = null;
    int w = 0;
    int h = 0;
    int x = 0;
    int y = 0;
    boolean isLoop = false;// 是否循环播放，循环播放时loopStart有效
    boolean autoPlay = false;// 是否自动播放
    boolean canSkip = false;// 是否可以跳过
    String uid = "";
    int start = 0;// 开始播放的时间位置
    int end = 0;// 结束播放的时间位置
    int loopStart = 0;// end之前取的时间点
    int loopEnd = 0;// end之后取的时间点
    int showSkipTime = 0; // 播放多少秒以后开始显示"跳过完毕按钮"
    boolean autoRemove = true;// 播放完毕后是否自动移除"调过按钮"

    /**
     * Unlike uid, these stay null when their keys are absent.
     */
    String completeId;
    String skipId;

    /**
     * @param param
     *            {
     *
     *            <pre>
     * 	"url":"",
     * 	"h":"",
     * 	"w":"",
     * 	"x":0,
     * 	"y":0,
     * 	"canSkip":true,
     * 	"isLoop":true, //是否循环(在start和end之间一直循环)
     * 	"start":0, //开始时间,单位毫秒
     * 	"end":50000, //结尾时间,单位毫秒
     * 	"loopStart":1000, //循环起始的开始时间,单位毫秒
     * 	"loopEnd":2000, //循环起始的结尾时间,单位毫秒
     * 	"autoPlay":true, //是否自动播放
     * 	"completeId":"", //播放完毕后的触发Id
     * 	"skipId":"",//跳过后触发的Id
     * 	"showSkipTime":"" //多少时间以后才开始显示跳过按钮
     * 	"autoRemove":true //播放完毕是否自动移除跳过按钮
     * 	"uid":"asdfaewrasdf", //唯一标识符
     *          </pre>
     *
     *            }
     *
     */
    public VideoParam(JSONObject param) {
        // One try covers every read: a value of the wrong type throws JSONException, which skips
        // all later keys and leaves them at their defaults, and the constructor still returns
        // normally.
        try {
            if (param.has("x"))
                x = param.getInt("x");
            if (param.has("y"))
                y = param.getInt("y");
            if (param.has("h"))
                h = param.getInt("h");
            if (param.has("w"))
                w = param.getInt("w");
            if (param.has("start"))
                start = param.getInt("start");
            if (param.has("end"))
                end = param.getInt("end");
            if (param.has("loopStart"))
                loopStart = param.getInt("loopStart");
            if (param.has("loopEnd"))
                loopEnd = param.getInt("loopEnd");
            if (param.has("isLoop"))
                isLoop = param.getBoolean("isLoop");
            if (param.has("autoPlay"))
                autoPlay = param.getBoolean("autoPlay");
            if (param.has("canSkip"))
                canSkip = param.getBoolean("canSkip");
            if (param.has("url"))
                videoPath = param.getString("url");
            //兼容老的格式 -- 去掉resource字符串
            //url: "resource/xxxx.mp4" --> /xxxx.mp4
            if(videoPath != null && videoPath.indexOf("resource/")==0) {
                // Runs only when "resource/" starts the path; substring(9) drops exactly those
                // nine characters, so "resource/a/intro.mp4" becomes "a/intro.mp4".
                videoPath = videoPath.substring(9);
            }

            if (param.has("uid"))
                uid = param.getString("uid");
            if (param.has("showSkipTime"))
                showSkipTime = param.getInt("showSkipTime");
            if (param.has("autoRemove"))
                autoRemove = param.getBoolean("autoRemove");
            if (param.has("completeId"))
                completeId = param.getString("completeId");
            if (param.has("skipId"))
                skipId = param.getString("skipId");
        } catch (JSONException e) {
            // The error is logged, not rethrown, so the caller gets an object with only some
            // fields set.
            Log.e("VideoParam", "视频参数有问题");
            e.printStackTrace();
        }
    }
}
