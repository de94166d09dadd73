package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Form and configuration helpers; the configuration is read by app.common.util.AppUtils.
 */
public class AppUtils {

    public static String readConfig(Context context, String key) {
        return app.common.util.AppUtils.getMetaData(context, key);
    }

    /**
     * True when every input holds text; an input tagged -1 is optional and not checked.
     */
    public static boolean isAllFilled(EditText[] inputs) {
        for (EditText input : inputs) {
            if (!Integer.valueOf(-1).equals(input.getTag()) && TextUtils.isEmpty(input.getText())) {
                return false;
            }
        }
        return true;
    }
}
