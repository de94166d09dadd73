/*
 * Pairs a user id string with one volume level, stored as given without range checks.
 */
package org.jaltavia.sdk.model.output;

public class BRTCVolumeInfo {
    public String userId;
    /** 0 to 100 */
    public int volume;

    public BRTCVolumeInfo(String userId, int volume) {
        this.userId = userId;
        this.volume = volume;
    }
}
