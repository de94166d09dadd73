/*
 * Click listener that, on each click, asks the document fragment's router bridge to show the quit
 * tip popup window.
 */
package app.document.listeners;

import android.view.View;

import com.baijiayun.brtcui.fragment.document.DocumentFragment;

public final class DocumentQuitClickListener implements View.OnClickListener {
    public final DocumentFragment fragment;

    public DocumentQuitClickListener(DocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.routerBridge.showQuitTipPopupWindow();
    }
}
