/*
 * Groups the SDK's shared constants: plain int codes for connection states and errors, plus enums
 * that pair each option with an int id exposed through getValue. Two enums map ints back to
 * constants, with different misses: BRTCVideoMirrorMode.valuesOf falls back to
 * BRTCVideoMirrorNone, while BRTCVideoQosPreference.valueOf returns null. BRTCUserOfflineReason
 * has no ids, so only its name and ordinal identify a value. CameraFacing overrides toString to
 * give its label, which log messages print.
 */
package org.jaltavia.sdk;

public class Constant {

    public static class BRTCConnectionStateType {

        /**
         * The states run from 0 to 4 in the order a connection normally moves through them, with 4
         * for failure.
         */
        public static final int BRTC_CONNECTION_STATE_DISCONNECTED      = 0;
        public static final int BRTC_CONNECTION_STATE_CONNECTING        = 1;
        public static final int BRTC_CONNECTION_STATE_CONNECTED         = 2;
        public static final int BRTC_CONNECTION_STATE_RECONNECTING      = 3;
        public static final int BRTC_CONNECTION_STATE_FAILED            = 4;

    }

    public static class ErrorCode {

        /**
         * -1 is the catch-all; the rest fall into bands: 3000s for handler, app, token, room and
         * user checks, 5000s for permissions and the camera, and 6000s for screen capture.
         */
        public static final int BRTC_ERROR_UNKNOWN                       = -1;

        public static final int BRTC_ERROR_INVALID_HANDLER               = 3000;
        public static final int BRTC_ERROR_INVALID_APPID                 = 3001;
        public static final int BRTC_ERROR_INVALID_USER_TOKEN            = 3002;
        public static final int BRTC_ERROR_INVALID_ROOM_ID               = 3003;
        public static final int BRTC_ERROR_JOIN_ROOM_FAILED              = 3004;
        public static final int BRTC_ERROR_INVALID_USER                  = 3005;

        public static final int BRTC_ERROR_PURVIEW_NO_VIDEO_PERMISSION   = 5001;
        public static final int BRTC_ERROR_PURVIEW_NO_AUDIO_PERMISSION   = 5002;
        public static final int BRTC_ERROR_CAMERA_ERROR                  = 5003;

        /**
         * Screen Capture Error
         */
        public static final int BRTC_ERROR_SCREEN_CAPTURE_START_FAIL     = 6000;
        public static final int BRTC_ERROR_SCREEN_CAPTURE_UNSURPORT      = 6001;
        public static final int BRTC_ERROR_SCREEN_CAPTURE_STOPPED        = 6002;

        public ErrorCode() {

        }

    }

    /**
     * Defines no codes; only a public constructor.
     */
    public static class WarningCode {

        public WarningCode() {

        }

    }

    public enum BRTCLogLevel {
        /**
         * The ids rise from 0 to 6 as less output is kept, ending at None with 6.
         */
        BRTCLogLevelVerbose(0),   ///< Log输出级别 Verbose
        BRTCLogLevelDebug(1),     ///< Log输出级别 Debug
        BRTCLogLevelInfo(2),      ///< Log输出级别 Info
        BRTCLogLevelWarn(3),      ///< Log输出级别 Warning
        BRTCLogLevelError(4),     ///< Log输出级别 Error
        BRTCLogLevelFatal(5),     ///< Log输出级别 Fatal
        BRTCLogLevelNone(6);       ///< Log输出级别 None

        private final int id;

        BRTCLogLevel(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }

    }

    public enum BRTCVideoMirrorMode {
        BRTCVideoMirrorNone(0),             ///< 镜像效果：无镜像
        BRTCVideoMirrorHorizontal(1),       ///< 镜像效果：水平镜像
        BRTCVideoMirrorVertical(2),         ///< 镜像效果：垂直镜像
        BRTCVideoMirrorHorizontalVertical(3);           ///< 镜像效果：水平镜像 + 垂直镜像

        private final int id;

        BRTCVideoMirrorMode(int id) {
            this.id = id;
        }

        /**
         * Named valuesOf, so it does not clash with the enum's built-in valueOf(String). It scans
         * all constants linearly, and an unmatched value such as 7 falls through to
         * BRTCVideoMirrorNone. Callers therefore cannot tell an unknown input from a real 0.
         */
        public static Constant.BRTCVideoMirrorMode valuesOf(int value) {
            Constant.BRTCVideoMirrorMode[] modes = Constant.BRTCVideoMirrorMode.values();
            for (Constant.BRTCVideoMirrorMode mode : modes) {
                if (mode.id == value) {
                    return mode;
                }
            }

            return BRTCVideoMirrorNone;
        }

