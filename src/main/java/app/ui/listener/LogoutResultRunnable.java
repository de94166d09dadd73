/*
 * Runs after a logout request returns. A non-200 code shows the server message in a toast.
 * Whatever the code, the login data is then blanked and the activity is finished.
 */
package app.ui.listener;

import android.widget.Toast;

import com.google.gson.JsonObject;

//根据退出登录请求的返回数据进行下一步操作
public final class LogoutResultRunnable implements Runnable {
    public final LogoutResponseCallback holder;
    public final JsonObject response;

    @Override
    public final void run() {
        // response must hold a numeric code; msg is read only when the code is not 200.
        int code = response.get("code").getAsInt();
        if (code != 200) {
            //根据错误码提取错误信息
            String msg = response.get("msg").getAsString();
            //创建Toast
            Toast.makeText(holder.activity, msg, Toast.LENGTH_LONG).show();
        }
        //执行退出操作
        holder.activity.preferencesEditor.putString("Ulogin", "");
        holder.activity.preferencesEditor.putString("Utoken", "");
        // commit() writes synchronously, so the blanked Ulogin and Utoken are on disk before
        // finish().
        holder.activity.preferencesEditor.commit();
        holder.activity.finish();
    }

    public LogoutResultRunnable(LogoutResponseCallback holder, JsonObject response) {
        this.holder = holder;
        this.response = response;
    }
}
