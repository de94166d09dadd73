/*
 * Watches the code field. It makes the submit view clickable only when the phone field holds
 * exactly 11 characters and the code exactly 4. PhoneCodeWatcher makes the same check from the
 * phone field.
 */
package app.ui.widget;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

//监听输入，根据电话号码长度、验证码长度对应刷新布局
public final class CodeInputWatcher implements TextWatcher {
    public final EditText phoneInput;
    public final View submitView;
    public final Drawable enabledBackground;
    public final Drawable disabledBackground;


    @Override
    public void afterTextChanged(Editable s) {
        // s is the code text; an 11-character phone with a 3-character code, for example, keeps
        // submit off.
        if (this.phoneInput.getText().toString().length() == 11 && s.length() == 4) {
            this.submitView.setBackground(this.enabledBackground);
            // Clickable is toggled here, not enabled, so the view's enabled state stays as it was.
            this.submitView.setClickable(true);
        } else {
            this.submitView.setBackground(this.disabledBackground);
            this.submitView.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public CodeInputWatcher(EditText phone, View submit, Drawable enabled, Drawable disabled) {
        this.phoneInput = phone;
        this.submitView = submit;
        this.enabledBackground = enabled;
        this.disabledBackground = disabled;
    }
}
