/*
 * Base for the room's view models: it holds the SDK context and one CompositeDisposable that
 * subclasses add their subscriptions to, and destroy() disposes them all at once.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A view model of the room; its subscriptions end with destroy().
 */
public class BRTMBaseViewModel {
    private final IBRTMSDKContext sdkContext;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BRTMBaseViewModel(IBRTMSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public IBRTMSDKContext getLPSDKContext() {
        return sdkContext;
    }

    public void destroy() {
        // After dispose, any disposable later added to this container is disposed at once, so a
        // view model can't be revived.
        compositeDisposable.dispose();
    }
}
