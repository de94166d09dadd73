package app.jaltavia.core.engine;

/**
 * The engine a token picks: BRTC runs on the Vloud client, TRTC on Tencent's.
 */
public enum EngineType {
    BRTC,
    TRTC
}
