/*
 * Sends the logout POST when the settings arrow is tapped, and LogoutResponseCallback handles the
 * reply.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import app.util.ConfigUtil;

import app.ui.widget.HttpRequest;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class LogoutArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public LogoutArrowListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onArrowClick() {
        // A saved "finalUrl" wins. The "appUrl" config value is read anyway as the default and is
        // used only when "finalUrl" is missing.
        String url = activity.preferences.getString("finalUrl",ConfigUtil.getConfigValue(activity, "appUrl"));

        String postUrl = url + "/api/auth/service/logout";
        HttpRequest httpRequest = new HttpRequest(HttpRequest.HttpMethod.POST,
                postUrl,
                null,
                new LogoutResponseCallback(activity),
                3000);
        // contentType and authorization are set after construction and before execute.
        httpRequest.contentType = "application/json";
        // With no saved token, the header becomes "Bearer " with nothing after it.
        httpRequest.authorization = "Bearer " +  activity.preferences.getString("Utoken","");
        httpRequest.execute();

    }
}
