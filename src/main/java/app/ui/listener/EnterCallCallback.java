/*
 * Takes the token from a finished request and builds a player config from the room, user and app
 * fields given at construction plus the activity's join and smooth-mode flags. It then starts the
 * calling screen with that config as JSON. A null or empty token does nothing. The deploy
 * environment read from config picks the two deploy type numbers, and the start is posted to the
 * UI thread.
 */
package app.ui.listener;

import android.content.Intent;
import android.text.TextUtils;

import com.baijiayun.brtcui.activity.CallingNvMActivity;
import com.baijiayun.brtcui.model.PlayerConfigModel;
import com.baijiayun.brtcui.utils.PlayerConfigUtil;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import app.util.ConfigUtil;

import app.ui.widget.ResultCallback;

import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;

public final class EnterCallCallback implements ResultCallback {
    public final String roomName;
    public final String userId;
    public final String nickName;
    public final String appId;
    public final EnterInitActivity activity;

    public EnterCallCallback(EnterInitActivity activity, String roomName, String userId, String nickName, String appId) {
        this.activity = activity;
        this.roomName = roomName;
        this.userId = userId;
        this.nickName = nickName;
        this.appId = appId;
    }

    @Override
    public void accept(Object result) {
        // The cast throws ClassCastException if the result is not a String.
        String token = (String) result;
        if (!TextUtils.isEmpty(token)) {

            // userId must parse as an int or this throws. An empty nickName falls back to userId.
            PlayerConfigModel playerConfigModel = PlayerConfigUtil.createConfigModel(
                    !activity.isJoinRoom,
                    roomName,
                    Integer.parseInt(userId),
                    TextUtils.isEmpty(nickName) ? userId : nickName,
                    appId,
                    token
            );
            // Mapping for kDeployType and brtmDeployType: "test" gives 2 and 0, "beta" gives 1 and
            // 1, and any other value gives 0 and 2.
            if( ConfigUtil.getDeployEnv(activity).equals("test")){
                playerConfigModel.kDeployType = 2;
                playerConfigModel.brtmDeployType = 0;
            }else if( ConfigUtil.getDeployEnv(activity).equals("beta")){
                playerConfigModel.kDeployType = 1;
                playerConfigModel.brtmDeployType = 1;
            }else{
                playerConfigModel.kDeployType = 0;
                playerConfigModel.brtmDeployType = 2;
            }

            // qosPreference is set only when not joining; smoothMode true gives 0, false
            // gives 1.
            if (!activity.isJoinRoom) {
                int value = activity.smoothMode ? 0 : 1;
                playerConfigModel.qosPreference = value;
            }
            final Intent intent = new Intent(activity, CallingNvMActivity.class);
            // The config reaches CallingNvMActivity only as a JSON string under the
            // "player_config" extra.
            intent.putExtra("player_config", BRTMJsonUtils.toJsonObject(playerConfigModel).toString());
            // runOnUiThread makes the start run on the UI thread, whichever thread called accept.
            activity.runOnUiThread(()->activity.startActivity(intent));
        }
    }
}
