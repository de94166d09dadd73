/*
 * Search result users tagged with a BRTMUserSearchSeq value.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;

import java.util.List;

public class BRTMUserSearchResModel {
    public BRTMConstants.BRTMUserSearchSeq seq;
    public List<BRTMUserModel> result;
}
