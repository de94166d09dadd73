/*
 * Handles a pick in the environment dialog. It signs the user out by blanking Ulogin and Utoken,
 * announces the new environment in a toast, and stores finalUrl and appMode. The URL choice
 * depends on the appMode read through AppUtils.readConfig, not on the stored preference. Only when
 * that config value is test does the pick choose between appUrl, betaAppUrl and releaseAppUrl. All
 * writes go through one editor and are applied together before the dialog is closed.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.util.AppUtils;

import org.jaltavia.brtc_android_demo.activity.MainActivity;

//点击切换环境
public final class EnvironmentSelectListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;
    public final String[] environments;

    @Override
    public final void onClick(DialogInterface dialog, final int which) {
        //切换环境，清空用户登录信息
        editor.putString("Ulogin", "");
        editor.putString("Utoken", "");

        //创建Toast
        Toast.makeText(activity, "已经切换成 " + environments[which] + " 环境", Toast.LENGTH_SHORT).show();
        // Example: config appMode test and which 1 gives beta, so finalUrl takes betaAppUrl; with
        // any other config mode finalUrl is appUrl whatever was picked.
        if (AppUtils.readConfig(activity, "appMode").equals("test")) {
            //写入配置数据
            //更新pref中的配置数据
            //finalUrl为输入环境对应的地址
            //appMode为可用状态的环境名称
            switch (environments[which]) {
                case "beta":
                    editor.putString("finalUrl", AppUtils.readConfig(activity, "betaAppUrl"));
                    break;
                case "test":
                    editor.putString("finalUrl", AppUtils.readConfig(activity, "appUrl"));
                    break;
                case "release":
                    editor.putString("finalUrl", AppUtils.readConfig(activity, "releaseAppUrl"));
                    break;
            }
        } else {
            editor.putString("finalUrl", AppUtils.readConfig(activity, "appUrl"));
        }
        // The picked name is stored even when the else branch ignored it for finalUrl.
        editor.putString("appMode", environments[which]);
        editor.apply();
        activity.alertDialog.dismiss();
    }


    public EnvironmentSelectListener(MainActivity activity, SharedPreferences.Editor editor, String[] environments) {
        this.activity = activity;
        this.editor = editor;
        this.environments = environments;
    }
}
