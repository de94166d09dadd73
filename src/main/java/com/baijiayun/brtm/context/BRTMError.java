package com.baijiayun.brtm.context;

/**
 * An SDK error: a code and a message. It is returned by calls that can fail and thrown where the
 * caller must not go on.
 */
public class BRTMError extends RuntimeException {
    private final int code;
    private String message;

    public BRTMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BRTMError getNewError(int code) {
        return new BRTMError(code, "");
    }

    public static BRTMError getNewError(int code, String message) {
        return new BRTMError(code, message);
    }

    public static BRTMError getNewError(int code, Throwable throwable) {
        BRTMError error = new BRTMError(code, throwable.getMessage());
        error.initCause(throwable);
        return error;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
