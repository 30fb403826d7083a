package com.lt.xd.game.utils;

/**
 * 当前下载任务状态
 */
enum DownStatus {
    /**
     * STOPPING marks a stop that was requested but has not yet reached STOPPED.
     */
    STOPPED,//任务停止
    STARTED,//任务开始
    STOPPING//任务停止中..
}
