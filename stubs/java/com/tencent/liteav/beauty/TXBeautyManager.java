// Stand-in for Tencent's beauty settings.
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int BEAUTY_STYLE_NATURE = 1;

    public int beautyStyle;
    public float beautyLevel;
    public float whitenessLevel;

    /**
     * Only stores values; TRTC applies them to video.
     */
    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }
}
