/*
 * Creates a plain Observable from an emitter source; unlike BRTMFlowable, no backpressure strategy
 * applies.
 */
package com.baijiayun.brtm.util;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class BRTMObservable {
    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return Observable.create(source);
    }
}
