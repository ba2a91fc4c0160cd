/*
 * Sends events only to LoggerU at info level, so they are dropped whenever the log threshold is
 * set above INFO.
 */
package com.game.usdk.manager;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * SDK 事件上报：没有上报服务端，每个事件写一行 SDK 日志
 */
public class EventManager {

    public static void postEvent(int eventId, HashMap<String, String> data) {
        LoggerU.i("[event] " + eventId + " " + data);
    }
}
