/*
 * Forwards whiteboard shape requests and event streams to the room server, and listens for laser
 * shapes from construction onward. The six getters return the room server's streams unchanged. The
 * request methods forward their arguments, and the add and append calls first stamp the current
 * user's name on the shape. Request overloads without isLive call the room-server method that
 * takes fewer arguments, while the erase overloads without it pass false.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;

import e.d.r0.handler.LaserShapeConsumer;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BRTMShapeViewModel extends BRTMBaseViewModel {

    public BRTMShapeViewModel(IBRTMSDKContext brtmsdkContext) {
        super(brtmsdkContext);
        subscribe();
    }


    /**
     * Laser shapes are observed on the main thread and handled by LaserShapeConsumer;
     * getObservableOfShapeLaser hands out the same room-server stream to other callers.
     */
    private void subscribe() {
        // 激光笔
        compositeDisposable.add(
                getLPSDKContext().getRoomServer().getObservableOfShapeLaser()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LaserShapeConsumer(this))
        );
    }

    /**
     * 批量涂鸦
     */
    public Observable<BRTMResRoomShapeMultipleModel> getObservableOfShapeAllRes() {
        // Unlike the other getters, this one returns an Observable rather than a Flowable.
        return getLPSDKContext().getRoomServer().getObservableOfShapeAll();
    }

    /**
     * 单个涂鸦
     */
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAdd() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeAdd();
    }

    /**
     * 更新
     */
    public Flowable<BRTMResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeUpdate();
    }

    /**
     * 增量
     */
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAppend() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeAppend();
    }

    /**
     * 激光笔
     */
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeLaser() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeLaser();
    }

    /**
     * 删除
     */
    public Flowable<BRTMResRoomShapeDelModel> getObservableOfShapeDelete() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeDel();
    }


    public void requestPageAllShape(String pageNumber, int type) {
        getLPSDKContext().getRoomServer().requestShapeAll(pageNumber, type);
    }

    public void requestPageAllShape(String pageNumber, int type, String fromId, boolean isLive) {
        getLPSDKContext().getRoomServer().requestShapeAll(pageNumber, type, fromId, isLive);
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel shape, int type) {
        // The name is written onto the caller's shape object in place before the request is sent.
        addShapeUser(shape.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shape, type);
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel shape, int type, boolean isLive) {
        addShapeUser(shape.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shape, type, isLive);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shape) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shape);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shape, boolean isLive) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shape, isLive);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel shape) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shape);
    }

    public void requestShapeAppend(BRTMResRoomShapeSingleModel shape) {
        // Append stamps the user name just as add does.
        addShapeUser(shape.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shape);
    }

    public void requestShapeAppend(BRTMResRoomShapeSingleModel shape, boolean isLive) {
        addShapeUser(shape.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shape, isLive);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel shape) {
        // Laser updates are not stamped with the user name, unlike add and append.
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shape);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel shape, boolean isLive) {
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shape, isLive);
    }

    /**
     * 擦除指定 shape
     */
    public void eraseShape(BRTMResRoomShapeDelModel shape) {
        // Defaults isLive to false.
        eraseShape(shape, false);
    }

    public void eraseShape(BRTMResRoomShapeDelModel shape, boolean isLive) {
        getLPSDKContext().getRoomServer().requestShapeDel(shape, isLive);
    }

    /**
     * 擦除页面所有 shape
     */
    public void eraseAllShapes(BRTMResRoomShapeDelModel shape) {
        // Defaults isLive to false, like eraseShape.
        eraseAllShapes(shape, false);
    }

    public void eraseAllShapes(BRTMResRoomShapeDelModel shape, boolean isLive) {
        // Blanking shapeId on the caller's model is the only difference from eraseShape; per its
        // doc comment, this request erases every shape on the page.
        shape.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(shape, isLive);
    }

    private void addShapeUser(BRTMShapeModel shape) {
        // A null shape is skipped, so the request that follows is still sent.
        if (shape == null) return;
        shape.userName = getLPSDKContext().getCurrentUser().name;
    }
}
