/*
 * Makes a stretch of login text a link that starts the given intent with the service agreement's
 * address and title as extras, drawn in the primary color without underline.
 */
package app.ui.listener;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.baijiayun.brtcui.R;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public class UserProtocolSpan extends ClickableSpan {
    public final LoginActivity activity;
    public final Intent intent;

    public UserProtocolSpan(LoginActivity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {

        // Extras are written into the same Intent on each click, so the two keys are overwritten
        // each time rather than added up.
        intent.putExtra("UserProtocol", "https://www.rtc-vendor.example/auth/protocol");
        intent.putExtra("UserProtocolName", "用户服务协议");

        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super.updateDrawState is not called, so the default link color and underline never
        // apply.
        ds.setColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        ds.setUnderlineText(false);
    }
}
