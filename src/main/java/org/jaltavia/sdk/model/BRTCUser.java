/*
 * Holds one numeric user id; getStrUid gives it as decimal text, so 42 becomes "42".
 */
package org.jaltavia.sdk.model;

public class BRTCUser {
    public int userId;

    public BRTCUser(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public String getStrUid() {
        return String.valueOf(userId);
    }
}
