/*
 * Builds whiteboard shapes from a shape type, a paint and an angle. Each shape gets its own copy
 * of the caller's paint. The type only picks the shape class and adjusts that copy: solid variants
 * use the same classes as their outlined twins and differ only in paint style. The paint for the
 * drag-selection area is one static instance shared by every caller, while the text-edit frame
 * paint is built fresh on each call.
 */
package com.baijiayun.brtm.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.ppt.shape.ArrowShape;
import com.baijiayun.brtm.ppt.shape.BitmapShape;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.LaserShape;
import com.baijiayun.brtm.ppt.shape.LineShape;
import com.baijiayun.brtm.ppt.shape.OvalShape;
import com.baijiayun.brtm.ppt.shape.RectShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.ppt.shape.TextShape;
import com.baijiayun.brtm.ppt.shape.TriangleShape;

/**
 * Makes shapes of each kind, and holds the text style and the paints of editing frames.
 */
public class ShapeUtils {
    /**
     * Public static flags that any caller reads and writes directly; nothing in this class changes
     * them.
     */
    public static boolean isFontWeight;
    public static boolean isFontItalic;
    /**
     * One shared instance, so a color set through setSelectedRectPaintColor shows for every holder
     * of this paint.
     */
    private static final Paint selectedRectPaint = new Paint();

    static {
        selectedRectPaint.setColor(Color.parseColor("#4D000000"));
        selectedRectPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A new shape of the given kind, drawn with a copy of paint.
     */
    public static Shape createShape(BRTMConstants.ShapeType type, Paint paint, float angle) {
        // Copying keeps the dash and fill changes below off the caller's paint; a null paint
        // yields a default Paint.
        Paint shapePaint = paint == null ? new Paint() : new Paint(paint);
        Shape shape;
        switch (type) {
            case StraightLine:
                shape = new LineShape(shapePaint);
                break;
            case DottedLine:
                // Dashes 10 pixels long with 10-pixel gaps, starting at phase 0.
                shapePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                shape = new LineShape(shapePaint);
                break;
            case Arrow:
            case DoubleArrow:
                // The last argument is true only for DoubleArrow, so Arrow and DoubleArrow share
                // one class.
                shape = new ArrowShape(shapePaint, false, type == BRTMConstants.ShapeType.DoubleArrow);
                break;
            case Rect:
            case RectSolid:
                shape = new RectShape(shapePaint);
                break;
            case Oval:
            case OvalSolid:
                shape = new OvalShape(shapePaint);
                break;
            case IsoscelesTriangle:
            case IsoscelesTriangleSolid:
                shape = new TriangleShape(shapePaint, false);
                break;
            case RightTriangle:
            case RightTriangleSolid:
                shape = new TriangleShape(shapePaint, true);
                break;
            case Text:
                shape = new TextShape(shapePaint);
                break;
            case Point:
                shape = new LaserShape(shapePaint);
                break;
            case Bitmap:
                shape = new BitmapShape(shapePaint);
                break;
            default:
                // Any type not listed above, freehand included, becomes a doodle with no path.
                shape = new DoodleShape(shapePaint, null, 0);
                break;
        }
        // This runs after construction on the same paint object the shape already holds, so the
        // fill still reaches the shape.
        if (type == BRTMConstants.ShapeType.RectSolid || type == BRTMConstants.ShapeType.OvalSolid
                || type == BRTMConstants.ShapeType.IsoscelesTriangleSolid || type == BRTMConstants.ShapeType.RightTriangleSolid) {
            shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // Recording the type is the only way to tell a solid shape from its outlined twin, because
        // both use the same class.
        shape.type = type;
        shape.setAngle(angle);
        return shape;
    }

    /**
     * The dashed frame around text being edited.
     */
    public static Paint getTextEditPaint() {
        // A new paint on every call, so callers may change it freely.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        return paint;
    }

    /**
     * The area being dragged out to select shapes.
     */
    public static Paint getSelectedRectPaint() {
        return selectedRectPaint;
    }

    public static void setSelectedRectPaintColor(int color) {
        selectedRectPaint.setColor(color);
    }
}
