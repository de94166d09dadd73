/*
 * Converts between whiteboard shapes and the models sent to the room. getModelFromShape turns
 * points into fractions of the page after removing the drawing offset. getShapeFromModel reverses
 * that and builds the matching shape kind. Stroke width and font size are stored as fractions of
 * the page width. Arrows are sent as an outline and rebuilt as a shaft, so the two directions are
 * not symmetric for them.
 */
package com.baijiayun.brtm.util;

import android.graphics.Paint;
import android.graphics.PointF;

import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.ppt.shape.ArrowShape;
import com.baijiayun.brtm.ppt.shape.BitmapShape;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.ppt.shape.TextShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Between shapes on a page of width x height drawn at (offsetWidth, offsetHeight) and their models,
 * whose sizes are fractions of the page.
 */
public class BRTMShapeConverter {

    public static BRTMShapeModel getModelFromShape(Shape shape, int width, int height, int offsetWidth, int offsetHeight, int mode) {
        // A zero width or height is replaced by 1 so the divisions below cannot divide by zero.
        float w = width == 0 ? 1 : width;
        float h = height == 0 ? 1 : height;
        BRTMShapeModel model = new BRTMShapeModel();
        model.id = shape.id;
        model.number = shape.number;
        model.name = shape.type;
        model.userName = shape.name;
        model.index = shape.index;
        model.isEnd = shape.isEnd;
        model.dashType = shape.dashType;
        model.angle = shape.rotateAngle;
        if (shape instanceof ArrowShape) {
            // an arrow is sent as its outline, which drawing it works out
            shape.onDraw(null, null);
        }
        List<PointF> points = shape.getPoints();
        model.points = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            // For example, width 800 with offsetWidth 100 turns x 500 into (500 - 100) / 800 =
            // 0.5; getShapeFromModel maps 0.5 back to 0.5 * 800 + 100 = 500.
            model.points[2 * i] = (points.get(i).x - offsetWidth) / w;
            model.points[2 * i + 1] = (points.get(i).y - offsetHeight) / h;
        }
        if (shape.getPaint() != null) {
            model.color = shape.getPaint().getColor();
            // Divided by width, not height, and the inverse below multiplies by width again.
            model.strokeWidth = shape.getPaint().getStrokeWidth() / w;
        }
        if (shape instanceof TextShape) {
            TextShape textShape = (TextShape) shape;
            model.text = textShape.getText();
            // Also relative to width; a 24-unit font on an 800-wide page becomes 0.03.
            model.fontSize = textShape.getTextSize() / w;
            model.fontWeight = textShape.isTextBold();
            model.fontItalic = textShape.isTextItalic();
        }
        if (shape instanceof BitmapShape) {
            model.url = ((BitmapShape) shape).getUrl();
        }
        return model;
    }

    /**
     * The shape of a model, or null when the model names no kind of shape.
     */
    public static Shape getShapeFromModel(BRTMShapeModel model, int width, int height, int offsetWidth, int offsetHeight) {
        if (model == null || model.name == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(model.color);
        // A model made with width 800 and stroke 4 has strokeWidth 0.005, which becomes 2 on a
        // 400-wide page.
        paint.setStrokeWidth(model.strokeWidth * width);
        Shape shape = ShapeUtils.createShape(model.name, paint, model.angle);
        shape.id = model.id;
        shape.number = model.number;
        shape.name = model.userName;
        shape.index = model.index;
        shape.isEnd = model.isEnd;
        shape.dashType = model.dashType;
        List<PointF> points = new ArrayList<>();
        // The i + 1 test drops a trailing unpaired value, and a null points array leaves the list
        // empty.
        for (int i = 0; model.points != null && i + 1 < model.points.length; i += 2) {
            points.add(new PointF(model.points[i] * width + offsetWidth, model.points[i + 1] * height + offsetHeight));
        }
        if (shape instanceof DoodleShape) {
            ((DoodleShape) shape).setPoints(points);
            ((DoodleShape) shape).setSmooth(model.smooth);
        } else if (shape instanceof ArrowShape && points.size() > 5) {
            // the shaft's ends lie halfway between the ends of the outline's two edges
            int last = points.size() - 1;
            // The outline needs more than five points because indices 3 and last - 3 must both
            // exist; the midpoints become the shaft's start and end.
            shape.setSourcePoint(new PointF((points.get(3).x + points.get(last - 3).x) / 2, (points.get(3).y + points.get(last - 3).y) / 2));
            shape.appendPoint(new PointF((points.get(2).x + points.get(last - 2).x) / 2, (points.get(2).y + points.get(last - 2).y) / 2));
        } else if (!points.isEmpty()) {
            // Any other shape takes the first point as its source and appends the rest in order;
            // RectShape, for example, keeps only the last appended point.
            shape.setSourcePoint(points.get(0));
            for (int i = 1; i < points.size(); i++) {
                shape.appendPoint(points.get(i));
            }
        }
        if (shape instanceof TextShape) {
            TextShape textShape = (TextShape) shape;
            textShape.setText(model.text);
            // The cast truncates, so 0.03 on a 790-wide page gives 23.7, stored as 23.
            textShape.setTextSize((int) (model.fontSize * width));
            textShape.setTextBold(model.fontWeight);
            textShape.setTextItalic(model.fontItalic);
        }
        if (shape instanceof BitmapShape) {
            ((BitmapShape) shape).setUrl(model.url);
        }
        return shape;
    }
}
