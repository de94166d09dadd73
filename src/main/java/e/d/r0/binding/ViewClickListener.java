package e.d.r0.binding;

import android.view.View;

import com.baijiayun.brtm.util.BRTMRxUtils;

import f.a.h_2;

/**
 * Emits the clicked view's id, not the View itself.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final BRTMRxUtils.ViewClickOnSubscribe onSubscribe;
    public final h_2 emitter;

    public ViewClickListener(BRTMRxUtils.ViewClickOnSubscribe onSubscribe, h_2 emitter) {
        this.onSubscribe = onSubscribe;
        this.emitter = emitter;
    }

    @Override
    public final void onClick(View view) {
        if (!this.emitter.g()) {
            // The id comes from onSubscribe.view, not from the view passed to onClick.
            this.emitter.c(this.onSubscribe.view.getId());
        }
    }
}
