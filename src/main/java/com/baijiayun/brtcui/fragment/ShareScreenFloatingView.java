/*
 * Inflates a layout once and pairs it with fixed window parameters. show and dismiss then add the
 * view to the window manager and remove it, and the shown flag makes repeated calls of either one
 * do nothing. findViewById reaches the inflated views, and it works before show as well.
 */
package com.baijiayun.brtcui.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

/**
 * Small window over other apps (needs the overlay permission), shown while the screen is shared
 * with the app in the background.
 */
public class ShareScreenFloatingView {
    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams params;
    private boolean shown;

    public ShareScreenFloatingView(Context context, @LayoutRes int layoutId) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(layoutId, null);
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for such windows, so TYPE_PHONE
        // is used only on older versions. FLAG_NOT_FOCUSABLE sends key input to the windows behind
        // this one.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the top corner on the end side, which is the right in left-to-right layouts.
        params.gravity = Gravity.TOP | Gravity.END;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public void show() {
        if (!shown) {
            windowManager.addView(view, params);
            // Set only after addView returns, so if addView throws, the view still counts as not
            // shown.
            shown = true;
        }
    }

    public void dismiss() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }

    public boolean isShown() {
        return shown;
    }
}
