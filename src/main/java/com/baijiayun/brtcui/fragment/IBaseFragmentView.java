/*
 * Lets a presenter ask its fragment to show a toast message.
 */
package com.baijiayun.brtcui.fragment;

public interface IBaseFragmentView {
    void showToast(String msg);
}
