/*
 * Opens the app-private preferences file with the given name once and exposes that handle for
 * callers to read and edit.
 */
package app.sdk.core.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file.
 */
public class SharePreferenceUtil {
    public final SharedPreferences sharedPreferences;

    public SharePreferenceUtil(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
