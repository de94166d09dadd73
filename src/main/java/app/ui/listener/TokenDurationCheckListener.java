/*
 * Mirrors a checkbox into a public flag on the init screen. Each change of checked state, whether
 * made by the user or by code, overwrites the flag with the new value.
 */
package app.ui.listener;

import android.widget.CompoundButton;

import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;

/**
 * Copies the checkbox state into tokenDurationEnabled.
 */
public final class TokenDurationCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EnterInitActivity activity;

    public TokenDurationCheckListener(EnterInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.tokenDurationEnabled = isChecked;
    }
}
