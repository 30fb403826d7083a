/*
 * Turns JSON requests from the Egret native player into device vibration. callback parses the
 * string and sends type 1 to simple, a single timed vibration, and type 2 to run, a one-shot
 * pattern. Both look up the system vibrator and do nothing when the device has none.
 */
package com.lt.xd.game.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;
import android.util.Log;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretVibrator  implements INativePlayer.INativeInterface {

    Activity context = null;

    public EgretVibrator(Activity context) {
        this.context = context;
    }

    /**@param params {"type":1,"param":100} type与Vibrator.vibrate的类型对应
     * type = 1 简单振动
     * type = 2 复杂振动
     */
    @Override
    public void callback(String params){
        Log.d("EgretVibrator", "params: "+params);
        try {
            JSONObject paramsObj = new JSONObject(params);
            int type = paramsObj.getInt("type");
            // Any other type value is ignored without feedback.
            switch (type){
                case 1:
                    simple(paramsObj.getInt("param"));
                    break;
                case 2:
                    //"params":[100,100,100]
                    JSONArray arr = paramsObj.getJSONArray("params");
                    long[] pattern = new long[arr.length()];
                    for(int i = 0; i < arr.length();i++) {
                        // JSON ints widen to long; Android treats the first value as the delay
                        // before starting, then alternates on and off, so [100,200,300] waits 100
                        // ms, vibrates 200, pauses 300.
                        pattern[i] = arr.getInt(i);
                    }
                    run(pattern);
                    break;
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing key only prints a trace, and nothing vibrates.
            e.printStackTrace();
        }
    }

    /**
     * 震动milliseconds毫秒 
     * @param milliseconds
     */
    public void simple(int milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);   
        if(vib.hasVibrator()){
            vib.vibrate(milliseconds); 
        }        
    }

    /**
     * 自定义震动效果 : 
     * pattern[]中的数字为时间值,奇数数值为震动时间,偶数数值为暂停时间,最终时间总和代表了震动效果的总时间,不重复震动
     * @param pattern
     *            定义震动模式,偶数位数置指停止震动时间(单位:毫秒)，奇数位数值指开始震动时间(单位:毫秒)
     */
    public void run(long[] pattern) {    
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);  
        if(vib.hasVibrator()){
            vib.vibrate(pattern, -1); 
        }    
    }
}
