/*
 * Drives the captcha panel from its edit text. Each change copies the text into editContent and,
 * when it is long enough, sends it to the captcha check. It then refreshes the four character
 * boxes.
 */
package app.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.gson.JsonObject;

import app.ui.listener.LoginHelper;
import app.ui.listener.CaptchaCheckCallback;

//验证码输入界面的中的输入框TextWatcher
public class CaptchaInputWatcher implements TextWatcher {
    public final CaptchaInputLayout captchaLayout;

    @Override
    public void afterTextChanged(Editable s) {
        captchaLayout.editContent = captchaLayout.editText.getText().toString();
        //监听输入
        CaptchaInputLayout.InputCompleteListener listener = captchaLayout.completeListener;
        if (listener != null) {
            // Fires on every change while the text has four or more characters, so a fifth
            // character sends another check. Nothing is sent while no listener is set.
            if (captchaLayout.editContent.length() >= 4) {
                LoginHelper helper = (LoginHelper) listener;
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("phone", helper.activity.phoneNumber);
                // The code is read from the activity's captchaView, not from captchaLayout.
                jsonObject.addProperty("code", helper.activity.captchaView.getEditContent());
                helper.activity.postRequest(jsonObject, "/api/auth/service/checkCaptcha", new CaptchaCheckCallback(helper));
            }
        }
        // Example: "12" fills the boxes with "1", "2", "", ""; characters past the fourth are not
        // shown.
        for (int i = 0; i < 4; i++) {
            if (i < captchaLayout.editContent.length()) {
                captchaLayout.codeViews[i].setText(String.valueOf(captchaLayout.editContent.charAt(i)));
            } else {
                captchaLayout.codeViews[i].setText("");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        captchaLayout.editContent = captchaLayout.editText.getText().toString();
        // Moves the cursor to the end of the current text before each edit.
        captchaLayout.editText.setSelection(captchaLayout.editContent.length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public CaptchaInputWatcher(CaptchaInputLayout captchaLayout) {
        this.captchaLayout = captchaLayout;
    }
}
