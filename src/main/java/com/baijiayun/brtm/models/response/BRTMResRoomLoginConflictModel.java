/*
 * Room message for a login conflict, with only the base fields.
 */
package com.baijiayun.brtm.models.response;

public class BRTMResRoomLoginConflictModel extends BRTMResRoomModel {
}
