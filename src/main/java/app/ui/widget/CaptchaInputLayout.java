/*
 * Captcha entry panel. It inflates a layout with a captcha image, a close button and four boxes
 * that each show one character, all backed by one edit text with a hidden cursor.
 * CaptchaInputWatcher copies that text into editContent and the boxes. Once a completion listener
 * is set and four characters are typed, it also sends the captcha check. DebounceTouchListener
 * shares lastClickTime to swallow presses less than 500 ms apart.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiayun.brtcui.R;

public class CaptchaInputLayout extends RelativeLayout {
    //验证码每一位的显示框
    public TextView[] codeViews;
    public static final int FLAG_NONE = 0;
    public ImageView picView;
    public ImageView closeView;
    public long lastClickTime = 0L;
    public EditText editText;
    /**
     * Null until the first text change, so getEditContent() returns null before any typing.
     */
    public String editContent;
    /**
     * CaptchaInputWatcher casts this to LoginHelper, so any other implementation throws
     * ClassCastException once four characters are typed.
     */
    public InputCompleteListener completeListener;

    public ImageView getPicView() {
        return picView;
    }

    public ImageView getCloseView() {
        return closeView;
    }

    //获取输入内容
    public String getEditContent() {
        return editContent;
    }

    public EditText getEditText() {
        return editText;
    }

    public CaptchaInputLayout(Context ctx) {
        super(ctx, null, 0);
        // 加载布局
        View.inflate(ctx, R.layout.control_float_login, this);
        // The watcher indexes boxes 0 to 3, so this array must keep four entries.
        this.codeViews = new TextView[4];
        this.codeViews[0] = findViewById(R.id.tv_pic_0);
        this.codeViews[1] = findViewById(R.id.tv_pic_1);
        this.codeViews[2] = findViewById(R.id.tv_pic_2);
        this.codeViews[3] = findViewById(R.id.tv_pic_3);
        this.editText = findViewById(R.id.et_true_pswd);
        this.closeView = findViewById(R.id.iv_close);
        this.picView = findViewById(R.id.iv_pic_pswd);
        this.editText.setCursorVisible(false);
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.setSelected(false);
        this.editText.setOnTouchListener(new DebounceTouchListener(this));
        this.editText.addTextChangedListener(new CaptchaInputWatcher(this));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Declares no methods; it serves only as the type of completeListener.
     */
    public interface InputCompleteListener {
    }

}
