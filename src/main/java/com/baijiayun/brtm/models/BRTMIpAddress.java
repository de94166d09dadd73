/*
 * One server address from the master server's answer, kept as a url.
 */
package com.baijiayun.brtm.models;

public class BRTMIpAddress {
    public String url;
}
