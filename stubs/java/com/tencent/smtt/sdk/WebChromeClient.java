// Stand-in for Tencent's X5 WebChromeClient (not served): called by WebView from the platform's chrome client.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    /**
     * The older file chooser call; the platform web view does not make it.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    /**
     * False: no file chooser is shown.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    public static class FileChooserParams {
        private final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }
    }
}
