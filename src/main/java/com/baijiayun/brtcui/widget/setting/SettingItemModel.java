/*
 * Holds the data for one settings row, which the adapter filters and groups and the view holder
 * then binds. Each constructor fixes settingItemType from its argument list, so a row's type
 * follows from which constructor is called. Fields stay public and mutable, and the view holder
 * writes inputText back after a submit.
 */
package com.baijiayun.brtcui.widget.setting;

import android.text.TextUtils;

public class SettingItemModel {
    /**
     * Rows with equal flags form a group, and the adapter inserts a divider where the flag changes
     * between kept rows.
     */
    public int groupFlag;
    public SettingItemType settingItemType;

    public String mainText;
    public String assistantText;
    public String operateText;
    public String inputText;
    public String inputHintText;
    public boolean switchChecked = false;
    public SettingItemSimpleEventListener eventListener;
    /**
     * A row set to false is dropped by the adapter and never bound.
     */
    public boolean valid = true;
    /**
     * A plain row with no extra control; at most the row click is wired.
     */
    public SettingItemModel(int groupFlag, String mainText, String assistantText, SettingItemSimpleEventListener eventListener) {
        this.groupFlag = groupFlag;
        this.settingItemType = SettingItemType.None;
        this.mainText = mainText;
        this.assistantText = assistantText;
        this.eventListener = eventListener;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public SettingItemModel(int groupFlag, String mainText, String assistantText, boolean checked, SettingItemSimpleEventListener eventListener) {
        this.groupFlag = groupFlag;
        this.settingItemType = SettingItemType.Switch;
        this.mainText = mainText;
        this.assistantText = assistantText;
        this.switchChecked = checked;
        this.eventListener = eventListener;
    }

    public SettingItemModel(int groupFlag, String mainText, String assistantText, String operateText, SettingItemSimpleEventListener eventListener) {
        this.groupFlag = groupFlag;
        // A null or empty operateText gives Arrow, so the row shows only the arrow; any other
        // text, such as "On", gives ArrowWithText.
        this.settingItemType = TextUtils.isEmpty(operateText) ? SettingItemType.Arrow : SettingItemType.ArrowWithText;
        this.mainText = mainText;
        this.operateText = operateText;
        this.assistantText = assistantText;
        this.eventListener = eventListener;
    }

    public SettingItemModel(int groupFlag, String mainText, String assistantText, String inputText, String inputHintText, SettingItemSimpleEventListener eventListener) {
        this.groupFlag = groupFlag;
        this.settingItemType = SettingItemType.Input;
        this.mainText = mainText;
        this.assistantText = assistantText;
        this.inputText = inputText;
        this.inputHintText = inputHintText;
        this.eventListener = eventListener;
    }

    /**
     * Every method here is empty, so a subclass overrides only the events its row type raises.
     */
    public static class SettingItemSimpleEventListener implements IOnItemEventListener {
        @Override
        public void onArrowClick() {
        }

        @Override
        public void onCheckedChange(boolean isChecked) {
        }

        @Override
        public void onSubmitInput(String input) {
        }
    }


    public interface IOnItemEventListener {
        void onArrowClick();

        void onCheckedChange(boolean isChecked);

        void onSubmitInput(String input);
    }
}
