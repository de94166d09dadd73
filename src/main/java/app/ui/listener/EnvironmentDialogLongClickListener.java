/*
 * On long press, builds and shows a dialog for picking one of three environments: test, beta or
 * release. The pick is handled by EnvironmentSelectListener, which gets the same editor and array.
 * The dialog is stored on the activity so that listener can dismiss it after saving.
 */
package app.ui.listener;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.jaltavia.brtc_android_demo.activity.MainActivity;

//长按弹出环境切换对话框
public final class EnvironmentDialogLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    @Override
    public final boolean onLongClick(View v) {
        String[] environments = {"test", "beta", "release"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("切换环境");
        EnvironmentSelectListener listener = new EnvironmentSelectListener(activity, editor, environments);
        builder.setItems(environments, listener);
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
        // Returning true marks the long press as handled, so the view does not also perform a
        // normal click on release.
        return true;
    }

    public EnvironmentDialogLongClickListener(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }
}
