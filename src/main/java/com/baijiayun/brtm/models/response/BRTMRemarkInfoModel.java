package com.baijiayun.brtm.models.response;

/**
 * The speaker notes of a converted slide document.
 */
public class BRTMRemarkInfoModel {
}
