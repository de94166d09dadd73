/*
 * Has no fields; onJoinedRoom still hands one over with the room id.
 */
package org.jaltavia.sdk.model.output;

public class BRTCRoomInfo {
}
