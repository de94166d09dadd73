package app.jaltavia.adapter;

import org.jaltavia.sdk.model.input.BRTCConfig;

/**
 * The join config plus what the token response adds, handed to the engine that is picked.
 */
public class EngineParams extends BRTCConfig {
    public String sdkKey;
    /** Between the room id and the user app id in roomId, e.g. "1001@app7". */
    public String separator = "@";
    public int logLevel = 2;
    public String extraParams;
    public String extraInfo;

    public String joinToken;
    public String services;
    public String uri;
    public String userSign;
    public String userAppId;
    /** TRTC only: the SDK app id and the user sig. */
    public int trtcAppId;
    public String trtcParam;
    public String channelKey;
    public String callId;

    public int videoLossRateThreshold = 30;
    public int audioLossRateThreshold;
    public int sendFrameRateThreshold = 2;
    public int videoFrameRenderIntervalThreshold;
    public int audioFrameRenderIntervalThreshold;
    /** Seconds between statistics reports. */
    public int qualityUploadInterval = 2;

    public EngineParams(BRTCConfig config) {
        super(config.appId, config.roomId, config.user, config.sign, config.context);
        sdkKey = config.appId;
    }
}
