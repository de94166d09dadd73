/*
 * Phone and SMS-code login screen. If a non-empty "Ulogin" preference is saved, it goes straight
 * to MainActivity. Otherwise it sets up text watchers, a captcha input view and tappable protocol
 * links. The SMS, captcha and login requests all go through postRequest. postRequest posts JSON to
 * the configured base URL and reduces each reply to one string for a ResultCallback. The last
 * character of that string is "1" for success data or "0" for an error message. isSending keeps
 * more than one SMS request from being in flight at a time.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.brtcui.utils.PermissionUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.common.util.AppUtils;
import app.ui.listener.CaptchaImageCallback;
import app.ui.listener.CaptchaRefreshClickListener;
import app.ui.listener.LoginCodeCallback;
import app.ui.listener.LoginHelper;
import app.ui.listener.SmsCodeCallback;
import app.ui.listener.PrivacyPolicySpan;
import app.ui.listener.CaptchaCloseClickListener;
import app.ui.listener.UserProtocolSpan;
import app.ui.widget.CaptchaInputLayout;
import app.ui.widget.CodeInputWatcher;
import app.ui.widget.HttpRequest;
import app.ui.widget.PhoneCodeWatcher;
import app.ui.widget.ResultCallback;

import org.jaltavia.brtc_android_demo.R;

public class LoginActivity extends AppCompatActivity {
    public EditText phoneEdit;
    public EditText codeEdit;
    public TextView verificationText;
    public TextView countdownText;
    public TextView protocolText;
    public Button loginButton;
    public LinearLayout picLayout;
    public CaptchaInputLayout captchaView;
    public String phoneNumber;
    public String smsCode;
    public CountDownTimer countDownTimer;
    public SharedPreferences prefs;
    /**
     * Set by requestSmsCode. A failed request of any kind clears it in postRequest, and the SMS
     * reply callback is left to clear it on a server response.
     */
    public boolean isSending = false;

    // 恢复所有widget状态
    public final void resetLoginForm(boolean resend) {
        // Removes whatever picLayout holds, such as a shown captcha, and re-enables the inputs,
        // the get-code text and the login button.
        picLayout.removeAllViews();
        phoneEdit.setEnabled(true);
        codeEdit.setEnabled(true);
        verificationText.setClickable(true);
        loginButton.setEnabled(true);
        if (resend) {
            requestSmsCode();
        }
    }

    /**
     * prefs must already be set, which onCreate does last, before this is called. The request
     * sends no bearer token.
     */
    public final void postRequest(JsonObject postBody, String urlSuffix, ResultCallback callback) {
        Log.d("DeBugByDev", ".(): url " + AppUtils.getEnv(this));
        GsonBuilder gson = new GsonBuilder();
        gson.disableHtmlEscaping();
        String json = gson.create().toJson(postBody);
        // The base URL is the saved "finalUrl" preference, falling back to the manifest meta-data
        // "appUrl".
        HttpRequest currentRequest = new HttpRequest(HttpRequest.HttpMethod.POST,
                prefs.getString("finalUrl", AppUtils.getMetaData(this, "appUrl")) + urlSuffix,
                json, new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                Log.d("DeBugByDev", ".(): jsonObject code " + jsonObject.get("code"));
                // The reply is encoded for the callback as follows. Code 200 with data
                // {"captcha":"ab"} gives "ab1", and with {"du":"x"} gives "x1". Code 200 with data
                // [] or with neither key gives "2001". Code 2002 gives "20021". Any other code
                // with msg "bad" gives "bad0".
                if (jsonObject.get("code").getAsInt() == 200) {
                    // This compares the serialized data with "[]". Any other non-object data would
                    // make getAsJsonObject below throw.
                    if (jsonObject.get("data").toString().equals("[]")) {
                        callback.accept("2001");
                    } else {
                        JsonObject trueData = jsonObject.getAsJsonObject("data");
                        if (trueData.get("captcha") != null) {
                            String captcha = trueData.get("captcha").getAsString();
                            callback.accept(captcha + "1");
                        } else if (trueData.get("du") != null) {
                            String du = trueData.get("du").getAsString();
                            callback.accept(du +"1");
                        }else {
                            callback.accept("2001");
                        }
                    }
                } else if (jsonObject.get("code").getAsInt() == 2002) {
                    callback.accept("20021");
                } else {
                    String errMsg = jsonObject.get("msg").getAsString();
                    callback.accept(errMsg + "0");
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The flag is cleared on any failure, including failed captcha and login requests.
                // An SMS request can then be sent again.
                isSending = false;
                // For example, a timeout with message "timeout" reaches the callback as
                // "请求失败：timeout0".
                callback.accept("请求失败：" + e.getMessage() + "0");
            }
        }, 3000);
        //设置请求头
        currentRequest.contentType = "application/json";
        //发送请求
        currentRequest.send();
    }

    public final void requestSmsCode() {
        // Repeated calls return early while isSending is true: the reply (SmsCodeCallback)
        // or a failed request clears it.
        if (isSending) {
            return;
        }
        // The phone number is read when the request is made, so the field's current text is what
        // gets sent.
        isSending = true;
        phoneNumber = phoneEdit.getText().toString();

        // 发送短信验证码通用
        JsonObject postBody = new JsonObject();
        postBody.addProperty("phone", phoneNumber);
        postRequest(postBody, "/api/auth/service/sms", new SmsCodeCallback(this));
    }

    /**
     * Unlike requestSmsCode, this has no in-flight guard, so each call sends a new request.
     */
    public final void requestCaptcha() {
        phoneNumber = phoneEdit.getText().toString();
        // 验证码认证
        JsonObject postBody = new JsonObject();
        postBody.addProperty("phone", phoneNumber);
        postRequest(postBody, "/api/auth/service/captcha", new CaptchaImageCallback(this));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                phoneNumber = phoneEdit.getText().toString();
                smsCode = codeEdit.getText().toString();
                // Login is skipped only when both fields are empty. If just one is filled, the
                // request is still sent with the other value empty.
                if (phoneNumber.length() == 0 && smsCode.length() == 0) {
                    break;
                } else {
                    JsonObject postBody = new JsonObject();
                    postBody.addProperty("phone", phoneNumber);
                    postBody.addProperty("sms_code", smsCode);
                    postRequest(postBody, "/api/auth/service/login", new LoginCodeCallback(this));
                    break;
                }
            case R.id.tv_get_verification:
                requestSmsCode();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // android6.0以后可以对状态栏文字颜色和图标进行修改
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_login);
        PermissionUtils.requestPermissionsIfNeed(this);

        SharedPreferences sharedPreferences = getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
        // A saved login skips this screen. onCreate then returns before any view or the prefs
        // field is set up.
        if (!sharedPreferences.getString("Ulogin", "").equals("")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        phoneEdit = findViewById(R.id.et_tel);
        codeEdit = findViewById(R.id.et_pswd);
        verificationText = findViewById(R.id.tv_get_verification);
        countdownText = findViewById(R.id.tv_60s_time);
        protocolText = findViewById(R.id.tv_protocol);
        loginButton = findViewById(R.id.btn_login);
        picLayout = findViewById(R.id.ll_pic);

        captchaView = new CaptchaInputLayout(this);
        captchaView.getCloseView().setOnClickListener(new CaptchaCloseClickListener(this));
        captchaView.getPicView().setOnClickListener(new CaptchaRefreshClickListener(this));
        // The close and refresh listeners and the completion helper are given this activity and
        // act on it when triggered.
        captchaView.setInputCompleteListener(new LoginHelper(this));

        Drawable clickableDrawable = getResources().getDrawable(R.drawable.layer_button_clickable);
        Drawable unClickableDrawable = getResources().getDrawable(R.drawable.layer_button_un_clickable);
        Drawable verifyChoseDrawable = getResources().getDrawable(R.drawable.tv_get_verify_chose);
        Drawable verifyCloseDrawable = getResources().getDrawable(R.drawable.tv_get_verify_close);
        //控制登陆按钮是否可用
        phoneEdit.addTextChangedListener(new PhoneCodeWatcher(verificationText, verifyChoseDrawable, codeEdit, loginButton,
                clickableDrawable, verifyCloseDrawable, unClickableDrawable));

        codeEdit.addTextChangedListener(new CodeInputWatcher(phoneEdit, loginButton,
                clickableDrawable, unClickableDrawable));

        SpannableString str = new SpannableString("登录即同意《用户服务协议》《用户隐私协议》");
        Intent intent = new Intent(this, ProtocolActivity.class);

        UserProtocolSpan user = new UserProtocolSpan(this, intent);
        PrivacyPolicySpan policy = new PrivacyPolicySpan(this, intent);

        // In the 21-character text, indices 5 to 12 are the first bracketed title and 13 to 20 are
        // the second. Each span's end index is one past its last character, so both spans get the
        // same ProtocolActivity intent.
        str.setSpan(user, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(policy, 13, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolText.setText(str);
        // Without LinkMovementMethod, taps on the clickable spans are not delivered.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        prefs = getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
    }
}
