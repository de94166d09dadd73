// Stand-in for the WebRTC fork's Logging (severities only).
package com.baijiayun;

public class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }
}
