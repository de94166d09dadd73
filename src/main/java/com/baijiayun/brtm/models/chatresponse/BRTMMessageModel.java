package com.baijiayun.brtm.models.chatresponse;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.Date;

/**
 * A chat message: who sent it, its text and when the chat server took it (milliseconds).
 */
public class BRTMMessageModel implements IBRTMMessageModel {
    public BRTMUserModel from;
    public String content;
    public long time;

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Date getTimestamp() {
        return new Date(time);
    }
}
