package app.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.ui.widget.ClearTextClickListener;
import app.ui.widget.FocusIndicatorListener;

/**
 * Reads the app's configuration: the manifest meta-data and the environment chosen in test builds.
 * app.util.AppUtils, app.util.ConfigUtil and base.util.config.AppConfig read through this class.
 */
public class AppUtils {

    /**
     * A meta-data value of the manifest as text ("" when it is missing). Numbers written in the
     * manifest come back as their decimal text.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The environment ("test", "beta" or "release"): the one picked in the environment dialog
     * (pref "appMode"), else the build's "appMode" meta-data.
     */
    public static String getEnv(Context context) {
        return context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE)
                .getString("appMode", getMetaData(context, "appMode"));
    }

    /**
     * clearButton empties input; it is shown when input gains focus with text in it.
     */
    public static void bindClearButton(EditText input, View clearButton) {
        clearButton.setOnClickListener(new ClearTextClickListener(input));
        input.setOnFocusChangeListener(new FocusIndicatorListener(input, clearButton));
    }
}
