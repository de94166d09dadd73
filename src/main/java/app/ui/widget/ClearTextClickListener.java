/*
 * Clears the field on click and asks for focus on it as a touch would, so typing can resume there.
 */
package app.ui.widget;

import android.view.View;
import android.widget.EditText;

public final class ClearTextClickListener implements View.OnClickListener {
    public final EditText input;

    @Override
    public void onClick(View v) {
        input.setText("");
        input.requestFocusFromTouch();
    }

    public ClearTextClickListener(EditText input) {
        this.input = input;
    }
}
