/*
 * Hosts the animated slide page in a web view and runs a two-way command bridge with its script.
 * Outgoing commands are JSON strings given to callJS, which queues them until onClassRoomConnect
 * marks the script ready. It then replays the queue in order and sends later commands at once
 * through a javascript: URL that calls bridge.receive. Script calls come back through send, move
 * to the UI thread and reach the presenter given to setPresenter.
 */
package com.baijiayun.brtm;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BRTMAnimatedWebView extends LollipopFixedWebView implements BRTMAnimatedPPTContract.View{

    /**
     * False until onClassRoomConnect runs; while false, callJS appends to cachedCommand instead of
     * loading script. Nothing in this class sets it back to false.
     */
    private boolean isJsConnected;
    /**
     * Commands issued before the script is ready, kept in call order and emptied once they are
     * replayed.
     */
    private List<String> cachedCommand = new ArrayList<>();
    private LPAnimatedPPTPresenter presenter;
    /**
     * Page and step from setCurrentPageAndStep; only gotoPage reads them.
     */
    private int currentPage;
    private int currentStep;

    public BRTMAnimatedWebView(Context context) {
        this(context, null);
    }

    public BRTMAnimatedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRTMAnimatedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    private void initWebView(){
        WebSettings wSet = getSettings();
        wSet.setJavaScriptEnabled(true);
        // Exposes this object to page script under the name "bridge", so the page can call send;
        // outgoing commands reach the page through the same name as bridge.receive.
        addJavascriptInterface(this, "bridge");
        //设置滚动条不可见
        setVerticalScrollBarEnabled(false);
        //设置DOM Storage可用
        wSet.setDomStorageEnabled(true);
        // Caps the application cache at 8 * 1024 * 1024 = 8,388,608 bytes.
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        //设置字体不随着手机变化
        getSettings().setTextZoom(100);
        String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        //设置缓存路径
        getSettings().setAppCachePath(appCachePath);
        //允许文件访问
        getSettings().setAllowFileAccess(true);
        //设置允许缓存
        getSettings().setAppCacheEnabled(true);
        //设置允许执行自动播放脚本
        getSettings().setMediaPlaybackRequiresUserGesture(false);

        // 0 is a fully transparent colour, so whatever lies behind this view shows through until
        // the page draws.
        setBackgroundColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许加载混合内容
            getSettings().setMixedContentMode(0);
        }
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                super.openFileChooser(uploadFile, acceptType, capture);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                //证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links load inside this view, by returning false. Any other
                // scheme goes to the system as a browsable ACTION_VIEW intent, and the view keeps
                // its current page.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no app takes the scheme, the error is only printed and true is still
                        // returned, so the view does not try to load the link itself.
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only stores the values; nothing reaches the page until gotoPage is called.
     */
    public void setCurrentPageAndStep(int currentPage, int currentStep) {
        this.currentPage = currentPage;
        this.currentStep = currentStep;
    }

    /**
     * Each navigation method builds a one-key command, here {"name":"next_step"}, and sends it
     * through callJS, so a command issued before the page connects is queued rather than lost.
     */
    public void nextStep() {
        JSONObject doAction = new JSONObject();
        try {
            doAction.put("name", "next_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(doAction.toString());
    }

    public void prevStep() {
        JSONObject doAction = new JSONObject();
        try {
            doAction.put("name", "prev_step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(doAction.toString());
    }

    public void nextPage() {
        JSONObject doAction = new JSONObject();
        try {
            doAction.put("name", "next_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(doAction.toString());
    }

    public void prevPage() {
        JSONObject doAction = new JSONObject();
        try {
            doAction.put("name", "prev_page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(doAction.toString());
    }

    public void sizeChange() {
        JSONObject doAction = new JSONObject();
        try {
            doAction.put("name", "size_change");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(doAction.toString());
    }

    /**
     * The step is kept only when going to the stored page. After setCurrentPageAndStep(3, 2),
     * gotoPage(id, 3) sends step 2, while gotoPage(id, 4) sends step 0.
     */
    public void gotoPage(String docId, int pageIndex) {
        JSONObject doAction = new JSONObject();
        try {
            doAction.put("name", "goto_page");
            doAction.put("doc_id", docId);
            doAction.put("page", pageIndex);
            if (pageIndex == currentPage) {
                doAction.put("step", currentStep);
            } else {
                doAction.put("step", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJS(doAction.toString());
    }

    @Override
    public void onClassRoomConnect() {
        // The flag is set before the replay so each callJS in the loop loads at once; if it were
        // still false, callJS would append to the list being iterated.
        isJsConnected = true;
        for (String action : cachedCommand) {
            callJS(action);
        }
        cachedCommand.clear();
    }

    @Override
    public void callJS(String action) {
        if (!isJsConnected) {
            cachedCommand.add(action);
            return;
        }
        // The action is parsed and serialised again, so a string that is not a JSON object is
        // printed and dropped. The object is inlined as the literal argument of bridge.receive.
        try {
            // Logged at error level, and only when BRTMLogger.enableLog is on.
            BRTMLogger.e("callJs " + action);
            JSONObject object = new JSONObject(action);
            loadUrl("javascript:bridge.receive(" + object + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void send(final String action) {
        // JS calls arrive off the UI thread; post moves the work onto it. Null or empty actions
        // are ignored. presenter is read when the posted task runs, not when script called, and
        // an action with no presenter (not yet set, or the view destroyed) is dropped.
        post(() -> {
            if (!TextUtils.isEmpty(action) && presenter != null) {
                presenter.onJSCallBack(action);
            }
        });
    }

    @Override
    public void destroy() {
        // The presenter is released only after the web view itself is destroyed, and it is cleared
        // so a second destroy does not forward to it again.
        super.destroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    public void setPresenter(LPAnimatedPPTPresenter presenter) {
        this.presenter = presenter;
    }
}
