/*
 * Declares the beauty filter controls: an on/off switch and two strength levels.
 */
package org.jaltavia.sdk;

public interface BRTCBeautyManager {
    void setEnabled(boolean enable);
    void setBeautyLevel(float level); // 美颜 [0.0, 1.0]
    void setBrightLevel(float level); // 美白[0.0, 1.0]
}
