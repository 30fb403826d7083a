package com.lt.xd.game.platform;

import android.graphics.Point;

/**
 * 视频播放相关接口
 */

interface IVideoListener {
    // 播放开始事件
    void onPlayStart();

    // 播放结束事件
    void onPlayEnd();

    // 跳过按钮显示事件
    void showSkipBtn();

    // 上报游戏事件
    void gameEvent(String eventId);

    // 获取舞台尺寸
    Point getStageSize();
}
