/*
 * Receives native log messages and writes them through LogUtil under one fixed tag, with the
 * source tag in brackets ahead of the message. Each message is first filtered by its severity
 * ordinal against the engine's log level value.
 */
package app.jaltavia.room;

import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;

/**
 * 本地日志桥接。
 */
public class NativeLogBridge implements Loggable {
    public final BrtcEngine engine;

    public NativeLogBridge(BrtcEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        // 按严重程度的序号与当前日志级别过滤
        switch (severity.ordinal()) {
            // Thresholds by ordinal: 3 passes at level values up to 5, 2 up to 3, 1 up to 2, and 0
            // only at exactly 0; any other ordinal is dropped. For example, at level 3 ordinals 3
            // and 2 are logged while 1 and 0 are not.
            case 3:
                if (engine.logLevel.getValue() <= 5) {

                    LogUtil.e("BRTC-native", "[" + tag + "]" + message);
                }
                break;
            case 1:
                if (engine.logLevel.getValue() <= 2) {
                    LogUtil.i("BRTC-native", "[" + tag + "]" + message);
                }
                break;

            case 2:
                if (engine.logLevel.getValue() <= 3) {
                    LogUtil.w("BRTC-native", "[" + tag + "]" + message);
                }
                break;
            case 0:
                if (engine.logLevel.getValue() == 0) {
                    LogUtil.v("BRTC-native", "[" + tag + "]" + message);
                }
                break;
        }

    }
}
