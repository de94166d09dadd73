package org.jaltavia.standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stand-ins' own form of the app sig ({@code u_sig}): the sign-in stand-in hands it out, the RTC token
 * and room stand-ins accept it. Base64 of "appId|roomId|userId|expiry millis".
 */
public final class Sig {
    public final String appId;
    public final String roomId;
    public final String userId;
    public final long expiresAt;

    public Sig(String appId, String roomId, String userId, long expiresAt) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static String make(String appId, String roomId, String userId, long seconds) {
        String plain = appId + "|" + roomId + "|" + userId + "|" + (System.currentTimeMillis() + seconds * 1000);
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** null when the sig is not one of ours or has expired. */
    public static Sig parse(String sig) {
        try {
            String[] part = new String(Base64.getDecoder().decode(sig), StandardCharsets.UTF_8).split("\\|", -1);
            Sig s = new Sig(part[0], part[1], part[2], Long.parseLong(part[3]));
            return s.expiresAt < System.currentTimeMillis() ? null : s;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
