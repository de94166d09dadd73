/*
 * Creates a Flowable with BUFFER backpressure, so values a subscriber has not yet requested are
 * queued instead of dropped.
 */
package com.baijiayun.brtm.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

public class BRTMFlowable {
    public static <T> Flowable<T> create(FlowableOnSubscribe<T> source) {
        return Flowable.create(source, BackpressureStrategy.BUFFER);
    }
}
