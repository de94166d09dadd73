/*
 * Empty type that the chat server's login_res answer is parsed into.
 */
package com.baijiayun.brtm.models.chatresponse;

public class BRTMResChatLoginModel {
}
