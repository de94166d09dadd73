/*
 * Turns the logout reply into a JsonObject and posts a LogoutResultRunnable on the UI thread. A
 * failed request is turned into an object of the same code and msg shape.
 */
package app.ui.listener;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.ui.widget.HttpRequest;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class LogoutResponseCallback implements HttpRequest.ResponseCallback {
    public final SettingActivity activity;
    public LogoutResponseCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        // A reply that is not a JSON object makes getAsJsonObject throw, and nothing is posted.
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        Log.d("DeBugByCC",".(): jsonObject " + jsonObject.toString());
        activity.runOnUiThread(new LogoutResultRunnable(this, jsonObject));

    }

    @Override
    public void onFailure(Exception e) {
        // Handled as an error reply: its message is shown and the local login is cleared.
        JsonObject failure = new JsonObject();
        // Example: an exception whose message is "x" gives code -1 and a msg of the logout failure
        // prefix followed by "x".
        failure.addProperty("code", -1);
        failure.addProperty("msg", "退出登录失败：" + e.getMessage());
        activity.runOnUiThread(new LogoutResultRunnable(this, failure));
    }
}
