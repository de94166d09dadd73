/*
 * Watches the phone field. Exactly 11 characters enables the phone view, and if the code field
 * holds exactly 4 characters the submit view is turned on too. Any other length turns both off.
 * CodeInputWatcher runs the matching check from the code field, so submit comes on from whichever
 * field is completed last.
 */
package app.ui.widget;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//监听输入，根据电话号码长度、验证码长度对应刷新布局
public final class PhoneCodeWatcher implements TextWatcher {
    public final TextView phoneView;
    public final Drawable phoneEnabledBackground;
    public final EditText codeInput;
    public final View submitView;
    public final Drawable submitEnabledBackground;
    public final Drawable phoneDisabledBackground;
    public final Drawable submitDisabledBackground;

    @Override
    public void afterTextChanged(Editable s) {
        // s is the phone text being edited.
        if (s.length() == 11) {
            this.phoneView.setBackground(this.phoneEnabledBackground);
            this.phoneView.setEnabled(true);
            // With 11 characters but an incomplete code, submit is left as it was rather than
            // turned off.
            if (this.codeInput.getText().toString().length() == 4) {
                this.submitView.setBackground(this.submitEnabledBackground);
                // Submit toggles clickable, while the phone view toggles enabled.
                this.submitView.setClickable(true);
            }
        } else {
            this.phoneView.setBackground(this.phoneDisabledBackground);
            this.phoneView.setEnabled(false);
            this.submitView.setBackground(this.submitDisabledBackground);
            this.submitView.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public PhoneCodeWatcher(TextView phone, Drawable phoneEnabled, EditText code, View submit, Drawable submitEnabled, Drawable phoneDisabled, Drawable submitDisabled) {
        this.phoneView = phone;
        this.phoneEnabledBackground = phoneEnabled;
        this.codeInput = code;
        this.submitView = submit;
        this.submitEnabledBackground = submitEnabled;
        this.phoneDisabledBackground = phoneDisabled;
        this.submitDisabledBackground = submitDisabled;
    }
}
