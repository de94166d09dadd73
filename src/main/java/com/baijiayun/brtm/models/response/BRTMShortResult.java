package com.baijiayun.brtm.models.response;

/**
 * The answer of the document HTTP endpoints: errNo 0 is success; data is a Gson tree (JsonNull when
 * absent).
 */
public class BRTMShortResult<T> {
    public int errNo;
    public String message;
    public T data;
}
