/*
 * Shows the indicator only while the field has focus and holds text; otherwise it hides the
 * indicator but keeps its space.
 */
package app.ui.widget;

import android.view.View;
import android.widget.EditText;

//EditView获取焦点变化，将对应的指示器设为可视化
public final class FocusIndicatorListener implements View.OnFocusChangeListener {
    public final EditText input;
    public final View indicator;

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Reads v.hasFocus() rather than the hasFocus argument. Because this runs only on focus
        // changes, typing into a field that already has focus does not update the indicator.
        if (v.hasFocus() && this.input.getText().toString().length() > 0) {
            this.indicator.setVisibility(View.VISIBLE);
        } else {
            this.indicator.setVisibility(View.INVISIBLE);
        }
    }

    public FocusIndicatorListener(EditText input, View indicator) {
        this.input = input;
        this.indicator = indicator;
    }
}
