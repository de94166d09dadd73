/*
 * Collects constants and enums shared across the SDK: the small-blackboard docId prefix, the
 * whiteboard doc id, paint timing values, and several non-final statics that callers can reassign
 * at run time. Most enums carry an int code, with Gson's SerializedName mapping each value to that
 * code written as a string. A from or valueOf lookup maps an int back, and the lookups differ on
 * an unknown code, falling back to a default or returning null.
 */
package com.baijiayun.brtm.context;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * 存放BRTMContext相关的一些状态常量
 */

public class BRTMConstants {
    /**
     * Prepended to a docId when a message type starts with it, e.g. docId "5" becomes "s_5", so
     * small-blackboard shapes match only a view showing the prefixed id.
     */
    public static final String SMALL_BLACKBOARD_SIGNAL_PREFIX = "s_";
    public static final String WHITEBOARD_DOC_ID = "0";
    /**
     * Not final, so any caller can change it and later readers see the new size.
     */
    public static int STATIC_PPT_SIZE = 720;

    public static final int PAINT_PHASE = 10;
    public static final int PAINT_INTERVALS = 10;
    public static final int SHAPE_APPEND_TRIGGER_INTERVAL = 400;

    /**
     * Also non-final; the value here holds until some caller assigns another.
     */
    public static String BASE_ANIM_PPT_URL = "http://live-cdn.example/js-sdk/webview-v3/whiteboard/webview.html";

    /**
     * Null until assigned; nothing in this class sets it.
     */
    public static Bitmap LASER_BITMAP;


    /**
     * Starts as Test; being non-final, the deploy type can be switched at run time.
     */
    public static BRTMDeployType DEPLOY_TYPE = BRTMDeployType.Test;

    public static final String BRTM_CUSTOM_COMMAND_KEY_LOGOUT = "logout";

    public enum BRTMDeployType {
        Test(0),
        Beta(1),
        Product(2);

        private int type;

        BRTMDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with an int lookup that scans values(); an
         * unknown code returns null, e.g. valueOf(5) gives null, so callers must check the result.
         */
        public static BRTMDeployType valueOf(int type) {
            for (BRTMDeployType deployType : BRTMDeployType.values())
                if (type == deployType.type) return deployType;
            return null;
        }
    }


    public enum BRTMClientType {
        @SerializedName("0")
        PC_HTML(0),
        @SerializedName("1")
        PC_Client(1),
        @SerializedName("2")
        PC_H5(2),
        @SerializedName("3")
        iOS(3),
        @SerializedName("4")
        Android(4),
        @SerializedName("5")
        PC_MAC_Client(5);

        private int type;

        BRTMClientType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Unknown codes fall back to PC_HTML, e.g. from(9) returns PC_HTML, so an unknown code
         * looks the same as a real 0.
         */
        public static BRTMClientType from(int value) {
            switch (value) {
                case 0:
                    return PC_HTML;
                case 1:
                    return PC_Client;
                case 2:
                    return PC_H5;
                case 3:
                    return iOS;
                case 4:
                    return Android;
                case 5:
                    return PC_MAC_Client;
                default:
                    return PC_HTML;
            }
        }
    }

    public enum BRTMUserRole {
        @SerializedName("0")
        User(0),
        @SerializedName("1")
        Root(1),
        @SerializedName("2")
        Admin(2);

        private int role;

        BRTMUserRole(int role) {
            this.role = role;
        }

        public int getRole() {
            return role;
        }

        /**
         * Unknown codes map to User, e.g. from(-1) returns User.
         */
        public static BRTMUserRole from(int value) {
            switch (value) {
                case 0:
                    return User;
                case 1:
                    return Root;
                case 2:
                    return Admin;
                default:
                    return User;
            }
        }
    }

    public enum BRTMUserState {
        @SerializedName("0")
        Online(0),
        @SerializedName("1")
        Invisible(1);

        private int type;

        BRTMUserState(int type) {
            this.type = type;
        }

        /**
         * Unknown codes map to Online, e.g. from(7) returns Online.
         */
        public static BRTMUserState from(int value) {
            switch (value) {
                case 0:
                    return Online;
                case 1:
                    return Invisible;
                default:
                    return Online;
            }
        }

        public int getType() {
            return type;
        }
    }

    public enum BRTMUserSearchType {
        Number("number"),
        ID("id");

        /**
         * The field is public and non-final, so the getter is not the only way to read or change
         * it.
         */
        public String type;

        BRTMUserSearchType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }


    public enum BRTMUserSearchSeq {
        @SerializedName("1")
        BRTMCommand(1),
        @SerializedName("2")
        ExternalCall(2),
        @SerializedName("3")
        SearchAuthUser(3);

        /**
         * Public and non-final like BRTMUserSearchType.type, and with no reverse lookup from an
         * int.
         */
        public int seq;

        BRTMUserSearchSeq(int seq) {
            this.seq = seq;
        }

        public int getSeq() {
            return seq;
        }
    }


    /**
     * Has no codes and no SerializedName; WhiteboardViewShapeHelper compares values by identity,
     * as in name == Text.
     */
    public enum ShapeType {
        StraightLine,
        Arrow,
        DoubleArrow,
        Rect,
        Oval,
        IsoscelesTriangle,
        RightTriangle,
        RectSolid,
        OvalSolid,
        IsoscelesTriangleSolid,
        RightTriangleSolid,
        Text,
        Point,
        Bitmap,
        Doodle,
        DottedLine,
        MarkerDoodle
    }

    /**
     * Carries int codes but has no SerializedName and no lookup from an int, unlike the enums
     * above.
     */
    public enum ShapeOperateMode {
        Normal(0),
        SelectMode(1),
        ShapeMode(2),
        EraserMode(3),
        DocumentTouchMode(4);

        private int type;

        ShapeOperateMode(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }
}
