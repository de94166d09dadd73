/*
 * Click listener that hands its own fragment to the router bridge's onCloseFragment, so the bridge
 * performs the close.
 */
package app.fragment.listeners;

import android.view.View;

import com.baijiayun.brtcui.fragment.BaseRouterFragment;

public final class CloseFragmentClickListener implements View.OnClickListener {
    public final BaseRouterFragment fragment;

    public CloseFragmentClickListener(BaseRouterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.routerBridge.onCloseFragment(fragment);
    }
}
