/*
 * Generic result callback: a T value, or a BRTMError.
 */
package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.context.BRTMError;

public interface IBRTMResponseCallback<T> {
    void onResponse(T response);

    void onFailure(BRTMError error);
}
