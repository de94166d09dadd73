/*
 * Handles the reply to a sig request from the enter screen: a usable u_sig string goes to the
 * given ResultCallback, and any other reply or failure becomes a toast. Each handled path clears
 * activity.currentRequest.
 */
package app.ui.listener;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.ui.widget.HttpRequest;
import app.ui.widget.ResultCallback;

import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;

public class SigRequestCallback implements HttpRequest.ResponseCallback {
    public final ResultCallback callback;
    public final EnterInitActivity activity;

    public SigRequestCallback(EnterInitActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        // A reply that is not a JSON object throws here, before currentRequest is cleared.
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        Log.d("DeBugByCC",".(): jsonObject received");
        // A missing "data" or one of "[]" counts as failure. The || short-circuits, so getAsJsonObject never runs
        // on that array.
        if (!jsonObject.has("data") || jsonObject.get("data").toString().equals("[]") || null == jsonObject.getAsJsonObject("data").get("u_sig")) {
            // The toast shows the whole raw reply after the failure prefix.
            activity.runOnUiThread(new ToastRunnable(activity, "获取token失败：" + response));
            activity.currentRequest = null;
        } else {
            JsonObject data = jsonObject.getAsJsonObject("data");
            String uSig = data.get("u_sig").getAsString();
            // currentRequest is still set while accept runs, and an exception from accept leaves
            // it set.
            callback.accept(uSig);
            activity.currentRequest = null;
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Example: an exception whose message is "reset" shows the sig failure prefix followed by
        // "（reset)".
        activity.runOnUiThread(new ToastRunnable(activity, "获取sig失败：" + "（" + e.getMessage() + ")"));
        activity.currentRequest = null;
    }
}
