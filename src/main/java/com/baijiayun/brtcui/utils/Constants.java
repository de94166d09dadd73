/*
 * String keys shared across the app. One names the Intent extra that carries a serialized
 * PlayerConfigModel. The PUBLISH_ ones are stored keys for publish switches, and the rest name
 * test-setting flags, the normal and small stream video settings, and the debug statistics fields.
 * The file also holds two default int arrays.
 */
package com.baijiayun.brtcui.utils;

public class Constants {

    /**
     * 用来传递PlayerConfigModel数据的键名
     */
    public static final String INTENT_PLAYER_CONFIG = "player_config";

    /**
     * 推流允许音频的sp存储key
     */
    public static final String PUBLISH_AUDIO_ENABLE_KEY = "publish_audio";

    /**
     * 推流允许视频的sp存储key
     */
    public static final String PUBLISH_VIDEO_ENABLE_KEY = "publish_video";

    /**
     * 是否开启测试相关设置
     */
    public static final String IS_DEBUG = "is_debug";
    /**
     * 是否完成测试相关设置
     */
    public static final String IS_INIT = "is_init";
    /**
     * 是否加入过房间
     */
    public static final String IS_JOIN_ROOM = "is_join_room";

    /**
     * 推流采用双流
     */
    public static final String PUBLISH_DUAL_STREAM = "publish_dual_stream";

    /**
     * 拉流拉取优先兼容流
     */
    public static final String RECEIVE_DUAL_STREAM = "receive_dual_stream";

    /**
     * 宽度
     */
    public static final String RESOLUTION_WIDTH = "resolution_width";
    /**
     * 高度
     */
    public static final String RESOLUTION_HEIGHT = "resolution_height";
    /**
     * 帧率
     */
    public static final String FPS = "fps";
    /**
     * 码率
     */
    public static final String BIT_RATE = "bit_rate";

    /**
     * 配置宽度
     */
    public static final String SMALL_RESOLUTION_WIDTH = "small_resolution_width";
    /**
     * 配置高度
     */
    public static final String SMALL_RESOLUTION_HEIGHT = "small_resolution_height";
    /**
     * The SMALL_ keys repeat the width, height, frame rate and bit rate keys above for a second,
     * smaller stream setting.
     */
    public static final String SMALL_FPS = "small_fps";
    /**
     * 码率
     */
    public static final String SMALL_BIT_RATE = "small_bit_rate";

    /**
     * Brtconfig
     */
    public static final String BRTC_CONFIG = "brtc_config";
    /**
     * 流类型
     */
    public static final String DEBUG_STREAM_TYPE = "debug_streamType";

    /**
     * 分辨率
     */
    public static final String DEBUG_VIDEO_RESOLUTION = "debug_videoResolution";
    /**
     * 音频采样率
     */
    public static final String DEBUG_AUDIO_SAMPLE_RATE = "debug_audioSampleRate";
    /**
     * 音频码率
     */
    public static final String DEBUG_AUDIO_BITRATE = "debug_audioBitrate";
    /**
     * 视频码率
     */
    public static final String DEBUG_VIDEO_BITRATE = "debug_videoBitrate";
    /**
     * RTT
     */
    public static final String DEBUG_RTT = "debug_rtt";
    /**
     * 上行丢包
     */
    public static final String DEBUG_UP_LOSS = "debug_upLoss";
    /**
     * 下行丢包
     */
    public static final String DEBUG_DOWN_LOSS = "debug_downLoss";
    /**
     * 设备CPU
     */
    public static final String DEBUG_CPU = "debug_cpu";
    /**
     * 帧率
     */
    public static final String DEBUG_FPS = "debug_fps";
    /**
     * 已发送字节数
     */
    public static final String DEBUG_SEND_BYTES = "debug_sentBytes";
    /**
     * 已接收字节数
     */
    public static final String DEBUG_RECEIVED_BYTES = "debug_receivedBytes";
    /**
     * 缓冲时间
     */
    public static final String DEBUG_JITTER_BUFFER_DELAY = "debug_jitterBufferDelay";

    /**
     * Key for the local mirror setting; this file does not define the values stored under it.
     */
    public static final String LOCAL_MIRROR_TYPE = "local_mirror_type";

    /**
     * Each default holds four ints in the same slot order. The small array is lower than the
     * normal one in every slot except the third, where both hold 15.
     */
    public static final int[] DEFAULT_NORMAL_CONFIG = {640, 360, 15, 700};
    public static final int[] DEFAULT_SMALL_CONFIG = {320, 240, 15, 200};
}
