/*
 * Bridges the shape view model's event streams to a WhiteboardView, drawing only the shapes that
 * belong to the document and page the view currently shows. The owner constructs it, calls
 * subscribe once to attach the add, delete, full-state, update, laser and append streams, and
 * calls destroy to release them; every stream is observed on the Android main thread. Each handler
 * first adds the small-blackboard prefix to the event's docId when its message type carries that
 * prefix. It then checks the page, and either hands raw models to a view with no width yet or
 * converts them to Shape objects scaled to the view's size and offsets. Laser events also share
 * one timer that erases the laser shape after a pause.
 */
package com.baijiayun.brtm;

import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WhiteboardViewShapeHelper {
    /**
     * Holds every stream subscription made in subscribe so destroy can cancel them together; once
     * it is disposed, RxJava disposes anything added to it later at once, so subscribe after
     * destroy attaches nothing lasting.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private BRTMSDKContextImpl brtmsdkContext;
    private WhiteboardView whiteboardView;
    /**
     * The single pending laser-removal timer; handleLaserShape replaces it on each laser event, so
     * only the latest one can fire.
     */
    private Disposable disposableOfLaserTimer;
    private BRTMShapeViewModel shapeViewModel;
    /**
     * Starts true and is read by the laser filter at each event, so a change applies to the next
     * laser event rather than to a laser already drawn, which the timer still removes.
     */
    private boolean enableLaserShape = true;

    public WhiteboardViewShapeHelper(BRTMSDKContextImpl brtmsdkContext, WhiteboardView whiteboardView) {
        this.brtmsdkContext = brtmsdkContext;
        this.whiteboardView = whiteboardView;
        // The view model is fetched once here; subscribe attaches to its streams and destroy drops
        // the reference.
        this.shapeViewModel = brtmsdkContext.getShapeVM();
    }

    /**
     * Both docId and page must match what the view shows. The view's docId is the receiver of
     * equals, so it must not be null, while a null argument just gives false. The docId passed in
     * is expected to carry the small-blackboard prefix already, e.g. "s_5" for small-blackboard
     * doc 5.
     */
    private boolean isCurrentPageShape(String docId, int page) {
        return whiteboardView.getDocId().equals(docId) && whiteboardView.getPage() == page;
    }

    public void destroy() {
        // The timer is disposed first so a pending laser removal cannot run after the view
        // reference is cleared below.
        BRTMRxUtils.dispose(disposableOfLaserTimer);
        brtmsdkContext = null;
        whiteboardView = null;
        shapeViewModel = null;
        compositeDisposable.dispose();
    }

    public void enableLaserShape(boolean enableLaserShape) {
        this.enableLaserShape = enableLaserShape;
    }

    /**
     * Draws a laser point from another user. The model is renamed in place to the fixed id
     * "laser", so every laser point reaches onShapesUpdate under that one id and the timer can
     * erase it with onShapeDelete("laser").
     */
    public void handleLaserShape(BRTMResRoomShapeSingleModel singleModel) {
        if (singleModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            singleModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + singleModel.docId;
        }
        // The current user's own laser events stop here, before the timer is reset, so they
        // neither draw nor postpone removal of another user's laser.
        if (brtmsdkContext.getCurrentUser().getUserId().equals(singleModel.userId))
            return;

        singleModel.shape.id = "laser";
        singleModel.shape.number = "laser_shape";

        // the laser shape is removed 3 seconds after the last one arrived
        BRTMRxUtils.dispose(disposableOfLaserTimer);
        disposableOfLaserTimer = Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    whiteboardView.onShapeDelete("laser");
                });
        ArrayList<Shape> all = new ArrayList<>();
        // Conversion scales the model to the view's current width, height and offsets; a null
        // result draws nothing, but the timer started above still runs.
        Shape shape = BRTMShapeConverter.getShapeFromModel(singleModel.shape, whiteboardView.getCurrentWidth(), whiteboardView.getCurrentHeight(), whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight());
        if (shape != null) {
            all.add(shape);
            whiteboardView.onShapesUpdate(all);
        }
    }

    public void subscribe() {
        compositeDisposable.add(shapeViewModel.getObservableOfShapeAdd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shapeSingleModel -> {
                    if (shapeSingleModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
                        shapeSingleModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeSingleModel.docId;
                    }
                    if (isCurrentPageShape(shapeSingleModel.docId, shapeSingleModel.page)) {
                        // A width of 0 means the view has no size to scale to, so the raw model is
                        // handed over for the view to keep; otherwise it is converted with the
                        // current width, height and offsets.
                        if (whiteboardView.getCurrentWidth() == 0) {
                            whiteboardView.onShapeModelAdd(shapeSingleModel.shape);
                        } else {
                            Shape shape = BRTMShapeConverter.getShapeFromModel(shapeSingleModel.shape, whiteboardView.getCurrentWidth(), whiteboardView.getCurrentHeight(), whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight());
                            // A model that cannot be converted drops the event without drawing
                            // anything.
                            if (shape == null) return;
                            whiteboardView.onShapeAdd(shape);
                        }
                    }
                }));

        compositeDisposable.add(shapeViewModel.getObservableOfShapeDelete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shapeDeleteModel -> {
                    if (shapeDeleteModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
                        shapeDeleteModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeDeleteModel.docId;
                    }
                    if (isCurrentPageShape(shapeDeleteModel.docId, shapeDeleteModel.page)) {
                        // An empty or null shapeId clears every shape on the page; otherwise it
                        // holds either one id or a comma-separated list of ids.
                        if (TextUtils.isEmpty(shapeDeleteModel.shapeId)) {
                            whiteboardView.onShapeClear();
                        } else {
                            String shapeIds = shapeDeleteModel.shapeId;
                            if (shapeIds.contains(",")) {
                                // Example: "a,,b" splits to "a", "" and "b", and the empty middle
                                // entry is skipped; "a," splits to just "a" because split drops
                                // trailing empty strings.
                                String[] ids = shapeIds.split(",");
                                for (String id : ids) {
                                    if (!TextUtils.isEmpty(id)) {
                                        whiteboardView.onShapeDelete(id);
                                    }
                                }
                            } else {
                                whiteboardView.onShapeDelete(shapeIds);
                            }
                        }
                    }
                }));

        compositeDisposable.add(shapeViewModel.getObservableOfShapeAllRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shapeAllResModel -> {
                    if (shapeAllResModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
                        shapeAllResModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeAllResModel.docId;
                    }
                    // A full-state response: shapeList becomes the page's whole set, then
                    // shapeAppendList is applied on top of it, in that order.
                    if (isCurrentPageShape(shapeAllResModel.docId, shapeAllResModel.page)) {
                        ArrayList<Shape> all = new ArrayList<>();
                        if (whiteboardView.getCurrentWidth() == 0) {
                            // With width 0 both lists go over as raw models, null or not.
                            whiteboardView.setShapeModels(shapeAllResModel.shapeList);
                            whiteboardView.onShapeModelAppend(shapeAllResModel.shapeAppendList);
                        } else {
                            // When shapeList is null, onShapeAll is not called and the shapes
                            // already on the view stay; models that cannot be converted are left
                            // out of the list.
                            if (shapeAllResModel.shapeList != null) {
                                for (BRTMShapeModel shapeModel : shapeAllResModel.shapeList) {
                                    Shape shape = BRTMShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getCurrentWidth(), whiteboardView.getCurrentHeight(), whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight());
                                    if (shape == null) continue;
                                    all.add(shape);
                                }
                                whiteboardView.onShapeAll(all);
                            }

                            if (shapeAllResModel.shapeAppendList != null) {
                                for (BRTMShapeModel shapeModel : shapeAllResModel.shapeAppendList) {
                                    Shape shape = BRTMShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getCurrentWidth(), whiteboardView.getCurrentHeight(), whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight());
                                    if (shape == null) continue;
                                    // The cast expects every append model to convert to a
                                    // DoodleShape; each stroke is appended one by one with its own
                                    // smooth flag.
                                    whiteboardView.onShapeAppend((DoodleShape) shape, shapeModel.smooth);
                                }
                            }
                        }
                    }
                }));

        compositeDisposable.add(shapeViewModel.getObservableOfShapeUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shapeUpdateModel -> {
                    // updates from the current user pass only when they carry exactly one Text shape
                    if (shapeUpdateModel.userId.equals(brtmsdkContext.getCurrentUser().getUserId())) {
                        // A null list or a list of several shapes from the current user is dropped
                        // as well; this check looks only at userId, so it runs before the prefix
                        // is added.
                        if (shapeUpdateModel.shapeList != null && shapeUpdateModel.shapeList.size() == 1
                                && shapeUpdateModel.shapeList.get(0).name == BRTMConstants.ShapeType.Text) {
                            // single Text shape, let it through
                        } else {
                            return;
                        }
                    }

                    if (shapeUpdateModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
                        shapeUpdateModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeUpdateModel.docId;
                    }
                    if (isCurrentPageShape(shapeUpdateModel.docId, shapeUpdateModel.page)) {
                        // Null or empty lists end here, so neither onShapeModelsUpdate nor
                        // onShapesUpdate is called with nothing.
                        if (BRTMUtils.isEmptyList(shapeUpdateModel.shapeList)) return;
                        // A view with no width yet receives the models themselves, as in the
                        // add handler; they take the place of its waiting models of the same id.
                        if (whiteboardView.getCurrentWidth() == 0) {
                            whiteboardView.onShapeModelsUpdate(shapeUpdateModel.shapeList);
                        } else {
                            ArrayList<Shape> all = new ArrayList<>();
                            for (BRTMShapeModel shapeModel : shapeUpdateModel.shapeList) {
                                Shape shape = BRTMShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getCurrentWidth(), whiteboardView.getCurrentHeight(), whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight());
                                if (shape == null) continue;
                                all.add(shape);
                            }
                            // Models that cannot be converted are skipped, so this list can be
                            // shorter than shapeList, or even empty.
                            whiteboardView.onShapesUpdate(all);
                        }
                    }
                }));

        // laser shapes only pass while enabled and when they belong to the shown page
        Predicate<BRTMResRoomShapeSingleModel> laserFilter = shapeLaserModel -> enableLaserShape
                && TextUtils.equals((shapeLaserModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)
                ? BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX : "") + shapeLaserModel.docId, whiteboardView.getDocId())
                && shapeLaserModel.page == whiteboardView.getPage();
        // The filter runs before handleLaserShape, so it adds the small-blackboard prefix to the
        // docId as handleLaserShape does.
        compositeDisposable.add(shapeViewModel.getObservableOfShapeLaser().filter(laserFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleLaserShape));

        // Append events add to a doodle on the shown page: with width 0 the raw model is handed to
        // the view, otherwise it is converted and appended with its smooth flag, using the same
        // DoodleShape cast as the full-state handler.
        compositeDisposable.add(shapeViewModel.getObservableOfShapeAppend()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shapeAppendModel -> {
                    if (shapeAppendModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
                        shapeAppendModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeAppendModel.docId;
                    }
                    if (isCurrentPageShape(shapeAppendModel.docId, shapeAppendModel.page)) {
                        if (whiteboardView.getCurrentWidth() == 0) {
                            whiteboardView.onShapeModelAppend(shapeAppendModel.shape);
                        } else {
                            Shape shape = BRTMShapeConverter.getShapeFromModel(shapeAppendModel.shape, whiteboardView.getCurrentWidth(), whiteboardView.getCurrentHeight(), whiteboardView.getOffsetWidth(), whiteboardView.getOffsetHeight());
                            if (shape != null)
                                whiteboardView.onShapeAppend((DoodleShape) shape, shapeAppendModel.shape.smooth);
                        }
                    }
                }));
    }


}
