package app.calling.ui.handlers;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Dismisses the popup given at construction, whichever view was clicked.
 */
public final class DismissPopupClickListener implements View.OnClickListener {
    public final PopupWindow popup;

    public DismissPopupClickListener(PopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
    }
}