        public int getValue() {
            return this.id;
        }
    }

    /**
     * getValue returns 0 to 2 in declaration order; no lookup from int back to a constant is
     * defined.
     */
    public enum BRTCSystemVolumeType {
        BRTCSystemVolumeTypeAuto(0),      ///< 检测音频设备是否已接入耳机或者蓝牙，自动选择合适音量音频类型
        BRTCSystemVolumeTypeVOIP(1),       ///< 使用VOIP音量，支持最小系统音量调节
        BRTCSystemVolumeTypeMedia(2);       ///< 使用MUSIC音量，支持最大系统音量调节

        private final int id;

        BRTCSystemVolumeType(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }
    }

    /**
     * Holds a preference and a control mode as public mutable fields; controlMode is a bare int
     * with no range check here.
     */
    public static class BRTCNetworkQosParam {

        public BRTCVideoQosPreference preference;

        public int controlMode;

        public BRTCNetworkQosParam(BRTCVideoQosPreference preference, int controlMode) {
            this.preference = preference;
            this.controlMode = controlMode;
        }

        public enum BRTCVideoQosPreference {
            BRTCVideoQosPreferenceSmooth(0),        ///< 流畅优先
            BRTCVideoQosPreferenceClear(1);          ///< 质量优先

            private final int id;

            BRTCVideoQosPreference(int id) {
                this.id = id;
            }

            public int getValue() {
                return this.id;
            }

            /**
             * Overloads the enum's built-in valueOf(String) with an int form. An unmatched value
             * such as 2 returns null, so callers must check for null before using the result.
             */
            public static BRTCNetworkQosParam.BRTCVideoQosPreference valueOf(int value) {
                BRTCNetworkQosParam.BRTCVideoQosPreference[] preferences = BRTCNetworkQosParam.BRTCVideoQosPreference.values();
                for (BRTCNetworkQosParam.BRTCVideoQosPreference preference : preferences) {
                    if (preference.id == value) {
                        return preference;
                    }
                }
                return null;
            }
        }

    }

    /**
     * The ids are 0 for speakerphone and 1 for earpiece; BRTCDeviceManagerImpl passes the constant
     * itself to the engine, not the id.
     */
    public enum BRTCAudioRouteMode {
        BRTCAudioModeSpeakerphone(0),                ///< 扬声器
        BRTCAudioModeEarpiece(1);                   ///< 听筒

        private final int id;

        BRTCAudioRouteMode(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }
    }

    /**
     * Has no explicit ids, so any numeric form would come from ordinal(); reordering the constants
     * would change those numbers.
     */
    public enum BRTCUserOfflineReason {
        BRtcUserOfflineReasonQuit,          // leave
        BRtcUserOfflineReasonDropped,       // disconnected
        BRtcUserOfflineReasonEvicted,
        BRtcUserOfflineReasonRejoined,      // rejoin
        BRtcUserOfflineReasonTokenExpire,
        BRtcUserOfflineReasonRoomClose
    }

    /**
     * The ids are 0 for the main stream and 1 for the substream, returned by getValue.
     */
    public enum BRTCVideoStreamType {
        BRTCVideoStreamTypeBig(0),    ///< 视频大流
        BRTCVideoStreamTypeSub(1);      ///< 视频小流（also called "substream"）

        private final int id;

        BRTCVideoStreamType(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }
    }

    /**
     * The ids are 0 for Fit and 1 for Fill, matching declaration order.
     */
    public enum BRTCVideoRenderMode {
        BRTCVideoRenderModeFit(0),   ///< 图像填充，画面可能会被拉伸
        BRTCVideoRenderModeFill(1);    ///< 黑边填充，画面不会被拉伸

        private final int id;

        BRTCVideoRenderMode(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }
    }

    /**
     * Besides its id (0 or 1), each constant carries a label equal to its own name. The label is
     * returned by toString, which is what switchCamera's log message prints.
     */
    public enum CameraFacing {
        FRONT(0, "FRONT"),
        BACK(1, "BACK");

        /**
         * Set only in the constructor and never changed, though not declared final.
         */
        private int id;
        private String type;

        CameraFacing(int id, String type) {
            this.id = id;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return type;
        }
    }

}
