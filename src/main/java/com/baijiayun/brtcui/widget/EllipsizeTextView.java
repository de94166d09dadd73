/*
 * Keeps the last text set from outside and rebuilds the shown text from it on each layout: the
 * tail is kept whole and the head is ellipsized to fit the width that remains. The cutting flag
 * marks the view's own setText call, so the stored full text is never replaced by a shortened one.
 */
package com.baijiayun.brtcui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line text that, when too long, is cut before its last saveLength characters (which always
 * show, e.g. "（自己）") and ends the cut part with "…".
 */
public class EllipsizeTextView extends AppCompatTextView {
    private CharSequence fullText;
    private int saveLength;
    private boolean cutting;

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSaveLength(int saveLength) {
        this.saveLength = saveLength;
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!cutting) fullText = text;
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fullText == null || width <= 0) return;
        String full = fullText.toString();
        // The tail is the last saveLength characters, or the whole text if it is shorter;
        // "Alice（自己）" with saveLength 4 gives tail "（自己）" and head "Alice".
        String tail = full.substring(full.length() - Math.min(saveLength, full.length()));
        // The head gets the width minus the tail's width; ellipsize returns it unchanged when it
        // fits, otherwise cut and ended with an ellipsis.
        CharSequence head = TextUtils.ellipsize(full.substring(0, full.length() - tail.length()), getPaint(),
                width - getPaint().measureText(tail), TextUtils.TruncateAt.END);
        String shown = head + tail;
        // The comparison stops a layout that changes nothing from calling setText, which could
        // request layout again and repeat.
        if (!shown.contentEquals(getText())) {
            cutting = true;
            setText(shown);
            cutting = false;
        }
    }
}
