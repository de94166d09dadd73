/*
 * Wraps one single-line EditText and turns its activity into string maps for the listener. Every
 * text change sends the text before and after it, and an editor action sends only end. getView
 * clears the field for reuse, while the ending flag suppresses the report that the clear would
 * cause, and then focuses the field.
 */
package com.baijiayun.brtcui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * In-place editor of a whiteboard text: each edit reports "beforeText" and "afterText"; the done
 * key reports "end" = "true".
 */
public class TextEditFrameLayout extends FrameLayout {

    public interface TextChangeListener {
        void onTextChange(Map<String, String> map);
    }

    private final EditText editText;
    private final TextChangeListener listener;
    private String beforeText = "";
    private boolean ending;

    public TextEditFrameLayout(Context context, TextChangeListener listener) {
        super(context);
        this.listener = listener;
        editText = new EditText(context);
        editText.setHint("输入文字");
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setBackgroundColor(0x33000000);
        // The action id is not checked, so any editor action reports end; returning true marks the
        // action as handled.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            Map<String, String> map = new HashMap<>();
            map.put("end", "true");
            listener.onTextChange(map);
            return true;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before each change so that afterTextChanged can send the pair: typing "b"
                // after "a" sends beforeText "a" and afterText "ab".
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ending is true only around the clear in getView.
                if (ending) return;
                Map<String, String> map = new HashMap<>();
                map.put("beforeText", beforeText);
                map.put("afterText", s.toString());
                listener.onTextChange(map);
            }
        });
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** The editor, emptied for a new text. */
    public View getView() {
        ending = true;
        // Without the flag, this clear would reach the listener as an edit with afterText "".
        editText.setText("");
        ending = false;
        editText.requestFocus();
        return this;
    }
}
