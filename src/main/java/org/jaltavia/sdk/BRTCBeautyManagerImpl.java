/*
 * Forwards beauty settings to the beauty manager that matches the current engine, keeping the
 * enabled flag and both levels locally. setBRTCAdapter picks the manager from the engine's class
 * and then replays the stored values through updateParams, so levels set before an engine is
 * attached still apply. Levels are held as floats, and the TRTC path scales them to integers by
 * ten.
 */
package org.jaltavia.sdk;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloud;

import app.jaltavia.adapter.AbstractRtcEngine;
import app.jaltavia.canvas.TrtcEngineHolder;
import app.jaltavia.canvas.TrtcRtcEngine;
import app.jaltavia.room.BrtcEngine;
import app.jaltavia.core.engine.EngineType;

import org.dalsano.webrtc.sdk.VloudBeautyManager;
import org.dalsano.webrtc.sdk.VloudClient;

public class BRTCBeautyManagerImpl implements BRTCBeautyManager {
    private static final String      TAG = "BRTCBeautyManagerImpl";
    /**
     * Defaults to BRTC, so before setBRTCAdapter the level setters take the BRTC branch and do
     * nothing while vloudBeautyManager is null.
     */
    private EngineType               engineType = EngineType.BRTC;

    private VloudBeautyManager       vloudBeautyManager;
    private TXBeautyManager          txBeautyManager;

    private boolean                  enabled;
    private float                    beautyLevel = 0.2f;
    private float                    brightLevel = 0.2f;

    /**
     * Pushes all three settings at once. For TRTC, disabling is expressed by sending level 0
     * rather than through a separate switch, and an enabled level of 0.5 is sent as (int)(10 *
     * 0.5) = 5.
     */
    private void updateParams() {
        if (txBeautyManager != null) {
            txBeautyManager.setBeautyStyle(TXBeautyManager.BEAUTY_STYLE_NATURE);
            txBeautyManager.setBeautyLevel(enabled ? (int) (10 * beautyLevel) : 0);
            txBeautyManager.setWhitenessLevel(enabled ? (int) (10 * brightLevel) : 0);
        }
        if (vloudBeautyManager != null) {
            vloudBeautyManager.setEnabled(enabled);
            vloudBeautyManager.setBeautyLevel(beautyLevel);
            vloudBeautyManager.setBrightLevel(brightLevel);
        }
    }

    public void setBRTCAdapter(AbstractRtcEngine engine) {
        if (engine instanceof TrtcRtcEngine) {
            engineType = EngineType.TRTC;
            TrtcEngineHolder cloudWrapper = ((TrtcRtcEngine) engine).cloudWrapper;
            // A missing wrapper or cloud leaves txBeautyManager null, so the later TRTC calls skip
            // it.
            TRTCCloud cloud = cloudWrapper == null ? null : cloudWrapper.trtcCloud;
            txBeautyManager = cloud == null ? null : cloud.getBeautyManager();
        } else if (engine instanceof BrtcEngine) {
            engineType = EngineType.BRTC;
            vloudBeautyManager = VloudClient.getVloudBeautyManager();
        }
        updateParams();
    }

    @Override
    public void setBeautyLevel(float level) {
        // The level is clamped to [0, 1]. On TRTC it is further capped at 0.9 and the capped value
        // is stored, so 1.5 becomes 1.0, then 0.9, and reaches the manager as an integer of at
        // most 9.
        beautyLevel = Math.min(1.0f, Math.max(0, level));
        if (engineType == EngineType.TRTC && txBeautyManager != null) {
            beautyLevel = Math.min(0.9f, beautyLevel);
            txBeautyManager.setBeautyLevel((int) (10 * beautyLevel));
        } else if (engineType == EngineType.BRTC) {
            if (vloudBeautyManager != null) {
                vloudBeautyManager.setBeautyLevel(beautyLevel);
            }
        }
    }

    @Override
    public void setBrightLevel(float level) {
        // Uses the same clamping and TRTC cap as setBeautyLevel, sent as the whiteness level.
        brightLevel = Math.min(1.0f, Math.max(0, level));
        if (engineType == EngineType.TRTC && txBeautyManager != null) {
            brightLevel = Math.min(0.9f, brightLevel);
            txBeautyManager.setWhitenessLevel((int) (10 * brightLevel));
        } else if (engineType == EngineType.BRTC) {
            if (vloudBeautyManager != null) {
                vloudBeautyManager.setBrightLevel(brightLevel);
            }
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        enabled = enable;
        updateParams();
    }

}
