/*
 * Gives room-bound fragments a shared frame: a title bar with a back icon above a container that
 * receives the subclass's content layout. onCreateView links to the host only when the host
 * context is an IRouterBridge. It takes the room from the bridge, registers for broadcasts, then
 * calls initPresenter before initView. onDestroy runs onLeaveRoom, which unregisters and drops the
 * room, bridge and context.
 */
package com.baijiayun.brtcui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.router.IRouterBridge;
import com.baijiayun.brtcui.activity.router.IRouterReceiver;
import com.baijiayun.brtm.IBRTMRoom;

import app.fragment.listeners.CloseFragmentClickListener;
import app.fragment.listeners.ConsumeTouchListener;

public abstract class BaseRouterFragment extends Fragment implements IRouterReceiver, IBaseFragmentView {
    public static final int DEFAULT_VALUE = 0;
    public Context context;
    public IBRTMRoom brtmRoom;
    public IRouterBridge routerBridge;
    public View contentView;
    public AppCompatImageView mIcBack;
    public TextView mTitle;
    public FrameLayout mContentContainer;
    public boolean hasInitView = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_layout, container, false);
        view.setOnTouchListener(ConsumeTouchListener.instance);
        context = getContext();
        // With any other host the bare frame is returned: initPresenter and initView are skipped,
        // the title and content fields stay null, and hasInitView stays false.
        if (context instanceof IRouterBridge) {
            routerBridge = (IRouterBridge) context;
            brtmRoom = routerBridge.getBRTMRoom();
            routerBridge.registerRouterReceiver(this);
            // Runs before initView, so a subclass's view setup can already use what its presenter
            // setup created.
            initPresenter();
            initView(inflater, view);
            // Set only after initView returns, so it is true only while the views exist; onDestroy
            // resets it.
            hasInitView = true;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hasInitView = false;
        onLeaveRoom();
    }

    public void initPresenter() {
    }

    /**
     * The null check lets this run when the host was never a bridge, or after an earlier call;
     * brtmRoom, routerBridge and context are all null afterwards.
     */
    public void onLeaveRoom() {
        brtmRoom = null;
        if (routerBridge != null) {
            routerBridge.unRegisterRouterReceiver(this);
        }
        routerBridge = null;
        context = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void initView(LayoutInflater inflater, View view) {
        ConstraintLayout mTitleContainer = view.findViewById(R.id.fragment_base_title_container);
        mIcBack = view.findViewById(R.id.fragment_base_ic_back);
        mIcBack.setOnClickListener(new CloseFragmentClickListener(this));
        mTitle = view.findViewById(R.id.fragment_base_title);
        mTitle.setText(titleText());
        mContentContainer = view.findViewById(R.id.fragment_base_content_container);
        // Only the title bar is hidden when needTitle is false; the content container is still
        // filled.
        mTitleContainer.setVisibility(needTitle() ? View.VISIBLE : View.GONE);
        // The frame root supplies layout parameters, but attachToRoot is false, so the content is
        // added only to mContentContainer by the next line.
        contentView = inflater.inflate(getContentViewId(), (ViewGroup) view, false);
        mContentContainer.addView(contentView);
    }

    public String titleText() {
        return "";
    }

    public boolean needTitle() {
        return true;
    }

    @LayoutRes
    public abstract int getContentViewId();

    public abstract void initRoomListener(IRouterBridge routerBridge);

    public void initRoomReq(IRouterBridge routerBridge) {

    }

    public abstract boolean showWithLandScape();

    @Override
    public void onReceiveBroadCast(String action, Object data) {
    }

    @Override
    public void showToast(String msg) {
        // Uses the context taken in onCreateView, which onLeaveRoom later sets to null.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


}
