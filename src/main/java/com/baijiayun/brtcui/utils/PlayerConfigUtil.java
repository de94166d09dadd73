/*
 * Builds PlayerConfigModel instances, either from raw values or from the JSON string stored in an
 * Intent under Constants.INTENT_PLAYER_CONFIG.
 */
package com.baijiayun.brtcui.utils;

import android.content.Intent;

import com.baijiayun.brtcui.model.PlayerConfigModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;

public class PlayerConfigUtil {

    public static PlayerConfigModel createConfigModel(boolean isCreator, String p_roomId, int p_localUid, String p_userName, String p_appId, String p_sig) {
        PlayerConfigModel model = new PlayerConfigModel(isCreator);
        // initPlayerConfig stores the uid times ten, so callers pass the unscaled id.
        model.initPlayerConfig(p_roomId, p_localUid, p_userName, p_appId, p_sig);
        return model;
    }

    public static PlayerConfigModel getConfigModelFromIntent(Intent intent) {
        String modelStr = intent.getStringExtra(Constants.INTENT_PLAYER_CONFIG);
        PlayerConfigModel configModel = null;
        try {
            // Any exception from parsing is swallowed and gives null, so callers must check the
            // result for null.
            configModel = BRTMJsonUtils.parseString(modelStr, PlayerConfigModel.class);
        } catch (Exception e) {
            return null;
        }
        return configModel;
    }

}
