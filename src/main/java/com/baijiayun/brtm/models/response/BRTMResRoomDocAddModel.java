/*
 * Room message announcing one added document, parsed into doc.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.doc.BRTMDocumentModel;

public class BRTMResRoomDocAddModel extends BRTMResRoomModel {
    public BRTMDocumentModel doc;
}
