/*
 * Caps the length of a text field, showing a centered toast when typed input does not fit.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

/**
 * EditText等输入框的过滤器，用于限制输入长度
 */
public class MaxLengthInputFilter implements InputFilter {

    public final int maxLength;
    public final Toast toast;

    @SuppressLint("ShowToast")
    public MaxLengthInputFilter(Context context, int length, String notice) {
        this.maxLength = length;
        // notice is a format string that takes maxLength; the toast is built once and shown again
        // on each overflow.
        this.toast = Toast.makeText(context, String.format(notice, maxLength), Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 原内容的长度
        int destLen = dest.length();
        // 原内容选中的要替换掉的长度
        int targetLen = dend - dstart;
        // 输入内容的长度
        int sourceLen = end - start;
        // 还能保留的新输入内容的长度
        int reservedLen = maxLength - (destLen - targetLen);
        // 新输入内容超出限制时提示
        if (reservedLen < sourceLen) {
            toast.show();
        }
        if (reservedLen <= 0) {
            return "";
        }
        // 未超限，直接输入
        if (reservedLen >= sourceLen) {
            // Returning null keeps the input as typed; the empty string above rejects all of it.
            return null;
        }
        return source.subSequence(start, start + reservedLen);
    }
}
