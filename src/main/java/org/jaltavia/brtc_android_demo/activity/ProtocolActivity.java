/*
 * Shows a document page in a WebView. The title and URL come from the "UserProtocolName" and
 * "UserProtocol" intent extras. Tapped links are reloaded in the same view instead of being handed
 * to another app, and load progress is only written to the log.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.jaltavia.brtc_android_demo.R;

public class ProtocolActivity extends AppCompatActivity {
    public TextView protocolNameView;  //协议名
    public WebView webView;       //网页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_protocol);

        webView = findViewById(R.id.webView);
        // With LOAD_CACHE_ELSE_NETWORK, a cached copy is shown even when it is stale, and the
        // network is used only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    //优先使用缓存内容
        webView.getSettings().setJavaScriptEnabled(true);           //启用JS
        webView.getSettings().setUseWideViewPort(true);             //将图片调整到适合WebView大小
        webView.getSettings().setLoadWithOverviewMode(true);        //缩放至屏幕的大小
        protocolNameView = findViewById(R.id.tv_protocol_name);
        Intent intent = getIntent();
        // If the extra is absent, getStringExtra returns null and the title view shows no text.
        protocolNameView.setText(intent.getStringExtra("UserProtocolName"));
        // 加载网页
        webView.loadUrl(intent.getStringExtra("UserProtocol"));           //加载网页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            // 使用webView打开网页，而不是用系统浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        // 装载WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, and only 100 is logged as finished; every lower
                // value logs as still loading.
                if (newProgress == 100) {
                    Log.d("DeBugByCC", "网页加载完成");
                } else {
                    Log.d("DeBugByCC", "加载中");
                }
            }
        });
    }

    /**
     * Only the back id is handled. finish() returns to whichever screen opened this one.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
        }
    }
}
