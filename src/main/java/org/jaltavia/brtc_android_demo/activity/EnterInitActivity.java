/*
 * Collects a room ID, user ID, user name and optional AppID, checks them, and asks the configured
 * server for a token. The reply goes to SigRequestCallback, which is given an EnterCallCallback
 * holding the entered values. onCreate enables the start button only when all three text fields
 * are filled, limits the user name length, and turns on the test-mode controls only in the test
 * environment. Those controls set isBrtcProvider, smoothMode and tokenDurationEnabled through
 * listener objects that are given this activity. The extra "is_join_room" changes only the title.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import app.common.util.AppUtils;
import app.ui.listener.TokenDurationCheckListener;
import app.ui.listener.EnterCallCallback;
import app.ui.listener.ServiceProviderListener;
import app.ui.listener.SigRequestCallback;
import app.ui.listener.SmoothModeCheckListener;
import app.ui.listener.ToastRunnable;
import app.ui.widget.AllFilledWatcher;
import app.ui.widget.HttpRequest;
import app.ui.widget.MaxLengthInputFilter;

import org.jaltavia.brtc_android_demo.R;

public class EnterInitActivity extends AppCompatActivity {
    public EditText roomIdEdit;
    public EditText userIdEdit;
    public EditText userNameEdit;
    public EditText appIdEdit;
    public SharedPreferences prefs;
    public HttpRequest currentRequest;
    /**
     * These are boxed Booleans and are unboxed when read, so a listener must never set them to
     * null.
     */
    public Boolean isBrtcProvider = true;
    public Boolean smoothMode =false;
    public Boolean tokenDurationEnabled =false;



    public boolean isJoinRoom = false;

    @SuppressLint("NonConstantResourceId")
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_start_call:
                String roomId = roomIdEdit.getText().toString();
                String userId = userIdEdit.getText().toString();
                String userName = userNameEdit.getText().toString();
                String appIdInput = appIdEdit.getText().toString();
                // Checks run in order and only the first failing one is shown. A room ID is
                // rejected only for having fewer than three characters, of any kind.
                if (roomId.length() < 3) {
                    Toast.makeText(this, "房间号至少大于3位数", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(userId)) {
                    Toast.makeText(this, "用户ID不能为空", Toast.LENGTH_SHORT).show();
                } else if (!userId.matches("\\d{1,9}") || Integer.parseInt(userId) > Integer.MAX_VALUE / 10) {
                    // The ID is sent and used with a "0" appended, so ten times it must still be an int.
                    Toast.makeText(this, "用户ID须为数字，且不超过" + Integer.MAX_VALUE / 10, Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(userId) < 1) {
                    // Reached for an all-zero ID such as "0" or "000", which the digit pattern
                    // lets through.
                    Toast.makeText(this, "用户ID必须大于1", Toast.LENGTH_SHORT).show();
                } else {
                    userIdEdit.setText(userId);
                    // 未填写AppID时按当前环境读取配置中的AppID
                    String finalAppId = TextUtils.isEmpty(appIdInput)
                            ? AppUtils.getMetaData(this, AppUtils.getEnv(this).equals("test")
                                    ? (isBrtcProvider ? "appIDTest" : "appIDTenTest")
                                    : (isBrtcProvider ? "appIDRelease" : "appIDTenRelease"))
                            : appIdInput;
                    // The same preferences file is read for the base URL and the bearer token
                    // below.
                    prefs = getSharedPreferences("brtc_config", Context.MODE_PRIVATE);

                    EnterCallCallback callback = new EnterCallCallback(this, roomId, userId, userName, finalAppId);
                    // A request is sent only while currentRequest is null, and this method never
                    // sets it back to null. While it is set, each later click only shows the
                    // waiting toast.
                    if (currentRequest != null) {
                        runOnUiThread(new ToastRunnable(this, "请求中，请勿重复点击！"));
                    } else {
                        JsonObject postBody = new JsonObject();
                        // The server gets the ID with a zero appended, so an entered "123" is sent
                        // as "1230". The earlier limit of Integer.MAX_VALUE / 10 keeps that value
                        // within an int.
                        postBody.addProperty("user_id", userId+"0");
                        postBody.addProperty("room_id", roomId);
                        postBody.addProperty("app_id", finalAppId);
                        if (tokenDurationEnabled){
                            // Only in test mode with the checkbox on is a token duration of 120
                            // requested; otherwise the field is left out.
                            postBody.addProperty("duration", 120);
                        }
                        GsonBuilder gson = new GsonBuilder();
                        gson.disableHtmlEscaping();
                        String json = gson.create().toJson(postBody);
                        currentRequest = new HttpRequest(HttpRequest.HttpMethod.POST,
                                prefs.getString("finalUrl", AppUtils.getMetaData(this, "appUrl")) + "/api/auth/service/token",
                                json, new SigRequestCallback(this, callback), 3000);
                        //设置请求头
                        currentRequest.contentType = "application/json";
                        // An empty "Utoken" preference still sends the header, as "Bearer " with
                        // nothing after it.
                        currentRequest.token = "Bearer " + prefs.getString("Utoken", "");
                        //发送请求
                        currentRequest.send();
                        runOnUiThread(new ToastRunnable(this, "正在进入房间……"));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_start_call);

        isJoinRoom = getIntent().getBooleanExtra("is_join_room", false);
        this.roomIdEdit = findViewById(R.id.et_roomid);
        this.userIdEdit = findViewById(R.id.et_userid);
        this.userNameEdit = findViewById(R.id.et_user_name);
        this.appIdEdit = findViewById(R.id.et_appid);

        LinearLayout llTestMode = findViewById(R.id.ll_test_mode);
        RadioGroup rgProvider = findViewById(R.id.radio);
        CheckBox cbTokenDuration = findViewById(R.id.cb_token);
        RadioGroup noNetSelect = findViewById(R.id.no_net_select);
        RadioButton rbSmooth = findViewById(R.id.rb_smooth);
        rbSmooth.setChecked(false);
        View deleteRoomId = findViewById(R.id.iv_delete_roomid);
        View deleteUserId = findViewById(R.id.iv_delete_userid);
        View deleteUserName = findViewById(R.id.iv_delete_user_name);
        View startCall = findViewById(R.id.btn_start_call);

        AppUtils.bindClearButton(roomIdEdit, deleteRoomId);
        AppUtils.bindClearButton(userIdEdit, deleteUserId);
        AppUtils.bindClearButton(userNameEdit, deleteUserName);
        userNameEdit.setTag(-1);

        Context applicationContext = getApplicationContext();
        EditText[] editTextArray = new EditText[]{roomIdEdit, userIdEdit, userNameEdit};
        Drawable clickableDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.layer_button_clickable);
        Drawable unClickableDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.layer_button_un_clickable);
        for (int i = 0; i < editTextArray.length; i++) {
            // Each watcher gets the whole array, so editing any one field rechecks all three
            // before the start button is enabled or disabled.
            editTextArray[i].addTextChangedListener(new AllFilledWatcher(startCall, editTextArray, clickableDrawable, unClickableDrawable));
        }

        // User names are capped at 16 characters, and the filter shows the formatted message when
        // the cap is hit.
        userNameEdit.setFilters(new InputFilter[] {new MaxLengthInputFilter(this, 16, "用户名字数不得超过%d")});

        // Test-mode controls are shown and wired only in the test environment. Otherwise
        // isBrtcProvider stays true and tokenDurationEnabled stays false.
        if (AppUtils.getEnv(this).equals("test")) {
            llTestMode.setVisibility(View.VISIBLE);
            cbTokenDuration.setOnCheckedChangeListener(new TokenDurationCheckListener(this));
            rgProvider.setOnCheckedChangeListener(new ServiceProviderListener(this));
            noNetSelect.setOnCheckedChangeListener(new SmoothModeCheckListener(this));
        }

        // Only the title changes for a join; click sends the same token request either way.
        if (isJoinRoom) {
            TextView title = findViewById(R.id.start_call_title);
            title.setText(R.string.join_call);
        }
    }


}
