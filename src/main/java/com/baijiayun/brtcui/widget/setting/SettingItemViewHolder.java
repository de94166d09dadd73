/*
 * Binds one settings row, or a group divider, into the inflated item layout. Holders are recycled,
 * so reset() must run before initData() or setAsDivider(): those two only switch views on and
 * never hide what an earlier bind showed. The bound model is kept in a field that the delayed
 * input-submit task reads and writes. Switch changes and input edits reach the listener through
 * posted, delayed tasks rather than at once.
 */
package com.baijiayun.brtcui.widget.setting;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtm.util.DisplayUtils;

import app.setting.listeners.ArrowClickListener;
import app.setting.listeners.SwitchCheckedRunnable;

/**
 * Silences the lint warning for using the platform Switch widget rather than SwitchCompat.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class SettingItemViewHolder extends RecyclerView.ViewHolder {
    private final View contentView;
    private final LinearLayout textContainer;
    private final TextView tvMain;
    private final TextView tvAssistant;
    private final ImageView ivArrow;
    private final TextView tvOperate;
    private final Switch aSwitch;
    private EditText etInput;

    public static final int defaultFlag = 0;

    private SettingItemModel model;
    private TextWatcher inputWatcher;


    public SettingItemViewHolder(View itemView) {
        super(itemView);

        this.contentView = itemView;
        textContainer = itemView.findViewById(R.id.item_setting_text_container);
        tvMain = itemView.findViewById(R.id.item_setting_main_text);
        tvAssistant = itemView.findViewById(R.id.item_setting_assistant_text);
        ivArrow = itemView.findViewById(R.id.item_setting_arrow);
        tvOperate = itemView.findViewById(R.id.item_setting_operate_text);
        aSwitch = itemView.findViewById(R.id.item_setting_switch);
        etInput = itemView.findViewById(R.id.item_setting_input);
    }

    public void initData(SettingItemModel model) {

        this.model = model;
        // Null or empty text hides the view, so the row keeps only the lines that have text.
        tvMain.setVisibility(TextUtils.isEmpty(model.mainText) ? View.GONE : View.VISIBLE);
        tvMain.setText(model.mainText);

        tvAssistant.setVisibility(TextUtils.isEmpty(model.assistantText) ? View.GONE : View.VISIBLE);
        tvAssistant.setText(model.assistantText);

        // ArrowWithText has no break and falls through to Arrow, so it shows both the operate text
        // and the arrow. Switch and Input return early, so only None, Arrow and ArrowWithText rows
        // get the row click listener below.
        switch (model.settingItemType) {
            case None:
                break;
            case ArrowWithText:
                tvOperate.setVisibility(View.VISIBLE);
                tvOperate.setText(model.operateText);
            case Arrow:
                ivArrow.setVisibility(View.VISIBLE);
                break;
            case Switch:
                aSwitch.setVisibility(View.VISIBLE);
                // reset() has already removed the old listener, so this setChecked raises no
                // callback.
                aSwitch.setChecked(model.switchChecked);
                // Each toggle posts a SwitchCheckedRunnable with this bind's model and the new
                // state 250 ms later.
                aSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> aSwitch.postDelayed(new SwitchCheckedRunnable(model, isChecked), 250));
                return;
            case Input:
                etInput.setVisibility(View.VISIBLE);
                etInput.setHint(model.inputHintText);
                etInput.setText(model.inputText);
                // With no listener, edits are never submitted and inputText is not updated. reset()
                // removes the watcher again, so the setText above fires none.
                if (model.eventListener != null) {
                    etInput.addTextChangedListener(inputWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // debounce: submit only after typing pauses
                            etInput.removeCallbacks(submitInputTask);
                            // For example, typing a then b within 500 ms cancels the first task,
                            // so only one submit of "ab" follows.
                            etInput.postDelayed(submitInputTask, 500);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
                return;
        }

        if (model.eventListener != null) {
            this.contentView.setOnClickListener(new ArrowClickListener(model));
        }
    }

    /**
     * Puts back the normal row look: no click, border background, 56 dp height, visible text, and
     * every type control hidden. Detaching the switch listener and the watcher keeps the next
     * bind's setChecked and setText from raising events.
     */
    public void reset() {
        this.contentView.setOnClickListener(null);
        this.contentView.setBackgroundResource(R.drawable.layer_border);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = DisplayUtils.dip2px(contentView.getContext(), 56);
        contentView.setLayoutParams(params);
        textContainer.setVisibility(View.VISIBLE);

        aSwitch.setOnCheckedChangeListener(null);
        aSwitch.setVisibility(View.GONE);

        etInput.removeTextChangedListener(inputWatcher);
        etInput.setVisibility(View.GONE);

        ivArrow.setVisibility(View.GONE);
        tvOperate.setVisibility(View.GONE);
    }

    /**
     * Runs after reset(), which has already hidden the type controls; with no background and
     * WRAP_CONTENT height the row shrinks to what the layout holds outside the text container.
     */
    public void setAsDivider() {
        textContainer.setVisibility(View.GONE);
        contentView.setBackground(null);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
    }

    /**
     * Posted only by the watcher, which is added only when eventListener is non-null. Storing the
     * text in the model lets a later rebind of the same model show what was typed.
     */
    private final Runnable submitInputTask = () -> {
        model.eventListener.onSubmitInput(etInput.getText().toString());
        model.inputText = etInput.getText().toString();
    };
}
