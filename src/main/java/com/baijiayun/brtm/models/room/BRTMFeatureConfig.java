package com.baijiayun.brtm.models.room;

/**
 * The room's feature switches.
 */
public class BRTMFeatureConfig {
}
