package com.baijiayun.brtm;

/**
 * How a document is shown: page pictures, or the animated-slide web page.
 */
public enum BRTMDocumentType {
    STATIC,
    ANIMATED
}
