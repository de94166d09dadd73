/*
 * Gson-mapped user record that is also the IUserModel view of a user. Its getters return the
 * fields unchanged, and both equals and hashCode look at userId alone, so sets and maps keyed by
 * these models treat entries with the same id as one user whatever their other fields hold.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.imodels.IUserModel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A user of the room. Two models are the same user when their ids are equal.
 */
public class BRTMUserModel implements IUserModel {
    @SerializedName("id")
    public String userId;
    public String number;
    public String name;
    public String avatar;
    @SerializedName("group")
    public int groupId;
    /**
     * The JSON key type holds the role, read as a BRTMUserRole.
     */
    @SerializedName("type")
    public BRTMConstants.BRTMUserRole role;
    @SerializedName("end_type")
    public BRTMConstants.BRTMClientType endType;
    public BRTMConstants.BRTMUserState status;
    /**
     * The raw auth string as sent, kept unparsed.
     */
    @SerializedName("auth")
    public String authOrigin;
    @SerializedName("webrtc_info")
    public JsonObject webRTCInfo;
    /**
     * When this client first saw the user; not sent.
     */
    public transient Date joinTime;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public BRTMConstants.BRTMUserRole getRole() {
        return role;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, and instanceof also admits subclasses: models with userId "7" and
        // names "A" and "B" are equal, so a HashSet keeps just one.
        return o instanceof BRTMUserModel && userId != null && userId.equals(((BRTMUserModel) o).userId);
    }

    @Override
    public int hashCode() {
        // Uses only userId so that it agrees with equals; a null id hashes to 0.
        return userId == null ? 0 : userId.hashCode();
    }
}
