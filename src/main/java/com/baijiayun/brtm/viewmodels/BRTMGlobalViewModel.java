/*
 * Subscribes, at construction, to three room-server streams: room commands, custom broadcasts (the
 * live stream merged with the cached one) and login conflicts. Each stream is moved onto the
 * Android main thread and handed to a consumer that receives this view model. All three
 * subscriptions are held in the inherited compositeDisposable.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;

import e.d.r0.handler.BroadcastMessageConsumer;
import e.d.r0.handler.LoginConflictConsumer;
import e.d.r0.handler.RoomCommandConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 全局监听
 */
public class BRTMGlobalViewModel extends BRTMBaseViewModel {

    public BRTMGlobalViewModel(IBRTMSDKContext brtmsdkContext) {
        super(brtmsdkContext);
        // Subscribing from the constructor makes the listeners live as soon as the object exists,
        // and each consumer gets this before the constructor has returned.
        subscribe();
    }

    /**
     * The cached custom-cast stream is merged with the live one, so both feed the same
     * BroadcastMessageConsumer in one subscription.
     */
    private void subscribe() {
        // 收到房间指令
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfCommandReceive()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new RoomCommandConsumer(this)
                        )
        );
        // 收到广播消息
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfCustomCastReceive()
                        .mergeWith(getLPSDKContext().getRoomServer().getObservableOfCustomCastCache())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BroadcastMessageConsumer(this))
        );
        // 登录冲突
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfLoginConflict()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new LoginConflictConsumer(this)
                        )
        );
    }
}
