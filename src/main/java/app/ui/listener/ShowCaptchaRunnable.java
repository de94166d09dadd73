package app.ui.listener;

/**
 * Passes true to resetLoginForm, where SendCodeClickListener passes false.
 */
public final class ShowCaptchaRunnable implements Runnable {
    public final LoginHelper helper;

    public ShowCaptchaRunnable(LoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.activity.resetLoginForm(true);
    }
}
