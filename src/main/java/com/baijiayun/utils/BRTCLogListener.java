package com.baijiayun.utils;

/**
 * Receives every SDK log line at or above the current level; level is a Constant.BRTCLogLevel id.
 */
public interface BRTCLogListener {
    void onLog(int level, String tag, String message);
}
