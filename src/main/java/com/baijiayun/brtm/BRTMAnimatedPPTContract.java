package com.baijiayun.brtm;

import com.baijiayun.brtm.ppt.listener.BRTMAnimPPTListener;

/**
 * The animated-slide web page (View) and what relays between it and the room (Presenter).
 */
public interface BRTMAnimatedPPTContract {

    interface Presenter {
        void destroy();

        void onJSCallBack(String json);

        void setDocId(String docId);

        void setListener(BRTMAnimPPTListener listener);

        void setPageChangeInSync(boolean enable);

        void subscribe();
    }

    interface View {
        void callJS(String action);

        void onClassRoomConnect();
    }
}
