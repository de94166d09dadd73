/*
 * Shows a zoomable page image and draws whiteboard shapes over it, turning touches into new or
 * edited shapes and taking in shapes from elsewhere. onTouchEvent picks a handler from
 * shapeOperateMode and shapeType: freehand strokes, custom figures, text boxes, a laser pointer,
 * an eraser, or selection with drag and scale. Local results go out through IBRTMShapeSendListener
 * as whole shapes, append segments, updates and erasures. Remote data arrives through the onShape*
 * methods, or as BRTMShapeModel entries that wait in queues until resetDisplayRec converts them at
 * the current display size. shapeList holds committed shapes in paint order. onDraw paints the
 * image, then those shapes, then in-progress strokes, the laser and selection frames.
 */
package com.baijiayun.brtm;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.BRTMWhiteboardViewInfo;
import com.baijiayun.brtm.ppt.photoview.IOnTapListener;
import com.baijiayun.brtm.ppt.photoview.PhotoView;
import com.baijiayun.brtm.ppt.shape.BitmapShape;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.LaserShape;
import com.baijiayun.brtm.ppt.shape.OvalShape;
import com.baijiayun.brtm.ppt.shape.RectBoundaryShape;
import com.baijiayun.brtm.ppt.shape.RectShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.ppt.shape.ShapeRegionInfo;
import com.baijiayun.brtm.ppt.shape.TextShape;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.util.DisplayUtils;
import com.baijiayun.brtm.util.ShapeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WhiteboardView extends PhotoView {

    private final String TAG = WhiteboardView.class.getCanonicalName();

    /**
     * Used in two units: as the side, in view pixels, of the square eraser hit box, and, after
     * DisplayUtils.dip2px, as the distance the laser point is lifted above the touch.
     */
    private static final float ERASER_WIDTH = 20;
    private static final int PAINT_DEFAULT_COLOR = Color.parseColor("#FFF69A21");
    public static final int DEFAULT_INDEX = 0;

    /**
     * page is the page within the current document and pageId its page id; getPage returns pageId
     * only when docId equals BRTMConstants.WHITEBOARD_DOC_ID.
     */
    private int page;
    private int pageId;
    /**
     * Sequence number of the next append segment of the local stroke. doSendShapeAppend sends it
     * and then increments it, and touchEnd sets it back to 0, so each stroke numbers its segments
     * from 0.
     */
    private int index;

    /**
     * Last non-zero layout size from onLayout. It bounds the page in the animated-PPT branch of
     * drawingInBound and clamps the text box in editText.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Display size of the document, set by invalidateShape or the setters. It goes into every
     * BRTMWhiteboardViewInfo and into model-to-shape conversion.
     */
    private int currentWidth;
    private int currentHeight;
    /**
     * Margins of the page inside the view in animated-PPT mode. The constructor sets them to 0,
     * and getOffsetWidth/getOffsetHeight expose them only while isAnimPPT is true.
     */
    private int offsetWidth;
    private int offsetHeight;

    /**
     * Text shape being edited. A double tap on a TextShape sets it, and sendDrawTextConfirmed
     * creates it. editText and invalidateTextBoundary clear it, so the next confirmation makes a
     * new shape.
     */
    private Shape textShape;

    private WhiteboardViewShapeHelper shapeHelper;

    /**
     * Committed shapes in paint order: later entries are drawn over earlier ones, so hit tests
     * walk the list backwards to find the topmost shape first. While a selection rectangle is
     * being dragged, that rectangle is also kept here.
     */
    private ArrayList<Shape> shapeList = new ArrayList<>();
    /**
     * Models waiting for conversion. resetDisplayRec drains the queue into shapeList once a
     * display size is known, and invalidateShape refills it with the current shapes before a
     * resize.
     */
    private ConcurrentLinkedQueue<BRTMShapeModel> shapeModelList = new ConcurrentLinkedQueue<>();
    // 后续操作的shape
    private Shape mDrawingShape;
    /**
     * Carrier for the append segments of the local stroke. Each send replaces its points with the
     * buffered ones and copies mDrawingShape's number, so every segment names the stroke it
     * belongs to.
     */
    private DoodleShape mDrawingShapeForAppend;
    /**
     * Document-space top-left corner of the text box; sendDrawTextConfirmed places new text there
     * and returns at once while it is null.
     */
    private PointF mTextEditSourcePoint;
    /**
     * Rectangle shown around the text box while editing. onTextShapeChange stretches it to fit the
     * text as it is drawn.
     */
    private Shape mTextEditBoundary;
    /**
     * The single selected shape. drawBoundaryRect sets it, moveSingleShape drags or scales it, and
     * eraseShapes reports its id.
     */
    private Shape mMoveShape;
    /**
     * Rubber-band rectangle of an area selection. Its start and end points are in document
     * coordinates, while mDrawingRectSourcePoint keeps the raw start so overlap tests can run in
     * view coordinates.
     */
    private RectShape mDrawingRectShape;
    private PointF mDrawingRectSourcePoint;
    /**
     * Custom figure (line, rectangle, oval and so on) being dragged out. Once committed it stays
     * referenced but is flagged hasAddedToPaintList, so drawCustomShape skips it.
     */
    private Shape mCustomShape;
    /**
     * Laser point, created on the first laser touch and reused afterwards. The hide timer only
     * marks it invalid.
     */
    private LaserShape mLaserShape;
    /**
     * Raw touch position at the previous drag step, truncated or rounded to int. Drag deltas are
     * taken against it after both points go through transferToScaledPoint.
     */
    private int previousX, previousY;

    private GestureDetector mGestureDetector;
    private IOnTapListener onTapListener;

    private Paint mShapePaint;
    private Paint mCustomShapePaint;
    private Paint mSelectedUPRectPaint;

    private IBRTMShapeSendListener shapeSendListener;

    //audioPPT audioPPT模式下的draw
    private boolean isAnimPPT = false;
    // 是否有操作PPT的画笔画图等权限
    private boolean isPPTAuth = true;
    // animPPT 翻页相关
    public AtomicBoolean isAnimPPTPageChange = new AtomicBoolean(false);

    private boolean mTouchEnable = true;
    private boolean mFlipEnable = true;

    private BRTMConstants.ShapeOperateMode shapeOperateMode = BRTMConstants.ShapeOperateMode.Normal;

    /**
     * Text size as a fraction of the view info width. For example, 0.02 × 1000 gives a text size
     * of 20, used both to size the edit box and as the text size of new text.
     */
    private float mPaintTextSize = 0.02f;
    private float PAINT_DEFAULT_SIZE = 4;
    private float CUSTOM_PAINT_DEFAULT_SIZE = 2;
    /**
     * shapeType is the active tool. customShapeType remembers the last custom figure type, and
     * setCustomShapeType updates both.
     */
    private BRTMConstants.ShapeType shapeType = BRTMConstants.ShapeType.Doodle;
    private BRTMConstants.ShapeType customShapeType = BRTMConstants.ShapeType.StraightLine;

    private boolean h5WebViewConsumeEvent = true;
    /**
     * Set when DocumentTouchMode is requested. onAnimTouchEvent then forwards touches to PhotoView
     * instead of swallowing them.
     */
    private boolean animPPTConsumeEvent = false;

    private OnWindowSizeListener onWindowSizeListener;

    /**
     * 1 when custom figures are drawn dashed and 0 when solid. setCustomShapeStrokeWidth changes
     * it, and arrows and solid figures ignore it.
     */
    private int mDashType;

    /**
     * Remote strokes still being drawn, keyed by shape number, each holding the points of all
     * segments received so far. A LinkedHashMap keeps arrival order, so drawAppendingShape paints
     * older strokes first.
     */
    private LinkedHashMap<String, DoodleShape> appendingShapeMap;
    /**
     * Segments received per stroke number, kept sorted by their index so the merged point list
     * follows drawing order even when segments arrive out of order.
     */
    private HashMap<String, ArrayList<DoodleShape>> appendedShapeMap;
    /**
     * Append segments received as models, replayed through handleShapeAppend by resetDisplayRec.
     */
    private ArrayList<BRTMShapeModel> appendedShapeModelList;

    /**
     * Scratch list refilled on every draw with the owner labels shown on a selection frame.
     */
    private ArrayList<String> ownerOfShapeList;
    private boolean isShowPaintOwnerEnable = false;
    private String docId;

    /**
     * Clock shared by two throttles: doodle append sends in touchMove, and selection update sends
     * every 400 ms in the move and scale handlers. touchStart resets it.
     */
    private long timestamp;

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(21)
    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.docId = "";
        this.offsetHeight = 0;
        this.offsetWidth = 0;
        this.mDashType = 0;

        this.appendingShapeMap = new LinkedHashMap<>();
        this.appendedShapeMap = new HashMap<>();
        this.appendedShapeModelList = new ArrayList<>();

        this.ownerOfShapeList = new ArrayList<>();

        this.mActivePointerId = INVALID_ID;

        this.pointList = new ArrayList<>();
        this.laserMoveNumber = 0;

        this.isGroupSelected = false;
        this.selectedShapes = new ArrayList<>();

        this.mDrawingRectShapePaintColor = Color.parseColor("#4D000000");
        this.shapeMoveMode = MOVE_MODE_NONE;

        this.useRelativePage = false;
        initParameters();
    }

    /**
     * Drags out a custom figure: ACTION_DOWN creates it, ACTION_MOVE extends it, ACTION_UP commits
     * it to shapeList and sends it. Move and up events that arrive without a started figure return
     * false, so the event is not consumed. Other actions fall through and are consumed.
     */
    private boolean customShapeDrawing(MotionEvent event) {
        if (customShapeType == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Sets the path effect before the paint is copied on the next line, so the new figure
            // takes the current dashed or solid style.
            resetDottedLine();

            // The figure gets its own copy of the paint, so later colour or width changes to
            // mCustomShapePaint leave figures already drawn unchanged.
            Paint defaultPaint = new Paint(mCustomShapePaint);
            mCustomShape = ShapeUtils.createShape(customShapeType, defaultPaint, 0);

            PointF sourcePoint = transferToScaledPoint(event.getX(), event.getY());
            mCustomShape.setSourcePoint(sourcePoint);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mCustomShape == null) {
                return false;
            }

            PointF curPoint = transferToScaledPoint(event.getX(), event.getY());
            mCustomShape.appendPoint(curPoint);
            invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCustomShape == null) {
                return false;
            }

            // 箭头和实心图形不使用虚线
            int dashType = mDashType;
            // Even with dashed lines chosen, arrows and filled figures are committed and sent with
            // dashType 0. The check reads shapeType, which setCustomShapeType keeps equal to
            // customShapeType for custom types.
            if (shapeType == BRTMConstants.ShapeType.Arrow
                    || shapeType == BRTMConstants.ShapeType.DoubleArrow
                    || shapeType == BRTMConstants.ShapeType.RectSolid
                    || shapeType == BRTMConstants.ShapeType.OvalSolid
                    || shapeType == BRTMConstants.ShapeType.IsoscelesTriangleSolid
                    || shapeType == BRTMConstants.ShapeType.RightTriangleSolid) {
                dashType = 0;
            }

            resetDottedLine();
            PointF curPoint = transferToScaledPoint(event.getX(), event.getY());
            mCustomShape.appendPoint(curPoint);

            mCustomShape.dashType = dashType;
            shapeList.add(mCustomShape);
            // From here drawAllShapes paints the figure from shapeList, and drawCustomShape stops
            // drawing it a second time.
            mCustomShape.hasAddedToPaintList = true;
            if (shapeSendListener != null) {
                BRTMWhiteboardViewInfo viewInfo = getWhiteboardViewInfo();
                viewInfo.dashType = dashType;
                shapeSendListener.sendShape(mCustomShape, viewInfo);
            }
        }
        return true;
    }

    /**
     * Paints every valid committed shape with the current image matrix. It iterates over a copy,
     * so changes to shapeList during a draw cannot break the loop. The text shape being edited
     * gets onTextShapeChange as its listener and draws its own edit box. Only when no such shape
     * is in the list is the box drawn here. Remote strokes still in progress are painted last.
     */
    private void drawAllShapes(Canvas canvas) {
        if (shapeList == null) {
            return;
        }

        boolean hasNotDrawTextBoundary = true;
        // 遍历所有的shapes，绘制
        ArrayList<Shape> shapeListCopy = new ArrayList<>(shapeList);
        for (Shape shape : shapeListCopy) {
            if (shape instanceof TextShape) {
                if (textShape != null && TextUtils.equals(shape.id, textShape.id)) {
                    ((TextShape) shape).setOnShapeChangeListener(this::onTextShapeChange);
                    hasNotDrawTextBoundary = false;
                }
            }

            if (shape.isValid()) {
                shape.onDraw(canvas, getImageMatrix(), getRegionInfo(shape));
            }
        }

        if (hasNotDrawTextBoundary)
            drawEditTextBoundary(canvas);

        drawAppendingShape(canvas);
    }

    /**
     * An entry whose number matches the local stroke in progress is skipped, because drawingShape
     * already paints that stroke.
     */
    private void drawAppendingShape(Canvas canvas) {
        if (appendingShapeMap == null || appendingShapeMap.isEmpty())
            return;

        for (Map.Entry<String, DoodleShape> entry : appendingShapeMap.entrySet()) {
            if (mDrawingShape != null) {
                if (entry.getKey().equals(mDrawingShape.number))
                    continue;
            }

            DoodleShape curShape = entry.getValue();
            if (curShape.isValid())
                curShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * Merges one received segment into its remote stroke. A null segment, or one already held for
     * that number, returns false. Otherwise the segment is added, the stroke's segments are sorted
     * by index and their points joined in order. For example, segments 2 then 1 give points of 1
     * followed by 2. A segment with isEnd == 1 finishes the stroke: a shape with the same number
     * in shapeList only takes the segment's id, otherwise the merged doodle is added. Both maps
     * are then cleared for that number. Any other accepted segment returns true.
     */
    private boolean handleShapeAppend(DoodleShape paintAppend, boolean smooth) {
        if (paintAppend == null)
            return false;

        ArrayList<DoodleShape> doodleShapeListAppended =
                appendedShapeMap.get(paintAppend.number);
        if (doodleShapeListAppended != null && doodleShapeListAppended.contains(paintAppend))
            return false;
        if (doodleShapeListAppended == null)
            doodleShapeListAppended = new ArrayList<>();
        doodleShapeListAppended.add(paintAppend);
        // 按追加序号排序
        Collections.sort(doodleShapeListAppended, (first, second) -> Integer.compare(first.index, second.index));

        appendedShapeMap.put(paintAppend.number, doodleShapeListAppended);

        ArrayList<PointF> pointList = new ArrayList<>();
        for (DoodleShape shape : doodleShapeListAppended) {
            pointList.addAll(shape.getPoints());
        }

        // The first segment of a stroke is copied into a new DoodleShape, so later segments keep
        // its paint and attributes while only the point list is replaced.
        DoodleShape doodleShape = appendingShapeMap.get(paintAppend.number);
        if (doodleShape == null) {
            doodleShape = new DoodleShape(null, null, 0);
            doodleShape.copy(paintAppend);
        }
        doodleShape.setSmooth(smooth);
        doodleShape.setPoints(pointList);
        appendingShapeMap.put(paintAppend.number, doodleShape);

        if (paintAppend.isEnd == 1) {
            boolean hasLatestVersionShape = false;

            // Searching from the end finds the most recent shape with this number. If the full
            // shape already arrived, it keeps its place and only learns the id.
            for (int i = shapeList.size() - 1; i >= 0; --i) {
                Shape cur = shapeList.get(i);
                if (paintAppend.number.equals(cur.number)) {
                    cur.id = paintAppend.id;
                    hasLatestVersionShape = true;
                    break;
                }
            }

            if (!hasLatestVersionShape) {
                shapeList.add(doodleShape);
            }

            appendedShapeMap.remove(paintAppend.number);
            appendingShapeMap.remove(paintAppend.number);

            // A finished remote stroke with the same number as the local stroke in progress
            // replaces it, so the local one is dropped from drawing.
            if (mDrawingShape != null) {
                if (paintAppend.number.equals(mDrawingShape.number))
                    mDrawingShape = null;
            }

            return true;
        }

        return true;
    }

    /**
     * Paints the local freehand stroke only until touchEnd moves it into shapeList.
     */
    private void drawingShape(Canvas canvas) {
        if (mDrawingShape == null) {
            return;
        }

        if (mDrawingShape.isValid() && !mDrawingShape.hasAddedToPaintList) {
            mDrawingShape.onDraw(canvas, getImageMatrix());
        }
    }

    private void drawCustomShape(Canvas canvas) {
        if (mCustomShape == null) {
            return;
        }

        if (mCustomShape.isValid() && (!mCustomShape.hasAddedToPaintList)) {
            mCustomShape.onDraw(canvas, getImageMatrix());
        }
    }

    private void drawEditTextBoundary(Canvas canvas) {
        if (mTextEditBoundary == null) {
            return;
        }

        if (mTextEditBoundary.isValid()) {
            mTextEditBoundary.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * The laser is painted only while the laser tool is active in ShapeMode, so switching tools
     * hides it without clearing mLaserShape.
     */
    private void drawLaserShape(Canvas canvas) {
        if (mLaserShape != null && shapeOperateMode == BRTMConstants.ShapeOperateMode.ShapeMode
                && shapeType == BRTMConstants.ShapeType.Point && mLaserShape.isValid()) {
            mLaserShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * Frame of a single selected shape. Before each draw its owner label is rebuilt from
     * mMoveShape's name, passed through BRTMUtils.getEncodePhoneNumber, and left empty when the
     * name is empty.
     */
    private void drawRectBoundaryShape(Canvas canvas) {
        if (mSelectRectBoundaryShape == null) {
            return;
        }

        if (mSelectRectBoundaryShape.isValid()) {
            ownerOfShapeList.clear();
            if (mMoveShape != null && !TextUtils.isEmpty(mMoveShape.name))
                ownerOfShapeList.add(BRTMUtils.getEncodePhoneNumber(mMoveShape.name));
            mSelectRectBoundaryShape.setOwnerList(ownerOfShapeList);
            mSelectRectBoundaryShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * Frame around a group selection. It shows one label per selected shape owner and skips shapes
     * without a name; each label goes through BRTMUtils.getEncodePhoneNumber.
     */
    private void drawMultiShapesRectBoundary(Canvas canvas) {
        if (multiSelectedBoundaryShape == null) {
            return;
        }

        if (multiSelectedBoundaryShape.isValid()) {
            ownerOfShapeList.clear();
            for (Shape shape : selectedShapes) {
                if (TextUtils.isEmpty(shape.name))
                    continue;

                boolean isNewOwner = true;
                for (String owner : ownerOfShapeList) {
                    if (shape.name.equals(owner)) {
                        isNewOwner = false;
                        break;
                    }
                }
                if (isNewOwner)
                    ownerOfShapeList.add(BRTMUtils.getEncodePhoneNumber(shape.name));
            }
            multiSelectedBoundaryShape.setOwnerList(ownerOfShapeList);
            multiSelectedBoundaryShape.onDraw(canvas, getImageMatrix());
        }
    }

    private void drawMoveShape(Canvas canvas) {
        if (mMoveShape == null) {
            return;
        }

        if (mMoveShape.isValid()) {
            mMoveShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * Draws the single frame, the group frame, then the per-shape rectangles of the group, which
     * boundaryShapeList holds in the same order as selectedShapes.
     */
    private void drawingBoundaryShape(Canvas canvas) {
        drawRectBoundaryShape(canvas);
        drawMultiShapesRectBoundary(canvas);

        if (boundaryShapeList != null && !boundaryShapeList.isEmpty()) {
            for (Shape shape : boundaryShapeList) {
                if (shape != null && shape.isValid()) {
                    shape.onDraw(canvas, getImageMatrix());
                }
            }
        }
    }

    /**
     * The call order sets the stacking on screen: committed shapes at the bottom, then the local
     * stroke, the custom figure, the laser, and selection frames on top.
     */
    private void drawingShapes(Canvas canvas) {
        drawAllShapes(canvas);
        drawingShape(canvas);
        drawCustomShape(canvas);
        drawLaserShape(canvas);
        drawingBoundaryShape(canvas);
    }

    // 将从inner view获得的手势坐标转化成document的坐标
    private PointF transferToScaledPoint(float x, float y) {
        final Matrix matrix = getImageMatrix();

        // 获得矩阵中的值
        float[] m = new float[10];
        matrix.getValues(m);

        final float sx = m[Matrix.MSCALE_X];
        final float sy = m[Matrix.MSCALE_Y];
        final float tx = m[Matrix.MTRANS_X];
        final float ty = m[Matrix.MTRANS_Y];

        PointF pointF = new PointF();
        pointF.x = x / sx - tx / sx;
        pointF.y = y / sy - ty / sy;

        return pointF;
    }

    // 将document中的坐标转化成从inner view获得的手势坐标
    private PointF transferToRawPoint(float x, float y) {
        final Matrix matrix = getImageMatrix();

        // 获得矩阵中的值
        float[] m = new float[10];
        matrix.getValues(m);

        final float sx = m[Matrix.MSCALE_X];
        final float sy = m[Matrix.MSCALE_Y];
        final float tx = m[Matrix.MTRANS_X];
        final float ty = m[Matrix.MTRANS_Y];

        PointF pointF = new PointF();
        pointF.x = x * sx + tx;
        pointF.y = y * sy + ty;

        return pointF;
    }

    /**
     * Builds three paints: freehand strokes, custom figures, and the grey one-pixel selection
     * frame dashed five on, five off. It also builds a gesture detector that only needs its
     * double-tap callbacks. Single taps go to onTapListener. In SelectMode a double tap on the
     * topmost TextShape under the finger opens it for editing; elsewhere it is reported as a plain
     * double tap.
     */
    private void initParameters() {
        mShapePaint = new Paint();
        mShapePaint.setDither(true);
        mShapePaint.setColor(PAINT_DEFAULT_COLOR);
        setShapeStrokeWidth(PAINT_DEFAULT_SIZE);
        mShapePaint.setStyle(Paint.Style.STROKE);
        mShapePaint.setAntiAlias(true);
        mShapePaint.setAlpha(0xFF);

        mCustomShapePaint = new Paint();
        mCustomShapePaint.setDither(true);
        mCustomShapePaint.setAntiAlias(true);
        mCustomShapePaint.setColor(PAINT_DEFAULT_COLOR);
        mCustomShapePaint.setStrokeWidth(CUSTOM_PAINT_DEFAULT_SIZE);
        mCustomShapePaint.setStyle(Paint.Style.STROKE);
        mCustomShapePaint.setAlpha(0xFF);

        // 选择框
        mSelectedUPRectPaint = new Paint();
        mSelectedUPRectPaint.setDither(true);
        mSelectedUPRectPaint.setColor(Color.GRAY);
        mSelectedUPRectPaint.setStrokeWidth(1);
        mSelectedUPRectPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mSelectedUPRectPaint.setStyle(Paint.Style.STROKE);
        mSelectedUPRectPaint.setAlpha(0xFF);

        // The listener passed here overrides nothing. Only the double-tap listener set below does
        // any work.
        mGestureDetector = new GestureDetector(WhiteboardView.this.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                });

        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (WhiteboardView.this.onTapListener != null) {
                    WhiteboardView.this.onTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only in select mode can a double tap open text for editing. Opening clears the
                // selection frame and tells the listener which shape was hit.
                if (WhiteboardView.this.shapeOperateMode == BRTMConstants.ShapeOperateMode.SelectMode) {
                    // find the document element on which mouse down
                    for (int i = shapeList.size() - 1; i >= 0; --i) {
                        Shape shape = shapeList.get(i);
                        if (shape instanceof TextShape && shape.isInBoundary(e.getX(), e.getY())) {
                            if (shape.isTouchShape(e.getX(), e.getY())) {
                                WhiteboardView.this.textShape = shape;
                                mTextEditSourcePoint = textShape.getSourcePoint();

                                mTextEditBoundary = ShapeUtils.createShape(BRTMConstants.ShapeType.Rect,
                                        ShapeUtils.getTextEditPaint(), 0);
                                mTextEditBoundary.setSourcePoint(mTextEditSourcePoint);

                                PointF endPoint = new PointF(mTextEditBoundary.getSourcePoint().x,
                                        mTextEditBoundary.getSourcePoint().y);

                                Matrix matrix = getImageMatrix();
                                float[] m = new float[10];
                                matrix.getValues(m);
                                // The edit box is sized from the text's width and height at the
                                // current horizontal zoom, measured from the text's own origin.
                                endPoint.offset(((TextShape) textShape).getTextWidth(m[Matrix.MSCALE_X]),
                                        ((TextShape) textShape).getTextHeight(m[Matrix.MSCALE_X]));

                                mTextEditBoundary.appendPoint(endPoint);

                                mSelectRectBoundaryShape = null;

                                if (WhiteboardView.this.onTapListener != null) {
                                    WhiteboardView.this.onTapListener.onDoubleTapOnShape(shape);
                                }

                                clearBoard(true);
                                return true;
                            }
                        }
                    }
                } else {
                    if (WhiteboardView.this.onTapListener != null) {
                        WhiteboardView.this.onTapListener.onDoubleTapConfirmed();
                    }
                }

                return false;
            }

            // Returning true makes the detector report every event of the second tap as handled,
            // so onTouchEvent returns before any mode handler sees them.
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Removes every selection frame and the per-shape rectangles. selectedShapes, mMoveShape and
     * shapeList are left alone.
     */
    private void clearBoard(boolean invalidate) {
        multiSelectedBoundaryShape = null;
        multiSelectedRectBoundary = null;
        mSelectRectBoundaryShape = null;
        boundaryShapeList.clear();

        if (invalidate)
            invalidate();
    }

    /**
     * Every laser event first cancels a pending hide timer, so a new touch keeps the laser
     * visible. Position updates go out on every fifth move and on release. Three seconds after
     * release the laser is hidden on the main thread. Outside the document area it stays where it
     * was.
     */
    private boolean editLaserShape(MotionEvent event) {
        BRTMRxUtils.dispose(disposableOfLaserTimer);
        int action = event.getAction();
        PointF point = drawingInBound(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            if (mLaserShape == null)
                mLaserShape = (LaserShape) ShapeUtils.createShape(BRTMConstants.ShapeType.Point, mShapePaint, 0);

            if (point != null) mLaserShape.moveShapeTo(point.x, adjustLaserPosition(point.y));
            laserMoveNumber = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mLaserShape == null) return false;
            if (point != null) mLaserShape.moveShapeTo(point.x, adjustLaserPosition(point.y));
            laserMoveNumber++;
            invalidate();
            if (laserMoveNumber % 5 == 0) {
                if (shapeSendListener != null)
                    shapeSendListener.laserShapeUpdate(mLaserShape, getWhiteboardViewInfo());
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mLaserShape == null) return false;
            if (point != null) mLaserShape.moveShapeTo(point.x, adjustLaserPosition(point.y));

            // 发送激光笔位置
            if (shapeSendListener != null)
                shapeSendListener.laserShapeUpdate(mLaserShape, getWhiteboardViewInfo());

            laserMoveNumber = 0;

            // 抬起3秒后隐藏激光笔
            disposableOfLaserTimer = Observable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(timer -> {
                        mLaserShape.setValid(false);
                        invalidate();
                    });
        }
        return true;
    }

    /**
     * The point is drawn above the finger by ERASER_WIDTH, converted from dp to pixels by
     * DisplayUtils.dip2px, so it is not hidden under the fingertip.
     */
    private float adjustLaserPosition(float y) {
        return y - DisplayUtils.dip2px(getContext(), ERASER_WIDTH);
    }

    /**
     * Starts a text box on ACTION_DOWN. Taps outside the page margins return false, and every
     * other action is consumed without effect. The box is two text sizes wide and one high,
     * centred on the touch but pushed inward near the left or top edge. Example: with text size 20
     * and the touch 100 px from the left margin, the box spans −20 to +20 around it. At 5 px it
     * spans −5 to +35, still 40 wide. Clearing textShape makes the next confirmation create new
     * text.
     */
    private boolean editText(MotionEvent event) {
        final int action = event.getAction();
        PointF defaultPoint;

        if (action == MotionEvent.ACTION_DOWN) {
            float tx;
            float ty;
            // In animated-PPT mode the page does not pan, so the fixed offsets stand in for the
            // matrix translation as margins.
            if (isAnimPPT) {
                // 如果是audio ppt的模式，视图将不会进行平移
                tx = offsetWidth;
                ty = offsetHeight;
            } else {
                final Matrix matrix = getImageMatrix();

                float[] m = new float[10];
                matrix.getValues(m);
                tx = m[Matrix.MTRANS_X];
                ty = m[Matrix.MTRANS_Y];
            }
            if (isEditTextInValid(event, tx, ty)) {
                return false;
            }
            textShape = null;

            int textSize = (int) (mPaintTextSize * getWhiteboardViewInfo().viewWidth);

            mTextEditSourcePoint = transferToScaledPoint(event.getX(), event.getY());

            float leftX;
            float leftY;
            float rightX;
            float rightY;

            leftX = -Math.min(textSize * 2 / 2f, event.getX() - tx);
            rightX = Math.min(textSize * 2 + leftX, viewWidth - event.getX() - tx);
            leftY = -Math.min(textSize / 2f, event.getY() - ty);
            rightY = Math.min(textSize + leftY, viewHeight - event.getY() - ty);

            mTextEditSourcePoint.offset(leftX, leftY);
            mTextEditBoundary = ShapeUtils.createShape(BRTMConstants.ShapeType.Rect,
                    ShapeUtils.getTextEditPaint(), 0);
            mTextEditBoundary.setSourcePoint(mTextEditSourcePoint);

            defaultPoint = transferToScaledPoint(event.getX(), event.getY());
            defaultPoint.offset(rightX, rightY);

            mTextEditBoundary.appendPoint(defaultPoint);

            invalidate();
        }
        return true;
    }

    /**
     * Ends text editing: the box, its origin and the edited shape are dropped, so a later
     * sendDrawTextConfirmed does nothing until a new box is placed.
     */
    public void invalidateTextBoundary() {
        if (mTextEditBoundary == null && mTextEditSourcePoint == null) {
            return;
        }
        mTextEditBoundary = null;
        mTextEditSourcePoint = null;
        this.textShape = null;
        invalidate();
    }

    /**
     * Arrows and filled figures always get a solid line. Otherwise the dash effect is put back
     * when dashing is on. With mDashType 0 the paint is left as is; setCustomShapeStrokeWidth
     * already removed the effect when a solid width was chosen.
     */
    private void resetDottedLine() {
        if (shapeType == BRTMConstants.ShapeType.Arrow
                || shapeType == BRTMConstants.ShapeType.DoubleArrow
                || shapeType == BRTMConstants.ShapeType.RectSolid
                || shapeType == BRTMConstants.ShapeType.OvalSolid
                || shapeType == BRTMConstants.ShapeType.IsoscelesTriangleSolid
                || shapeType == BRTMConstants.ShapeType.RightTriangleSolid) {
            mCustomShapePaint.setPathEffect(null);
        } else if (mDashType == 1) {
            mCustomShapePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        }
    }

    /**
     * Union of the boundaries of all selected shapes, as grown by updateMultiSelectBoundary. The
     * group frame is sized from it.
     */
    private RectF multiSelectedRectBoundary;
    /**
     * Freehand points buffered since the last append send; doSendShapeAppend sends them and
     * empties the list.
     */
    private ArrayList<PointF> pointList;
    /**
     * Laser moves since the last press or release; every fifth one sends a position update.
     */
    public int laserMoveNumber;
    /**
     * One rectangle per selected shape, kept at the same indices as selectedShapes.
     * scaleMultiShapes reads it by the shape's index, and drawSelectRect removes from both lists
     * at the same index.
     */
    private List<Shape> boundaryShapeList = new ArrayList<>();
    /**
     * Pointer that started the current freehand stroke, or INVALID_ID after touchEnd.
     */
    private int mActivePointerId;
    private final int INVALID_ID = -1;
    /**
     * True while a drag that began inside the group selection is moving the group. It is cleared
     * on release once the update is sent.
     */
    private boolean isGroupSelected;
    @SuppressWarnings("CanBeFinal")
    private List<Shape> selectedShapes;
    private int mDrawingRectShapePaintColor;
    private RectBoundaryShape multiSelectedBoundaryShape;
    private static final int MOVE_MODE_NONE = -1;
    private static final int MOVE_MODE_SINGLE_SHAPE_SELECT = 1;
    private static final int MOVE_MODE_MULTIPLE_SHAPE_SELECT = 2;
    private static final int MOVE_MODE_SINGLE_SHAPE_SCALE = 3;
    private static final int MOVE_MODE_MULTIPLE_SHAPE_SCALE = 4;
    private static final int MOVE_MODE_SINGLE_SHAPE_DRAG = 5;
    private static final int MOVE_MODE_MULTIPLE_SHAPE_DRAG = 6;
    private static final int MOVE_MODE_SELECT = 7;

    private int shapeMoveMode;

    private boolean useRelativePage;

    /**
     * Frame with scale and rotate handles around mMoveShape. Its scale direction tells
     * moveSingleShape whether to scale or translate.
     */
    private RectBoundaryShape mSelectRectBoundaryShape;

    /**
     * 更新rect boundary的size
     */
    private void updateMultiSelectBoundary(RectF boundary) {
        if (multiSelectedRectBoundary == null) {
            multiSelectedRectBoundary = boundary;
        } else {
            multiSelectedRectBoundary.left = Math.min(boundary.left, multiSelectedRectBoundary.left);
            multiSelectedRectBoundary.top = Math.min(boundary.top, multiSelectedRectBoundary.top);
            multiSelectedRectBoundary.right = Math.max(boundary.right, multiSelectedRectBoundary.right);
            multiSelectedRectBoundary.bottom = Math.max(boundary.bottom, multiSelectedRectBoundary.bottom);
        }
    }

    /**
     * 根据选择区域，返回选择到的图形，主要用于判断是否需要移动选择的区域
     */
    private boolean decideMultiShapeSelect(MotionEvent event) {
        if (!selectedShapes.isEmpty()) {
            if (multiSelectedBoundaryShape == null) {
                for (Shape shape : selectedShapes) {
                    if (shape.isInBoundary(event.getX(), event.getY())) {
                        isGroupSelected = true;
                        break;
                    }
                }
            } else {
                PointF pointScale = transferToScaledPoint(event.getX(), event.getY());
                if (multiSelectedBoundaryShape.isInBoundary(pointScale.x, pointScale.y)) {
                    isGroupSelected = true;
                }
            }

            if (!isGroupSelected) {
                if (!selectedShapes.isEmpty()) {
                    selectedShapes.clear();
                }
                clearBoard(true);
            }

            previousX = (int) event.getX();
            previousY = (int) event.getY();
            return true;

        }

        return false;
    }

    /**
     * 判断矩形顶点框顶点是否可以放大
     */
    private boolean decideMultiShapeScale(MotionEvent event) {
        if (multiSelectedBoundaryShape != null) {
            PointF pointScale = transferToScaledPoint(event.getX(), event.getY());

            int scaleOperatorDir = multiSelectedBoundaryShape.isInScaleRect(pointScale.x, pointScale.y);
            multiSelectedBoundaryShape.setScaleOperatorDir(scaleOperatorDir);

            if (scaleOperatorDir >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据选择区域，返回选择到的图形，主要用于判断是否需要移动选择的区域
     */
    private boolean decideSingleShapeSelect(MotionEvent event) {
        for (int i = shapeList.size() - 1; i >= 0; --i) {
            Shape shape = shapeList.get(i);

            if (shape.isInBoundary(event.getX(), event.getY())) {
                if (shape.isTouchShape(event.getX(), event.getY())) {
                    drawBoundaryRect(shape);

                    previousX = (int) event.getX();
                    previousY = (int) event.getY();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断矩形顶点框顶点是否可以放大
     */
    private boolean decideSingleShapeScale(MotionEvent event) {
        if (mSelectRectBoundaryShape != null) {
            PointF pointScale = transferToScaledPoint(event.getX(), event.getY());
            int scaleOperatorDir = mSelectRectBoundaryShape.isInScaleRect(pointScale.x, pointScale.y);
            mSelectRectBoundaryShape.setScaleOperatorDir(scaleOperatorDir);

            if (scaleOperatorDir >= 0) {
                return true;
            }
            if (mMoveShape != null && mMoveShape.isInBoundary(event.getX(), event.getY())) {
                mSelectRectBoundaryShape = null;
                drawBoundaryRect(mMoveShape);

                previousX = (int) event.getX();
                previousY = (int) event.getY();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts an area selection. Any old rubber band is removed from shapeList first, and the group
     * union is reset so the new area rebuilds it from scratch.
     */
    private void initSelectRect(MotionEvent event) {
        if (mDrawingRectShape != null) {
            shapeList.remove(mDrawingRectShape);
        }
        mDrawingRectShape = (RectShape) ShapeUtils.createShape(BRTMConstants.ShapeType.Rect, ShapeUtils.getSelectedRectPaint(), 0);
        mDrawingRectShape.setPaint(ShapeUtils.getSelectedRectPaint());
        PointF pointF = transferToScaledPoint(event.getX(), event.getY());
        mDrawingRectShape.setSelectedStartPoint(pointF.x, pointF.y);
        multiSelectedRectBoundary = null;
        mDrawingRectSourcePoint = new PointF(event.getX(), event.getY());
    }

    /**
     * Scales every selected shape with parameters from the group frame's handle direction and the
     * current finger position. The union is then rebuilt from the new shape bounds, and each
     * per-shape rectangle is moved to its shape. With one shape selected, the frame's rotation is
     * also copied onto it. It needs scaling to be enabled, which a selected TextShape turns off.
     * Progress goes out at most every 400 ms.
     */
    private boolean scaleMultiShapes(MotionEvent event) {
        // 按照group的区域，对其下面的每个shape进行适当的缩放
        if (multiSelectedBoundaryShape != null && !selectedShapes.isEmpty() && multiSelectedBoundaryShape.isScaleEnable()) {
            PointF scaleCurrentPointF = transferToScaledPoint(Math.round(event.getX()), Math.round(event.getY()));
            float[] scaleParams = multiSelectedBoundaryShape.getScaleParams(scaleCurrentPointF.x, scaleCurrentPointF.y);
            multiSelectedRectBoundary = null;

            if (scaleParams != null) {
                for (int i = 0; i < selectedShapes.size(); i++) {
                    Shape shape = selectedShapes.get(i);
                    shape.scaleShapeBy(multiSelectedBoundaryShape.getScaleOperatorDir(),
                            scaleParams[0], scaleParams[1], scaleParams[2], scaleParams[3], multiSelectedBoundaryShape.getBoundary(),
                            selectedShapes.size() > 1);

                    RectF rectF = shape.getBoundary();
                    updateMultiSelectBoundary(rectF);

                    Shape boundaryShape = boundaryShapeList.get(i);
                    if (selectedShapes.size() == 1) {
                        boundaryShape.setAngle(multiSelectedBoundaryShape.rotateAngle);
                        shape.setAngle(multiSelectedBoundaryShape.rotateAngle);
                    }
                    boundaryShape.setSourcePoint(new PointF(rectF.left, rectF.top));
                    boundaryShape.appendPoint(new PointF(rectF.right, rectF.bottom));
                }

                multiSelectedBoundaryShape.setBoundaryRect(multiSelectedRectBoundary);
            }

            invalidate();
            // Sends at most one update per 400 ms while the finger moves; onTouchEventOnSelectMode
            // sends the final state on release.
            if (System.currentTimeMillis() - timestamp > 400) {
                updateMultiShapes();
                this.timestamp = System.currentTimeMillis();
            }
            return true;
        }

        return false;
    }

    /**
     * 根据选择到的shape进行选择，添加到选择列表中
     * 判断是否需要选择单个shape，对于bitmap等需要
     * 单独形成矩形框（移动和缩放）
     */
    private boolean drawSelectRect(MotionEvent event) {
        if (mDrawingRectShape != null) {
            PointF pointF = transferToScaledPoint(event.getX(), event.getY());
            mDrawingRectShape.setSelectedEndPoint(pointF.x, pointF.y);
            // The rubber band is taken out of shapeList during the scan, so it never selects
            // itself, and is put back afterwards so drawAllShapes keeps painting it.
            shapeList.remove(mDrawingRectShape);

            RectF rectF = new RectF(
                    Math.min(mDrawingRectSourcePoint.x, event.getX()),
                    Math.min(mDrawingRectSourcePoint.y, event.getY()),
                    Math.max(mDrawingRectSourcePoint.x, event.getX()),
                    Math.max(mDrawingRectSourcePoint.y, event.getY())
            );

            if (multiSelectedBoundaryShape == null) {
                multiSelectedBoundaryShape = new RectBoundaryShape(mSelectedUPRectPaint, getContext());
            }
            multiSelectedBoundaryShape.setShowPaintOwnerEnable(isShowPaintOwnerEnable);

            for (Shape shape : shapeList) {
                if (shape.isBoundaryOverlap(rectF)) {
                    if (!selectedShapes.contains(shape)) {
                        selectedShapes.add(shape);
                        if (shape instanceof TextShape) {
                            if (multiSelectedBoundaryShape != null)
                                multiSelectedBoundaryShape.setScaleEnable(false);
                        }
                        RectShape boundaryShape = (RectShape) ShapeUtils.createShape(BRTMConstants.ShapeType.Rect,
                                mSelectedUPRectPaint, shape.rotateAngle);
                        boundaryShape.setPaint(mSelectedUPRectPaint);

                        RectF shapeRect = shape.getBoundary();
                        if (shapeRect != null) {
                            boundaryShape.setBoundaryRect(shapeRect);
                            updateMultiSelectBoundary(shapeRect);
                            boundaryShapeList.add(boundaryShape);
                        } else {
                            // A shape with no boundary ends the scan, so shapes after it in
                            // shapeList are not looked at during this move.
                            break;
                        }
                    }
                } else {
                    int index = selectedShapes.indexOf(shape);
                    if (index >= 0) {
                        if (!rectF.contains(shape.getBoundary())) {
                            if (!shape.isBoundaryOverlap(rectF)) {
                                selectedShapes.remove(shape);
                                boundaryShapeList.remove(index);
                                if (multiSelectedRectBoundary != null && !boundaryShapeList.isEmpty()) {
                                    multiSelectedRectBoundary = boundaryShapeList.get(0).getBoundary();
                                    for (Shape all : boundaryShapeList) {
                                        updateMultiSelectBoundary(all.getBoundary());
                                    }

                                    boolean flagTextShape = false;
                                    for (Shape shapeTmp : selectedShapes) {
                                        if (shapeTmp instanceof TextShape) {
                                            flagTextShape = true;
                                            break;
                                        }
                                    }
                                    if (flagTextShape) {
                                        if (multiSelectedBoundaryShape != null)
                                            multiSelectedBoundaryShape.setScaleEnable(false);
                                    } else {
                                        if (multiSelectedBoundaryShape != null)
                                            multiSelectedBoundaryShape.setScaleEnable(true);
                                    }

                                } else {
                                    multiSelectedBoundaryShape = null;
                                    multiSelectedRectBoundary = null;
                                }
                            }
                        }
                    }
                }
            }

            shapeList.add(mDrawingRectShape);

            if (multiSelectedRectBoundary != null && multiSelectedBoundaryShape != null) {
                // A single selected shape gives the frame its rotation, and only a bitmap can be
                // rotated. A group frame stays unrotated. Any bitmap in the selection locks the
                // aspect ratio while scaling.
                if (selectedShapes.size() == 1) {
                    multiSelectedBoundaryShape.setAngle(boundaryShapeList.get(0).rotateAngle);
                    if (selectedShapes.get(0) instanceof BitmapShape) {
                        multiSelectedBoundaryShape.setRotateEnable(true);
                    } else {
                        multiSelectedBoundaryShape.setRotateEnable(false);
                    }
                } else {
                    multiSelectedBoundaryShape.setAngle(0);
                    multiSelectedBoundaryShape.setRotateEnable(false);
                }

                boolean flagBitmapShape = false;
                for (Shape shapeTmp : selectedShapes) {
                    if (shapeTmp instanceof BitmapShape) {
                        flagBitmapShape = true;
                        break;
                    }
                }

                multiSelectedBoundaryShape.setRatioScaleEnable(flagBitmapShape);
                multiSelectedBoundaryShape.setBoundaryRect(multiSelectedRectBoundary);

                invalidate();
                return true;
            }

            if (mDrawingRectShape != null) {
                invalidate();
            }
            return true;
        }

        return false;
    }

    /**
     * 整体移动已选中的多个shape及其选择框
     */
    @SuppressWarnings("Duplicates")
    private boolean moveMultiShapes(MotionEvent event) {
        if (isGroupSelected && multiSelectedBoundaryShape != null && !selectedShapes.isEmpty()) {
            PointF pointF = transferToScaledPoint(event.getX(), event.getY());
            PointF previousPoint = transferToScaledPoint(previousX, previousY);

            previousX = (int) event.getX();
            previousY = (int) event.getY();

            if (multiSelectedBoundaryShape.getScaleOperatorDir() < 0) {
                for (Shape shape : selectedShapes) {
                    shape.moveShapeBy(pointF.x - previousPoint.x, pointF.y - previousPoint.y);
                }

                for (Shape shapeCarryBoundary : boundaryShapeList) {
                    shapeCarryBoundary.moveShapeBy(pointF.x - previousPoint.x, pointF.y - previousPoint.y);
                }

                multiSelectedBoundaryShape.moveShapeBy(pointF.x - previousPoint.x, pointF.y - previousPoint.y);
            }
            invalidate();
            if (System.currentTimeMillis() - timestamp > 400) {
                updateMultiShapes();

                this.timestamp = System.currentTimeMillis();
            }
            return true;
        }

        return false;
    }

    /**
     * 对选择的矩形框区域中的元素重新进行选择，并转化成相应的选择框
     */
    private boolean onTouchEventOnSelectMode(MotionEvent event) {
        if (shapeList.isEmpty()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (decideMultiShapeScale(event)) {
                shapeMoveMode = MOVE_MODE_SINGLE_SHAPE_SCALE;
                return true;
            }

            if (decideSingleShapeScale(event)) {
                shapeMoveMode = MOVE_MODE_SINGLE_SHAPE_SCALE;
                return true;
            }

            // Past the handle tests the single selection is dropped, so the single-pick test
            // further down starts fresh.
            this.mSelectRectBoundaryShape = null;
            this.mMoveShape = null;

            if (decideMultiShapeSelect(event)) {
                shapeMoveMode = MOVE_MODE_MULTIPLE_SHAPE_DRAG;
                return true;
            }

            if (decideSingleShapeSelect(event)) {
                shapeMoveMode = MOVE_MODE_SINGLE_SHAPE_DRAG;
                return true;
            }

            if (!boundaryShapeList.isEmpty())
                boundaryShapeList.clear();
            if (!selectedShapes.isEmpty())
                selectedShapes.clear();

            initSelectRect(event);

            shapeMoveMode = MOVE_MODE_SELECT;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (drawSelectRect(event))
                return true;
            if (moveMultiShapes(event))
                return true;

            if (scaleMultiShapes(event))
                return true;

            // Last in the chain: it drags or scales mMoveShape if one is selected and otherwise
            // does nothing.
            moveSingleShape(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing an area selection only removes the rubber band. The shapes it picked stay
            // selected for a following drag or scale.
            if (mDrawingRectShape != null) {
                shapeList.remove(mDrawingRectShape);
                mDrawingRectShape = null;
                invalidate();
                return true;
            }
            if (!selectedShapes.isEmpty()) {
                isGroupSelected = false;
                if (shapeSendListener != null) {
                    shapeSendListener.shapeUpdate(selectedShapes, getWhiteboardViewInfo());
                }
                return true;

            }
            if (mMoveShape != null) {
                if (shapeSendListener != null) {
                    shapeSendListener.shapeUpdate(Collections.singletonList(mMoveShape), getWhiteboardViewInfo());
                }
                invalidate();
            }
        }

        return true;
    }

    /**
     * Extends the local stroke with the touch point, converted and clamped by drawingInBound.
     * Events from a pointer other than the recorded one are ignored. If no stroke exists (a
     * received shape with the same number cleared it), a new one is started. A point that cannot
     * be placed inside the page ends the stroke through touchEnd.
     */
    private void touchMove(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        if (mActivePointerId != pointerId) {
            return;
        }
        int newPointerIndex = event.findPointerIndex(mActivePointerId);

        if (mDrawingShape == null) {
            mDrawingShape = ShapeUtils.createShape(BRTMConstants.ShapeType.Doodle, mShapePaint, 0);
        }
        PointF pointF = drawingInBound(event.getX(newPointerIndex), event.getY(newPointerIndex));

        if (pointF != null) {
            mDrawingShape.appendPoint(pointF);

            // 本地保存400ms发送一次
            long diffTime = System.currentTimeMillis() - timestamp;
            // Points are buffered until SHAPE_APPEND_TRIGGER_INTERVAL ms have passed since the
            // last send. The next point then triggers sending the buffer and restarts the clock.
            if (diffTime < BRTMConstants.SHAPE_APPEND_TRIGGER_INTERVAL) {
                pointList.add(pointF);
            } else {
                doSendShapeAppend(false);

                this.timestamp = System.currentTimeMillis();
            }
        } else {
            touchEnd(event);
        }
    }

    /**
     * Builds the single-shape frame for the given shape and makes that shape mMoveShape. Text
     * cannot be scaled. Bitmaps can be rotated and scale with a fixed aspect ratio, while other
     * shapes can do neither. A shape without a boundary becomes mMoveShape but its frame keeps its
     * previous corners.
     */
    private void drawBoundaryRect(Shape shape) {
        if (mSelectRectBoundaryShape == null) {
            mSelectRectBoundaryShape = new RectBoundaryShape(mSelectedUPRectPaint, getContext());
        }

        mSelectRectBoundaryShape.setPaint(mSelectedUPRectPaint);
        mSelectRectBoundaryShape.setShowPaintOwnerEnable(isShowPaintOwnerEnable);
        float angle = shape.rotateAngle;
        mSelectRectBoundaryShape.setAngle(angle);

        if (shape instanceof TextShape) {
            mSelectRectBoundaryShape.setScaleEnable(false);
        } else {
            mSelectRectBoundaryShape.setScaleEnable(true);
        }

        if (shape instanceof BitmapShape) {
            mSelectRectBoundaryShape.setAngle(shape.rotateAngle);
            mSelectRectBoundaryShape.setRotateEnable(true);
            mSelectRectBoundaryShape.setRatioScaleEnable(true);
        } else {
            mSelectRectBoundaryShape.setRotateEnable(false);
            mSelectRectBoundaryShape.setRatioScaleEnable(false);
        }

        mMoveShape = shape;

        RectF rectF = shape.getBoundary();
        if (rectF == null) {
            return;
        }

        PointF pointF = new PointF(rectF.left, rectF.top);
        mSelectRectBoundaryShape.setSourcePoint(pointF);
        pointF = new PointF(rectF.right, rectF.bottom);
        mSelectRectBoundaryShape.appendPoint(pointF);
    }

    /**
     * 将触摸点转化成文档内的坐标，超出边界时贴到边界上，无法处理时返回null
     */
    private PointF drawingInBound(float x, float y) {
        PointF xyPoint;
        // In this mode raw view coordinates are kept and clamped to the page area inset by the
        // offsets. Example: with offsetWidth 50, a touch at x = 20 and a y inside the page becomes
        // (50, y). A touch past both a horizontal and a vertical edge returns null.
        if (isAnimPPT) {
            if (x > getOffsetWidth() && x < (viewWidth - getOffsetWidth())
                    && y > getOffsetHeight() && y < (viewHeight - getOffsetHeight())) {
                xyPoint = new PointF(x, y);
            } else if (x <= getOffsetWidth() && y > getOffsetHeight() && y < (viewHeight - getOffsetHeight())) {
                xyPoint = new PointF(getOffsetWidth(), y);
            } else if (x >= (viewWidth - getOffsetWidth()) && y > getOffsetHeight() && y < (viewHeight - getOffsetHeight())) {
                xyPoint = new PointF((viewWidth - getOffsetWidth()), y);
            } else if (x > getOffsetWidth() && x < (viewWidth - getOffsetWidth()) && y <= getOffsetHeight()) {
                xyPoint = new PointF(x, getOffsetHeight());
            } else if (x > getOffsetWidth() && x < (viewWidth - getOffsetWidth()) && y > (viewHeight - getOffsetHeight())) {
                xyPoint = new PointF(x, (viewHeight - getOffsetHeight()));
            } else {
                return null;
            }

            return xyPoint;
        }
        final Matrix matrix = getImageMatrix();

        // 获得矩阵中的值
        float[] m = new float[10];
        matrix.getValues(m);

        final float sx = m[Matrix.MSCALE_X];
        final float sy = m[Matrix.MSCALE_Y];
        final float tx = m[Matrix.MTRANS_X];
        final float ty = m[Matrix.MTRANS_Y];

        // Here the point is converted to document space, and the page is taken to be centred with
        // equal margins tx and ty. Example: width 1000, zoom 2 and tx 100 give a page width of
        // (1000 − 200) / 2 = 400. A touch past it on the right is placed at x = 400.
        float realX = x / sx - tx / sx;
        float realY = y / sy - ty / sy;


        if (realX > 0 && realX < (getWidth() / sx - 2 * tx / sx)
                && realY > 0 && realY < (getHeight() / sy - 2 * ty / sy)) {
            xyPoint = new PointF(realX, realY);
        } else if (realX <= 0 && realY > (ty / sy) && realY < (getHeight() / sy - 2 * ty / sy)) {
            xyPoint = new PointF(0, realY);
        } else if (realX >= (getWidth() / sx - 2 * tx / sx) && realY > 0 && realY < (getHeight() / sy - 2 * ty / sy)) {
            xyPoint = new PointF((getWidth() / sx - 2 * tx / sx), realY);
        } else if (realX > 0 && realX < (getWidth() / sx - 2 * tx / sx) && realY >= (getHeight() / sy - 2 * ty / sy)) {
            xyPoint = new PointF(realX, (getHeight() / sy - 2 * ty / sy));
        } else if (realX > 0 && realX < (getWidth() / sx - 2 * tx / sx) && y <= 0) {
            xyPoint = new PointF(realX, 0);
        } else {
            return null;
        }

        return xyPoint;
    }

    /**
     * Starts a local stroke and its append carrier from the touched point. A point that cannot be
     * placed leaves both without a source point, and touchEnd then ignores the stroke. Resetting
     * the clock delays the first append send by a full interval.
     */
    private void touchStart(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        mActivePointerId = event.getPointerId(pointerIndex);

        mDrawingShape = ShapeUtils.createShape(BRTMConstants.ShapeType.Doodle, mShapePaint, 0);
        mDrawingShapeForAppend = (DoodleShape) ShapeUtils.createShape(BRTMConstants.ShapeType.Doodle, mShapePaint, 0);

        PointF pointF = drawingInBound(event.getX(pointerIndex), event.getY(pointerIndex));

        if (pointF != null) {
            mDrawingShape.setSourcePoint(pointF);
            mDrawingShapeForAppend.setSourcePoint(pointF);
        }

        this.timestamp = System.currentTimeMillis();
    }

    /**
     * True when the tap lies inside the margin dx or dy on any side. Example: with margin 50 in a
     * 1000 px wide view, x = 30 or x = 960 is rejected.
     */
    private boolean isEditTextInValid(MotionEvent event, float dx, float dy) {
        return event.getX() < dx || event.getX() > getWidth() - dx
                || event.getY() < dy || event.getY() > getHeight() - dy;
    }

    /**
     * On each move, removes the first shape with an id whose boundary overlaps a 20 px square
     * around the touch, and sends the erasure. At most one shape goes per event, and shapes
     * without an id are skipped. Stopping right after the removal keeps the loop from going on
     * over the changed list.
     */
    private boolean onTouchEventOnEraserMode(MotionEvent event) {
        if (shapeList.isEmpty()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RectF rectF = new RectF(event.getX() - ERASER_WIDTH / 2f,
                    event.getY() - ERASER_WIDTH / 2f,
                    event.getX() + ERASER_WIDTH / 2f,
                    event.getY() + ERASER_WIDTH / 2f);
            for (Shape shape : shapeList) {
                if (shape.isBoundaryOverlap(rectF)) {
                    if (!TextUtils.isEmpty(shape.id)) {
                        shapeSendListener.eraseShape(shape, docId, getPage());
                        shapeList.remove(shape);
                        invalidate();
                        break;
                    }
                }
            }
        }

        return true;
    }

    private boolean onAnimTouchEvent(MotionEvent event) {
        // 对于animPPT模式需要同时触发view的touch事件和本event对应的事件，
        // 如果clickPPT的webView消费了touch事件，那么对于默认的view来说将不会响应该事件
        if (animPPTConsumeEvent) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * With permission, PhotoView handles the touch for zoom and pan. Without it, the event is
     * consumed unhandled.
     */
    private boolean onTouchEventOnNormalMode(MotionEvent event) {
        // 没有auth时直接消费事件，不允许进行缩放动作
        if (isPPTAuth) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Ends the local doodle. The stroke joins shapeList and is flagged so drawingShape stops
     * drawing it a second time. Any buffered points go out as the closing append with isEnd = 1.
     * If nothing is buffered, an empty closing segment is sent instead. The full shape follows,
     * with hasAppend = 1 when at least one append segment went out (index > 0). Example: two
     * throttled sends plus the closing one leave index at 3, so hasAppend is 1. A stroke already
     * ended, as one that left the area before the finger was lifted, is not ended again.
     */
    public void touchEnd(MotionEvent event) {
        if (mDrawingShape == null || mDrawingShape.getSourcePoint() == null || mDrawingShape.hasAddedToPaintList) {
            return;
        }

        shapeList.add(mDrawingShape);
        mDrawingShape.hasAddedToPaintList = true;

        if (pointList.size() > 0) {
            doSendShapeAppend(true);
        } else {
            // 如果没有点数数据，直接发送终止点信息
            mDrawingShapeForAppend.index++;
            mDrawingShapeForAppend.number = mDrawingShape.number;
            mDrawingShapeForAppend.setPoints(new ArrayList<>());

            if (shapeSendListener != null) {
                BRTMWhiteboardViewInfo viewInfo = getWhiteboardViewInfo();
                viewInfo.isEnd = 1;
                shapeSendListener.sendShapeAppend(mDrawingShapeForAppend, viewInfo, index);
            }
        }

        if (shapeSendListener != null) {
            BRTMWhiteboardViewInfo viewInfo = getWhiteboardViewInfo();
            viewInfo.hasAppend = index > 0 ? 1 : 0;
            viewInfo.dashType = 0;
            shapeSendListener.sendShape(mDrawingShape, viewInfo);
        }

        // Clears the pointer and the segment numbering, so the next stroke's first segment is sent
        // as 0.
        mActivePointerId = INVALID_ID;
        index = 0;
    }

    /**
     * The gesture detector gets each event first, so taps and double taps are handled before any
     * mode. With touch disabled, PhotoView still zooms and pans when permitted. While an animated
     * page is changing, all input is dropped. Otherwise the mode and tool choose a handler, and
     * that handler's result is returned. ShapeMode checks custom figures, text, laser, then
     * freehand and marker. Any other tool is consumed without drawing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (!isTouchEnable()) {
            // 如果没有auth，则不允许进行缩放动作
            if (!isPPTAuth) {
                return true;
            }

            return super.onTouchEvent(event);
        }

        if (isAnimPPT && isAnimPPTPageChange.get()) {
            return true;
        }

        switch (shapeOperateMode) {
            case Normal: {
                if (isAnimPPT) {
                    if (!isPPTAuth) {
                        return true;
                    }
                    return onAnimTouchEvent(event);
                } else {
                    return onTouchEventOnNormalMode(event);
                }
            }
            case SelectMode: {
                return onTouchEventOnSelectMode(event);
            }
            case ShapeMode:
                if (isCustomShape(shapeType))
                    return customShapeDrawing(event);
                else if (shapeType == BRTMConstants.ShapeType.Text) {
                    return editText(event);
                } else if (shapeType == BRTMConstants.ShapeType.Point) {
                    return editLaserShape(event);
                } else if (shapeType == BRTMConstants.ShapeType.Doodle
                        || shapeType == BRTMConstants.ShapeType.MarkerDoodle) {
                    // A second finger landing during a freehand stroke is ignored, so multi-touch
                    // does not start a stroke.
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchStart(event);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        touchMove(event);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        touchEnd(event);
                    }
                    invalidate();
                }

                return true;
            case EraserMode: {
                return onTouchEventOnEraserMode(event);
            }
            case DocumentTouchMode:
                return true;
            default:
                break;
        }
        return true;
    }

    // 图形类型枚举中的前11种为自定义图形
    private boolean isCustomShape(BRTMConstants.ShapeType type) {
        switch (type.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends the buffered points as one segment under the current sequence number, then advances
     * the number and empties the buffer. For example, the first two sends of a stroke carry 0 and
     * 1. isEnd is 1 only for the closing segment sent by touchEnd.
     */
    private void doSendShapeAppend(boolean isEnd) {
        mDrawingShapeForAppend.setPoints(pointList);
        mDrawingShapeForAppend.number = mDrawingShape.number;
        if (shapeSendListener != null) {
            BRTMWhiteboardViewInfo viewInfo = getWhiteboardViewInfo();
            viewInfo.isEnd = (isEnd ? 1 : 0);
            shapeSendListener.sendShapeAppend(mDrawingShapeForAppend, viewInfo, index);
        }
        // 下一段追加数据的序号
        index++;
        pointList.clear();
    }

    /**
     * Incoming segments only wait here. resetDisplayRec applies them once the display size is
     * known.
     */
    public void onShapeModelAppend(List<BRTMShapeModel> paintAppendList) {
        if (paintAppendList != null) {
            appendedShapeModelList.addAll(paintAppendList);
        }
    }

    public void onShapeModelAppend(BRTMShapeModel shapeModel) {
        appendedShapeModelList.add(shapeModel);
    }

    public void onShapeModelAdd(BRTMShapeModel shapeModel) {
        if (shapeModelList == null)
            return;

        shapeModelList.add(shapeModel);
    }

    /**
     * Builds a new info object on every call, so callers can set isEnd, hasAppend or dashType on
     * it without affecting any other send.
     */
    private BRTMWhiteboardViewInfo getWhiteboardViewInfo() {
        BRTMWhiteboardViewInfo viewInfo = new BRTMWhiteboardViewInfo(getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight());
        viewInfo.docId = docId;
        viewInfo.pageOfCurrentDoc = page;
        viewInfo.useRelativePage = useRelativePage;
        return viewInfo;
    }

    /**
     * Gives the area a shape may be drawn in. In animated-PPT mode it is the page rectangle at its
     * offsets. Otherwise the width and height come from the zoomed document size, and only an
     * OvalShape gets the matrix translation as its left and top corner. Example: width 400 at zoom
     * 2.5 gives round(1000 + 0.5) = 1001.
     */
    private ShapeRegionInfo getRegionInfo(Shape shape) {
        if (shape == null)
            return null;

        ShapeRegionInfo info = new ShapeRegionInfo();
        if (isAnimPPT) {
            info.left = getOffsetWidth();
            info.top = getOffsetHeight();
            info.right = info.left + getCurrentWidth();
            info.bottom = info.top + getCurrentHeight();
        } else {
            final Matrix matrix = getImageMatrix();
            // 获得矩阵中的值
            float[] m = new float[10];
            matrix.getValues(m);
            final float sx = m[Matrix.MSCALE_X];
            final float sy = m[Matrix.MSCALE_Y];

            if (shape instanceof OvalShape) {
                info.left = m[Matrix.MTRANS_X];
                info.top = m[Matrix.MTRANS_Y];
            }

            info.right = info.left + Math.round(getCurrentWidth() * sx + 0.5);
            info.bottom = info.top + Math.round(getCurrentHeight() * sy + 0.5);
        }

        return info;
    }

    /**
     * Sends the current state of every selected shape; nothing is sent when the selection is
     * empty.
     */
    private void updateMultiShapes() {
        if (selectedShapes.isEmpty()) {
            return;
        }

        if (shapeSendListener != null) {
            shapeSendListener.shapeUpdate(selectedShapes, getWhiteboardViewInfo());
        }
    }

    private void updateSingleShape() {
        if (mMoveShape == null)
            return;

        if (shapeSendListener != null) {
            ArrayList<Shape> singleList = new ArrayList<>();
            singleList.add(mMoveShape);
            shapeSendListener.shapeUpdate(singleList, getWhiteboardViewInfo());
        }
    }

    /**
     * Scales mMoveShape when a handle of its frame is active, otherwise moves it by the
     * document-space step since the previous point. A zero step returns early, so no redraw or
     * send happens. The frame is rebuilt around the changed shape, and an update goes out at most
     * every 400 ms.
     */
    private void moveSingleShape(MotionEvent event) {
        if (mMoveShape == null)
            return;

        // 按照外边框进行缩放
        if (mSelectRectBoundaryShape != null && mSelectRectBoundaryShape.getScaleOperatorDir() >= 0) {
            if (mSelectRectBoundaryShape != null) {
                PointF scaleCurrentPointF = transferToScaledPoint(event.getX(), event.getY());
                float[] scaleParams = mSelectRectBoundaryShape.getScaleParams(scaleCurrentPointF.x, scaleCurrentPointF.y);
                if (scaleParams != null) {
                    mMoveShape.scaleShapeBy(mSelectRectBoundaryShape.getScaleOperatorDir(),
                            scaleParams[0], scaleParams[1], scaleParams[2], scaleParams[3],
                            null, false);

                    mMoveShape.setAngle(mSelectRectBoundaryShape.rotateAngle);
                }
            }
        } else {
            PointF pointF = transferToScaledPoint(event.getX(), event.getY());
            PointF previousPoint = transferToScaledPoint(previousX, previousY);

            // 进行移动
            if ((pointF.y - previousPoint.y) == 0 && (pointF.x - previousPoint.x) == 0) {
                return;
            }

            mMoveShape.moveShapeBy(pointF.x - previousPoint.x, pointF.y - previousPoint.y);
        }

        drawBoundaryRect(mMoveShape);

        previousX = Math.round(event.getX());
        previousY = Math.round(event.getY());
        invalidate();

        if (System.currentTimeMillis() - timestamp > 400) {
            updateSingleShape();
            this.timestamp = System.currentTimeMillis();
        }
    }

    public void setH5WebViewConsumeEvent(boolean h5WebViewConsumeEvent) {
        this.h5WebViewConsumeEvent = h5WebViewConsumeEvent;
    }

    /**
     * Normal and DocumentTouchMode stop PhotoView's attacher from treating touches as shape input.
     * DocumentTouchMode is stored as Normal with animPPTConsumeEvent set, so this setter never
     * leaves shapeOperateMode at DocumentTouchMode.
     */
    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode) {
        if (shapeOperateMode == BRTMConstants.ShapeOperateMode.Normal ||
                shapeOperateMode == BRTMConstants.ShapeOperateMode.DocumentTouchMode) {
            getAttacher().setShapeTouchable(false);
        } else {
            getAttacher().setShapeTouchable(true);
        }

        if (shapeOperateMode == BRTMConstants.ShapeOperateMode.DocumentTouchMode) {
            this.animPPTConsumeEvent = true;
            this.shapeOperateMode = BRTMConstants.ShapeOperateMode.Normal;
        } else {
            this.animPPTConsumeEvent = false;
            this.shapeOperateMode = shapeOperateMode;
        }
    }

    public void setOnWindowSizeListener(OnWindowSizeListener onWindowSizeListener) {
        this.onWindowSizeListener = onWindowSizeListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (oldw > w && oldh > h && !this.isAnimPPT) {
            return;
        }
        if (oldh > h || oldw > w) {
            return;
        }
        if (oldh <= 0 || oldw <= 0) {
            return;
        }
        super.isDoubleTapScaleEnable(true);
        if (onWindowSizeListener != null)
            onWindowSizeListener.onDoubleTapEnableChange(true);
    }

    /**
     * Also sets the colour in ShapeUtils' shared selection paint, which initSelectRect uses for
     * new rubber bands.
     */
    public void setDrawingRectShapePaintColor(int drawingRectShapePaintColor) {
        this.mDrawingRectShapePaintColor = drawingRectShapePaintColor;

        ShapeUtils.setSelectedRectPaintColor(drawingRectShapePaintColor);
    }

    public void setFlipEnable(boolean flipEnable) {
        this.mFlipEnable = flipEnable;

        this.getAttacher().setFlipEnable(flipEnable);
    }

    public void setAnimPPT(boolean animPPT) {
        isAnimPPT = animPPT;
    }

    /**
     * The same permission that allows shape input also allows flipping pages.
     */
    public void setPPTAuth(boolean PPTAuth) {
        isPPTAuth = PPTAuth;
        setFlipEnable(isPPTAuth);
    }

    /**
     * Choosing any tool switches to ShapeMode. Custom figure types are also kept as
     * customShapeType. A marker draws at 255 × 3 / 10 = 76 alpha with integer math, and every
     * other tool is fully opaque.
     */
    public void setCustomShapeType(BRTMConstants.ShapeType shapeType) {
        if (shapeType == null)
            return;

        this.shapeType = shapeType;
        if (isCustomShape(shapeType))
            this.customShapeType = shapeType;
        this.shapeOperateMode = BRTMConstants.ShapeOperateMode.ShapeMode;

        if (shapeType == BRTMConstants.ShapeType.MarkerDoodle) {
            mShapePaint.setAlpha(255 * 3 / 10);
        } else {
            mShapePaint.setAlpha(255);
        }
    }

    /**
     * The helper gets the SDK context and this view and starts its subscriptions; destroy releases
     * it.
     */
    public void initShapeHelper(BRTMSDKContextImpl sdkContext) {
        shapeHelper = new WhiteboardViewShapeHelper(sdkContext, this);
        shapeHelper.subscribe();
    }

    /**
     * Resizes the board. Every current shape is turned back into a model at the new size just
     * stored, the list is emptied, and resetDisplayRec rebuilds the shapes, together with any
     * models already queued.
     */
    public void invalidateShape(int currentWidth, int currentHeight, int docWidth, int docHeight) {
        this.currentWidth = currentWidth;
        this.currentHeight = currentHeight;

        for (Shape shape : shapeList) {
            BRTMShapeModel shapeModel = BRTMShapeConverter.getModelFromShape(shape,
                    this.currentWidth, this.currentHeight,
                    offsetWidth, offsetHeight, 0);
            if (this.shapeModelList != null)
                shapeModelList.add(shapeModel);
        }

        shapeList.clear();
        resetDisplayRec(this.currentWidth, this.currentHeight);
    }

    /**
     * Paint.setColor also sets alpha from the colour. A marker therefore gets its transparency
     * reapplied: an opaque colour gives 255 × 0.3, truncated to 76.
     */
    public void setPaintColor(int paintColor) {
        mShapePaint.setColor(paintColor);
        mCustomShapePaint.setColor(paintColor);

        if (shapeType == BRTMConstants.ShapeType.MarkerDoodle) {
            mShapePaint.setAlpha((int) (mShapePaint.getAlpha() * 0.3));
        }
    }

    public void setShapeStrokeWidth(float strokeWidth) {
        mShapePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * A width of 0 selects a dashed line of width 2, ten on and ten off. Any other value is a
     * solid line of that width.
     */
    public void setCustomShapeStrokeWidth(float strokeWidth) {
        if (strokeWidth == 0) {
            mDashType = 1;
            mCustomShapePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            mCustomShapePaint.setStrokeWidth(2);
        } else {
            mDashType = 0;
            mCustomShapePaint.setPathEffect(null);
            mCustomShapePaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Both the view's own gesture detector and PhotoView's attacher report taps to this listener.
     */
    public void setOnTapListener(IOnTapListener tapListener) {
        this.onTapListener = tapListener;

        getAttacher().setOnDoubleTapListener(tapListener);
    }

    public void setPaintTextSize(float textSize) {
        mPaintTextSize = textSize;
    }

    public void setIdentity(String docId, int page, int pageId) {
        this.docId = docId;
        this.page = page;
        this.pageId = pageId;
    }

    public String getDocId() {
        return this.docId;
    }

    public int getPage() {
        return BRTMConstants.WHITEBOARD_DOC_ID.equals(this.docId) ? this.pageId : this.page;
    }

    public void setTouchAble(boolean touchAble) {
        mTouchEnable = touchAble;
    }

    public boolean isTouchEnable() {
        return mTouchEnable;
    }

    public void onShapeClear() {
        onShapeClear(true);
    }

    /**
     * Clears all committed shapes, remote strokes in progress, the selection and the custom
     * figure. Queued models and the local freehand stroke are kept.
     */
    public void onShapeClear(boolean invalidate) {
        this.shapeList.clear();
        mMoveShape = null;
        mCustomShape = null;
        this.selectedShapes.clear();
        this.appendingShapeMap.clear();
        this.appendedShapeMap.clear();
        clearBoard(invalidate);
    }

    public void onShapeAll(List<Shape> shapeList) {
        mCustomShape = null;
        this.shapeList.clear();
        this.shapeList.addAll(shapeList);
        invalidate();
    }

    /**
     * Takes a complete shape, which replaces any in-progress version with the same number. Its
     * remote segments are dropped, and a matching local stroke or custom figure stops being drawn
     * separately. An existing shape with that number is replaced in place, so stacking order is
     * kept; otherwise the shape is added on top.
     */
    public void onShapeAdd(Shape shape) {
        if (shape == null || shape.number == null) {
            return;
        }

        appendedShapeMap.remove(shape.number);
        appendingShapeMap.remove(shape.number);
        if (mDrawingShape != null && shape.number.equals(mDrawingShape.number)) {
            mDrawingShape = null;
        }
        // 清空对应的custom shape
        if (mCustomShape != null && shape.number.equals(mCustomShape.number)) {
            mCustomShape = null;
        }

        boolean hasLatestVersionShape = false;

        for (int i = shapeList.size() - 1; i >= 0; --i) {
            Shape cur = shapeList.get(i);
            if (shape.number.equals(cur.number)) {
                cur.id = shape.id;
                shapeList.set(i, shape);
                hasLatestVersionShape = true;
                break;
            }
        }

        if (!hasLatestVersionShape) {
            shapeList.add(shape);
        }

        invalidate();
    }

    /**
     * Removes the first shape with this id. The custom figure and single selection are dropped
     * whatever the id. Deleting a bitmap also removes the single selection frame.
     */
    public void onShapeDelete(String id) {
        // 当删除某个图形时，清空相关的数据（保证原始数据清理干净）
        if (TextUtils.isEmpty(id)) {
            return;
        }

        this.mCustomShape = null;
        this.mMoveShape = null;

        for (Shape shape : shapeList) {
            String shapeId = shape.id;
            if (shapeId == null) {
                continue;
            }

            if (shapeId.equals(id)) {
                shapeList.remove(shape);

                if (shape instanceof BitmapShape) {
                    mSelectRectBoundaryShape = null;
                }
                break;
            }
        }

        invalidate();
    }

    /**
     * Copies each incoming shape onto the existing shape with the same id. When ids repeat in
     * shapeList, the last one wins the map. A single incoming LaserShape that matches nothing is
     * added as a new shape, which puts a remote laser on the board.
     */
    public void onShapesUpdate(List<Shape> shapeList) {
        if (shapeList.isEmpty()) {
            return;
        }

        HashMap<String, Shape> oldShapeHashMap = new HashMap<>();

        for (Shape shape : this.shapeList) {
            oldShapeHashMap.put(shape.id, shape);
        }

        Shape tempShape = null;
        for (Shape shape : shapeList) {
            if (oldShapeHashMap.containsKey(shape.id)) {
                tempShape = oldShapeHashMap.get(shape.id);
                tempShape.copy(shape);
            }
        }

        if (tempShape == null && (shapeList.size() == 1 && shapeList.get(0) instanceof LaserShape)) {
            this.shapeList.add(shapeList.get(0));
        }

        mCustomShape = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A recycled page bitmap cannot be drawn, so the whole frame is skipped, shapes included.
        if (getDrawable() instanceof BitmapDrawable) {
            if (((BitmapDrawable) getDrawable()).getBitmap() != null
                    && (((BitmapDrawable) getDrawable()).getBitmap().isRecycled())) {
                return;
            }
        }
        super.onDraw(canvas);

        drawingShapes(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;

        // Zero sizes during layout are ignored, so the last real size stays in use.
        if (width > 0 && height > 0) {
            viewHeight = height;
            viewWidth = width;
        }
    }

    /**
     * Called by the edited TextShape while it draws. The edit box's end corner becomes its origin
     * plus the text extent (x, y), and the box is drawn right away.
     */
    public void onTextShapeChange(Canvas canvas, float x, float y) {
        if (mTextEditBoundary == null) {
            return;
        }

        PointF defaultPoint = new PointF(mTextEditBoundary.getSourcePoint().x, mTextEditBoundary.getSourcePoint().y);

        defaultPoint.offset((x), (y));

        mTextEditBoundary.appendPoint(defaultPoint);

        drawEditTextBoundary(canvas);
    }

    public void setShapeModels(List<BRTMShapeModel> shapeModels) {
        if (shapeModelList != null)
            shapeModelList.addAll(shapeModels);
    }

    /**
     * Each waiting model with the id of an updated one is replaced by it, in its place.
     */
    public void onShapeModelsUpdate(List<BRTMShapeModel> shapeModels) {
        ArrayList<BRTMShapeModel> waiting = new ArrayList<>(shapeModelList);
        for (BRTMShapeModel shapeModel : shapeModels) {
            for (int i = 0; i < waiting.size(); i++) {
                if (TextUtils.equals(waiting.get(i).id, shapeModel.id)) waiting.set(i, shapeModel);
            }
        }
        shapeModelList.clear();
        shapeModelList.addAll(waiting);
    }

    public interface OnWindowSizeListener {
        void onDoubleTapEnableChange(boolean enable);
    }

    public int getOffsetWidth() {
        return isAnimPPT ? offsetWidth : 0;
    }

    public int getOffsetHeight() {
        return isAnimPPT ? offsetHeight : 0;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    /**
     * Turns queued models into shapes at the given size and the stored offsets, skipping any that
     * do not convert. It then replays queued append segments in arrival order through
     * handleShapeAppend. Each append model must convert to a DoodleShape. Both queues are emptied,
     * and a redraw happens only if either held anything.
     */
    public void resetDisplayRec(int currentWidth, int currentHeight) {
        boolean needReset = false;
        if (shapeModelList != null && !shapeModelList.isEmpty()) {
            BRTMShapeModel shapeModel;
            Shape shape;
            ArrayList<Shape> tmpShapeList = new ArrayList<>();
            for (BRTMShapeModel brtmShapeModel : shapeModelList) {
                shapeModel = brtmShapeModel;

                shape = BRTMShapeConverter.getShapeFromModel(shapeModel,
                        currentWidth, currentHeight,
                        offsetWidth, offsetHeight);
                if (shape != null) {
                    tmpShapeList.add(shape);
                }
            }
            shapeList.addAll(tmpShapeList);
            shapeModelList.clear();
            needReset = true;
        }

        // handle append if any
        if (!appendedShapeModelList.isEmpty()) {
            needReset = true;
            for (BRTMShapeModel paintAppendWrapper : appendedShapeModelList) {
                DoodleShape doodleShape = (DoodleShape) BRTMShapeConverter.getShapeFromModel(paintAppendWrapper,
                        currentWidth, currentHeight,
                        offsetWidth, offsetHeight);
                handleShapeAppend(doodleShape, paintAppendWrapper.smooth);
            }

            appendedShapeModelList.clear();
        }

        if (needReset)
            invalidate();
    }

    public boolean isShapeListEmpty() {
        return shapeList.isEmpty();
    }

    public void setShapeSendListener(IBRTMShapeSendListener shapeSendListener) {
        this.shapeSendListener = shapeSendListener;
    }

    /**
     * Applies the result of text editing. With no shape, or empty text turning non-empty, a new
     * TextShape is placed at the box origin, added locally and sent. Its line width runs from
     * there to the right edge: for example currentWidth 800 and x 600 give 200, and viewWidth is
     * used while currentWidth is 0. Non-empty to empty erases the shape; non-empty to non-empty
     * sends a text update. Empty to empty does nothing.
     */
    public void sendDrawTextConfirmed(String beforeText, String afterText) {
        if (mTextEditSourcePoint == null) {
            return;
        }
        if (shapeSendListener == null) {
            return;
        }
        if (textShape == null || (TextUtils.isEmpty(beforeText) && !TextUtils.isEmpty(afterText))) {
            textShape = ShapeUtils.createShape(BRTMConstants.ShapeType.Text, mShapePaint, 0);
            textShape.setSourcePoint(mTextEditSourcePoint);

            ((TextShape) textShape).setMaxLineWidth(
                    (currentWidth == 0 ? viewWidth : currentWidth) - mTextEditSourcePoint.x + offsetWidth);

            int strokeWidth = (int) (mPaintTextSize * getWhiteboardViewInfo().viewWidth);
            ((TextShape) textShape).setTextSize(strokeWidth);
            ((TextShape) textShape).setText(afterText);

            ((TextShape) textShape).setTextBold(ShapeUtils.isFontWeight);
            ((TextShape) textShape).setTextItalic(ShapeUtils.isFontItalic);
            shapeList.add(textShape);

            if (shapeSendListener != null) {
                BRTMWhiteboardViewInfo viewInfo = getWhiteboardViewInfo();
                viewInfo.dashType = 0;
                shapeSendListener.sendShape(textShape, viewInfo);
            }
        } else if (!TextUtils.isEmpty(beforeText) && TextUtils.isEmpty(afterText)) {
            shapeSendListener.eraseShape(textShape, docId, getPage());
        } else if (!TextUtils.isEmpty(beforeText) && !TextUtils.isEmpty(afterText)) {
            ((TextShape) textShape).setText(afterText);
            shapeSendListener.shapeUpdate(Collections.singletonList(textShape), getWhiteboardViewInfo());
        }
    }

    public void sendBitmapShape(BRTMUploadDocModel uploadDocModel) {
        sendBitmapShape(uploadDocModel, 0);
    }

    /**
     * Sends an uploaded image as a bitmap shape at x 0 and y boardOffsetY, with the model's width
     * and height. It is not added to shapeList here. A missing model or an empty url returns
     * without sending.
     */
    public void sendBitmapShape(BRTMUploadDocModel uploadDocModel, int boardOffsetY) {
        if (uploadDocModel == null)
            return;
        if (TextUtils.isEmpty(uploadDocModel.url))
            return;

        Shape bitmapShape = ShapeUtils.createShape(BRTMConstants.ShapeType.Bitmap, mShapePaint, 0);

        PointF pointTopLeft = new PointF(0, boardOffsetY);

        bitmapShape.setSourcePoint(pointTopLeft);

        ((BitmapShape) bitmapShape).setWidth(uploadDocModel.width);
        ((BitmapShape) bitmapShape).setHeight(uploadDocModel.height);
        ((BitmapShape) bitmapShape).setUrl(uploadDocModel.url);

        if (shapeSendListener != null) {
            BRTMWhiteboardViewInfo viewInfo = getWhiteboardViewInfo();
            viewInfo.dashType = 0;
            shapeSendListener.sendShape(bitmapShape, viewInfo);
        }
    }

    public void enableLaserShape(boolean enable) {
        if (shapeHelper != null)
            shapeHelper.enableLaserShape(enable);
    }

    /**
     * Returns the ids to erase without removing any shapes. A single selection gives its id and
     * keeps mMoveShape but drops its frame. A group gives every id followed by a comma, for
     * example "a,b,", and clears the group selection. With nothing selected the result is empty.
     */
    public String eraseShapes() {
        if (mMoveShape != null) {
            mSelectRectBoundaryShape = null;
            return mMoveShape.id;
        } else if (!selectedShapes.isEmpty()) {
            StringBuilder idString = new StringBuilder();
            for (Shape shape : selectedShapes) {
                idString.append(shape.id).append(",");
            }
            selectedShapes.clear();
            multiSelectedRectBoundary = null;
            multiSelectedBoundaryShape = null;
            boundaryShapeList.clear();
            return idString.toString();
        }
        return "";
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        isShowPaintOwnerEnable = showPaintOwnerEnable;
        if (mSelectRectBoundaryShape != null)
            mSelectRectBoundaryShape.setShowPaintOwnerEnable(showPaintOwnerEnable);

        if (multiSelectedBoundaryShape != null)
            multiSelectedBoundaryShape.setShowPaintOwnerEnable(showPaintOwnerEnable);
    }

    /**
     * Scales the bitmap with this id by the proportion and rebuilds its selection frame, which
     * also makes it mMoveShape. It refuses a result whose new width or height, passed through
     * DisplayUtils.dip2px, is under 24. A redraw follows whenever the id is non-empty, matched or
     * not.
     */
    public void scaleBitmapShape(String shapeId, float proportion) {
        if (!TextUtils.isEmpty(shapeId)) {
            for (Shape shape : shapeList) {
                if (shape instanceof BitmapShape && shapeId.equals(shape.id)) {
                    BitmapShape bitmapShape = (BitmapShape) shape;

                    float width = bitmapShape.getWidth();
                    float height = bitmapShape.getHeight();
                    float newWidth = width * proportion;
                    float newHeight = height * proportion;

                    if (DisplayUtils.dip2px(getContext(), newWidth) < 24
                            || DisplayUtils.dip2px(getContext(), newHeight) < 24) {
                        return;
                    }

                    bitmapShape.scale(proportion);

                    drawBoundaryRect(shape);
                    break;
                }
            }

            invalidate();
        }
    }

    /**
     * Redraws only when handleShapeAppend accepted the segment; null and duplicate segments change
     * nothing.
     */
    public void onShapeAppend(DoodleShape shape, boolean smooth) {
        boolean isAppendSuccess = handleShapeAppend(shape, smooth);
        if (isAppendSuccess)
            invalidate();
    }

    // 调整图片图层顺序：0 与后一张图片交换，1 与前一张图片交换，2 移到最上层，3 移到最底层图片之下
    public void switchBitmapLayer(String bitmapId, int switchMode) {
        if (TextUtils.isEmpty(bitmapId))
            return;

        if (switchMode == 0) {
            int nextBitmapIndex = -1;
            int curBitmapIndex = 0;
            for (Shape shape : shapeList) {
                if (shape instanceof BitmapShape) {
                    if (shape.id.equals(bitmapId)) {
                        curBitmapIndex = shapeList.indexOf(shape);
                        nextBitmapIndex = 0;
                    } else if (nextBitmapIndex == 0) {
                        nextBitmapIndex = shapeList.indexOf(shape);
                        break;
                    }
                }
            }
            if (nextBitmapIndex > 0 && nextBitmapIndex != curBitmapIndex)
                Collections.swap(shapeList, nextBitmapIndex, curBitmapIndex);
        } else if (switchMode == 1) {
            int previousBitmapIndex = 0;
            int curBitmapIndex = 0;
            for (Shape shape : shapeList) {
                if (shape instanceof BitmapShape) {
                    if (shape.id.equals(bitmapId)) {
                        break;
                    }
                    previousBitmapIndex = shapeList.indexOf(shape);
                }
                curBitmapIndex++;
            }
            if (previousBitmapIndex > 0 && previousBitmapIndex != curBitmapIndex)
                Collections.swap(shapeList, previousBitmapIndex, curBitmapIndex);
        } else if (switchMode == 3) {
            Shape mBitmapShape = null;
            int bottomIndex = -1;
            for (Shape shape : shapeList) {
                if (shape instanceof BitmapShape) {
                    if (bottomIndex == -1) {
                        bottomIndex = shapeList.indexOf(shape);
                    }
                    if (shape.id.equals(bitmapId)) {
                        mBitmapShape = shape;
                        break;
                    }
                }
            }
            if (mBitmapShape != null && shapeList.indexOf(mBitmapShape) != bottomIndex) {
                shapeList.remove(mBitmapShape);
                if (bottomIndex > 0)
                    shapeList.add(bottomIndex - 1, mBitmapShape);
                else
                    shapeList.add(0, mBitmapShape);
            }
        } else if (switchMode == 2) {
            Shape mBitmapShape = null;
            for (Shape shape : shapeList) {
                if (shape instanceof BitmapShape) {
                    if (shape.id.equals(bitmapId)) {
                        mBitmapShape = shape;
                        break;
                    }
                }
            }
            if (mBitmapShape != null) {
                shapeList.remove(mBitmapShape);
                shapeList.add(mBitmapShape);
            }
        } else {
            return;
        }

        invalidate();
    }

    /**
     * Renders only the shapes onto a white bitmap the size of the view: no page image, and no
     * laser. Positions match the screen because drawing uses the current image matrix.
     */
    public Bitmap getScreenshotOfAllShape() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas screenCanvas = new Canvas(bitmap);
        screenCanvas.drawColor(Color.WHITE);
        drawAllShapes(screenCanvas);
        drawingShape(screenCanvas);
        drawCustomShape(screenCanvas);
        drawingBoundaryShape(screenCanvas);

        return bitmap;
    }

    /**
     * Empties the shape lists and remote stroke maps, drops all listeners, stops the helper and
     * cancels a pending laser hide.
     */
    public void destroy() {
        shapeList.clear();
        shapeModelList.clear();
        ownerOfShapeList.clear();

        appendingShapeMap.clear();
        appendedShapeMap.clear();

        this.shapeSendListener = null;
        this.onTapListener = null;
        this.onWindowSizeListener = null;

        if (shapeHelper != null) {
            shapeHelper.destroy();
        }
        BRTMRxUtils.dispose(disposableOfLaserTimer);
    }

    /**
     * Pending laser hide timer. Each release replaces it, and each laser event and destroy cancels
     * it.
     */
    private Disposable disposableOfLaserTimer;
}
