/*
 * Reads a captcha check reply whose last character is a status code. From that code and the rest
 * of the reply it posts an error toast, the passed step or a failure toast to the login screen's
 * UI thread, and asks for a new captcha when the check did not pass.
 */
package app.ui.listener;

import app.ui.widget.ResultCallback;

public final class CaptchaCheckCallback implements ResultCallback {
    public final LoginHelper helper;

    public CaptchaCheckCallback(LoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void accept(Object result) {
        final String response = (String) result;
        // An empty reply makes substring(-1) throw.
        final String code = response.substring(response.length() - 1);    // 最后一位是状态码
        if (code.equals("0")) {  // 需要输入图形验证
            helper.activity.runOnUiThread(new LoginErrorRunnable(helper, response));
            helper.activity.requestCaptcha();
        } else if (response.substring(0, response.length() - 1).equals("200")) {  // 请求成功，显示图形验证码输入框
            helper.activity.runOnUiThread(new CaptchaPassedRunnable(helper));
        } else {    // 其它情况，输入验证码错误，重新获取图形
            helper.activity.runOnUiThread(new CaptchaFailRunnable(helper));
            helper.activity.requestCaptcha();
        }
    }
}
