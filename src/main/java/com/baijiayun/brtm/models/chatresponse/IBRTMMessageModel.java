/*
 * Read-only view of a chat message: its sender, text and time.
 */
package com.baijiayun.brtm.models.chatresponse;

import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.Date;

public interface IBRTMMessageModel {
    IUserModel getFrom();

    String getContent();

    Date getTimestamp();
}
