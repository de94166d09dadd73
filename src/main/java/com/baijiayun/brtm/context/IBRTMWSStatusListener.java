package com.baijiayun.brtm.context;

/**
 * Told when a websocket connection fails.
 */
public interface IBRTMWSStatusListener {
    void onFailure();
}
