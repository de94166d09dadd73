package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;

import e.d.r0.handler.BroadcastMessageConsumer;
import e.d.r0.handler.LoginConflictConsumer;
import e.d.r0.handler.RoomCommandConsumer;

/**
 * 全局监听
 */
public class BRTMGlobalViewModel extends BRTMBaseViewModel {

    /**
     * Subscribes as soon as the view model is built, so room commands, broadcasts and login
     * conflicts are handled from the start. Every subscription goes into compositeDisposable,
     * which holds them all together.
     */
    public BRTMGlobalViewModel(IBRTMSDKContext brtmsdkContext) {
        super(brtmsdkContext);
        subscribe();
    }

    private void subscribe() {
        // 收到房间指令
        compositeDisposable.c(
                getLPSDKContext().getRoomServer()
                        .getObservableOfCommandReceive()
                        .i(f.a.m.a.a.a())
                        .j(
                                new RoomCommandConsumer(this),
                                f.a.q.b.a.e,
                                f.a.q.b.a.c,
                                f.a.q.b.a.d
                        )
        );
        // 收到广播消息
        compositeDisposable.c(
                getLPSDKContext().getRoomServer()
                        .getObservableOfCustomCastReceive()
                        .d(getLPSDKContext().getRoomServer().getObservableOfCustomCastCache())
                        .e(f.a.m.a.a.a())
                        .f(new BroadcastMessageConsumer(this))
        );
        // 登录冲突
        compositeDisposable.c(
                getLPSDKContext().getRoomServer()
                        .getObservableOfLoginConflict()
                        .i(f.a.m.a.a.a())
                        .j(
                                new LoginConflictConsumer(this),
                                f.a.q.b.a.e,
                                f.a.q.b.a.c,
                                f.a.q.b.a.d
                        )
        );
    }
}
