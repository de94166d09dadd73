/*
 * Lays out and draws text whose top left is the source point. Each call builds a fresh text Paint
 * from the shape's paint, splits the text into lines at newlines and at maxLineWidth, and measures
 * or draws those lines. Width, height and boundary are computed from the current text on every
 * call, so changes through the setters show on the next draw. onDraw draws through the view
 * matrix, records the mapped boundary for hit tests and then reports the page-space size to the
 * listener.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Text from the source point (its top left), wrapped at the maximum line width.
 */
public class TextShape extends Shape {

    /**
     * Told, while the text is drawn, how wide and high it is on the view.
     */
    public interface OnShapeChangeListener {
        void onShapeChange(Canvas canvas, float width, float height);
    }

    /**
     * Never null, because setText turns null into an empty string.
     */
    private String text = "";
    private int textSize;
    private boolean textBold;
    private boolean textItalic;
    /**
     * With no limit set, lines break only at newline characters.
     */
    private float maxLineWidth = Float.MAX_VALUE;
    private OnShapeChangeListener onShapeChangeListener;

    public TextShape(Paint paint) {
        super(paint);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public void setTextItalic(boolean textItalic) {
        this.textItalic = textItalic;
    }

    public boolean isTextItalic() {
        return textItalic;
    }

    public void setMaxLineWidth(float maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public void setOnShapeChangeListener(OnShapeChangeListener listener) {
        this.onShapeChangeListener = listener;
    }

    private Paint textPaint() {
        // A copy, so forcing FILL and the text size does not change the shared stroke paint in
        // mPaint.
        Paint paint = new Paint(mPaint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, (textBold ? Typeface.BOLD : 0) | (textItalic ? Typeface.ITALIC : 0)));
        return paint;
    }

    private List<String> lines(Paint paint) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so "a\n" yields two lines, the second empty,
        // and the height counts it.
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            do {
                // breakText gives how many characters fit in maxLineWidth; with 30-unit characters
                // and a width of 100, "abcdef" splits into "abc" and "def". The floor of 1 makes
                // sure the loop always advances, even when one character is wider than the limit.
                // An empty paragraph still adds one empty line, because the do loop runs once.
                int count = Math.max(1, paint.breakText(paragraph, start, paragraph.length(), true, maxLineWidth, null));
                lines.add(paragraph.substring(start, Math.min(paragraph.length(), start + count)));
                start += count;
            } while (start < paragraph.length());
        }
        return lines;
    }

    /**
     * The width of the text on a view that shows the page at the given scale.
     */
    public float getTextWidth(float scale) {
        Paint paint = textPaint();
        float width = 0;
        for (String line : lines(paint)) {
            // The widest wrapped line sets the width, in unscaled text units, before it is
            // multiplied by scale.
            width = Math.max(width, paint.measureText(line));
        }
        return width * scale;
    }

    public float getTextHeight(float scale) {
        Paint paint = textPaint();
        // Every line, including an empty one, adds one font spacing: three lines at spacing 20 and
        // scale 1 give 60.
        return lines(paint).size() * paint.getFontSpacing() * scale;
    }

    @Override
    public void appendPoint(PointF point) {
    }

    @Override
    public RectF getBoundary() {
        if (mSourcePoint == null) {
            return null;
        }
        // Measured at scale 1, so the box is in page coordinates like the source point.
        return new RectF(mSourcePoint.x, mSourcePoint.y, mSourcePoint.x + getTextWidth(1), mSourcePoint.y + getTextHeight(1));
    }

    @Override
    public ArrayList<PointF> getPoints() {
        ArrayList<PointF> points = new ArrayList<>();
        if (mSourcePoint != null) {
            points.add(mSourcePoint);
        }
        return points;
    }

    @Override
    public boolean isValid() {
        return isShown() && mSourcePoint != null && mPaint != null;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.offset(dx, dy);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo) {
        if (!isValid()) {
            return;
        }
        Paint paint = textPaint();
        canvas.save();
        if (matrix != null) {
            // The matrix is applied to the canvas, so text is positioned and sized in page
            // coordinates and scaled with the page.
            canvas.concat(matrix);
        }
        // ascent is negative, so subtracting it moves the first baseline down far enough that the
        // tops of the glyphs sit at the source point's y.
        float y = mSourcePoint.y - paint.ascent();
        for (String line : lines(paint)) {
            canvas.drawText(line, mSourcePoint.x, y, paint);
            y += paint.getFontSpacing();
        }
        canvas.restore();
        // Set after drawing, from the page boundary mapped to the view, for the hit tests in
        // Shape.
        shownBoundary = mapRect(matrix, getBoundary());
        if (onShapeChangeListener != null) {
            // Reports the page-space size at scale 1, not the size on the view.
            onShapeChangeListener.onShapeChange(canvas, getTextWidth(1), getTextHeight(1));
        }
    }

    @Override
    public void scaleShapeBy(int dir, float scaleX, float scaleY, float pivotX, float pivotY, RectF screen, boolean ratioSize) {
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    @Override
    public void copyShape(Shape shape) {
        // The listener is not copied, so a copy notifies no one until one is set.
        if (shape instanceof TextShape) {
            TextShape other = (TextShape) shape;
            text = other.text;
            textSize = other.textSize;
            textBold = other.textBold;
            textItalic = other.textItalic;
            maxLineWidth = other.maxLineWidth;
        }
    }
}
