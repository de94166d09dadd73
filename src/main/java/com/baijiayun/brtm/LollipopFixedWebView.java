package com.baijiayun.brtm;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * Every constructor routes through getFixedContext, so the WebView never receives the caller's
 * context directly.
 */
public class LollipopFixedWebView extends WebView {

    // Wraps the context with a default configuration before handing it to the WebView.
    public static Context getFixedContext(Context context) {
        // An empty Configuration overrides no fields, so resources keep the base values while the
        // view gets a separate Context object.
        return context.createConfigurationContext(new Configuration());
    }

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }
}
