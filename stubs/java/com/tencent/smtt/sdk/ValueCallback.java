// Stand-in for Tencent's X5 ValueCallback (not served): the platform's callback under the X5 name.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
