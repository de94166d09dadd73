/*
 * Kinds of settings row; each picks the extra control shown.
 */
package com.baijiayun.brtcui.widget.setting;

public enum SettingItemType {
    None,
    Arrow,
    ArrowWithText,
    Input,
    Switch
}
