/*
 * A builder collects the title, the text, up to three optional buttons and the orientation. create
 * inflates the layout, fills it, hides each button whose text was never set, and sizes the popup
 * to four fifths of one screen side. Which buttons appear depends only on which setters were
 * called, so all three show together if all three are set.
 */
package com.baijiayun.brtcui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.brtcui.R;

/**
 * Centred notice with a title, a text and either two buttons (negative, positive) or one blue one.
 */
public class CommonTitlePopupWindow extends PopupWindow {

    public CommonTitlePopupWindow(View contentView, int width) {
        // Focusable, so the window takes key input such as back; its height follows the content.
        super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background lets only the inflated layout's own drawing show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private boolean landScape;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        private String singleText;
        private View.OnClickListener singleListener;

        /**
         * The context is used both to inflate the layout and to read the screen metrics in create.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /** The screen is in landscape: the window is sized on its height, the short side. */
        public Builder setLandScape(boolean landScape) {
            this.landScape = landScape;
            return this;
        }

        public Builder setPositiveBtn(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeBtn(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setSingleBlueBtn(String text, View.OnClickListener listener) {
            singleText = text;
            singleListener = listener;
            return this;
        }

        public CommonTitlePopupWindow create() {
            // Inflated with no parent, so the root's own layout params are dropped and the width
            // computed below applies.
            View view = LayoutInflater.from(context).inflate(R.layout.popup_common_title, null);
            ((TextView) view.findViewById(R.id.tv_popup_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_popup_content)).setText(content);
            bind(view.findViewById(R.id.tv_popup_negative), negativeText, negativeListener);
            bind(view.findViewById(R.id.tv_popup_positive), positiveText, positiveListener);
            bind(view.findViewById(R.id.tv_popup_single), singleText, singleListener);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // A portrait screen 1080 pixels wide gives 1080 * 4 / 5 = 864 pixels; integer division
            // rounds any fraction down.
            return new CommonTitlePopupWindow(view, (landScape ? metrics.heightPixels : metrics.widthPixels) * 4 / 5);
        }

        private static void bind(TextView button, String text, View.OnClickListener listener) {
            // A null text hides the button with GONE, so it takes no space, while an empty string
            // still shows an empty button.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            // The listener is set as given, and nothing here dismisses the popup on a click, so
            // the caller's listener must do that.
            button.setOnClickListener(listener);
        }
    }
}
