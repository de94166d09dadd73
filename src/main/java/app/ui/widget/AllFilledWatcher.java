/*
 * Keeps a view in step with a group of text fields. After any edit it checks AppUtils.isAllFilled
 * on the whole array and sets the view's background and enabled state from the result.
 */
package app.ui.widget;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;

//当所有表单填写完成时，按钮刷新为可用状态
public final class AllFilledWatcher implements TextWatcher {
    public final View view;
    public final EditText[] inputs;
    public final Drawable enabledBackground;
    public final Drawable disabledBackground;

    @Override
    public void afterTextChanged(Editable s) {
        // The edited Editable is ignored and the whole array is checked, so one watcher can be
        // added to each field in inputs. The two checks read the same text and so agree.
        view.setBackground(AppUtils.isAllFilled(this.inputs) ? this.enabledBackground : this.disabledBackground);
        view.setEnabled(AppUtils.isAllFilled(this.inputs));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public AllFilledWatcher(View view, EditText[] inputs, Drawable enabledBackground, Drawable disabledBackground) {
        this.view = view;
        this.inputs = inputs;
        this.enabledBackground = enabledBackground;
        this.disabledBackground = disabledBackground;
    }
}
