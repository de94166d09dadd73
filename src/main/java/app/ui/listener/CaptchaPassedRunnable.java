package app.ui.listener;

/**
 * Passes true to resetLoginForm, where CaptchaCloseClickListener passes false.
 */
public final class CaptchaPassedRunnable implements Runnable {
    public final LoginHelper helper;

    public CaptchaPassedRunnable(LoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.activity.resetLoginForm(true);
    }
}
