/*
 * Converts between packed hex auth strings and arrays with one 0 or 1 per permission bit, and
 * reports which bits changed between two strings. checkModified decodes both strings with the same
 * group count so their arrays line up index by index.
 */
package com.baijiayun.brtm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's permission bits. The auth string holds size groups of 64 bits, each as 16 hex digits,
 * group 0 first; bit i is bit i % 64 of group i / 64.
 */
public class BRTMUserAuthUtil {
    private static final int GROUP_BITS = 64;
    private static final int GROUP_CHARS = 16;

    public static boolean checkIndexValid(int index, int size) {
        // Valid indices run from 0 to size * 64 - 1; size 2 allows 0 through 127.
        return index >= 0 && index < size * GROUP_BITS;
    }

    public static int[] decodeAuthOrigin2Bits(String auth, int size) {
        int[] bits = new int[size * GROUP_BITS];
        // Decoding stops at the first incomplete group, so a null or short string leaves the
        // remaining bits at 0.
        for (int group = 0; group < size && auth != null && (group + 1) * GROUP_CHARS <= auth.length(); group++) {
            // Parsed as unsigned, so values with the top bit set, such as "ffffffffffffffff", fit
            // without overflow; non-hex text throws NumberFormatException.
            long value = Long.parseUnsignedLong(auth.substring(group * GROUP_CHARS, (group + 1) * GROUP_CHARS), 16);
            for (int bit = 0; bit < GROUP_BITS; bit++) {
                // Bit 0 is the lowest bit of the group value: "0000000000000005" sets bits 0 and
                // 2.
                bits[group * GROUP_BITS + bit] = (int) ((value >>> bit) & 1);
            }
        }
        return bits;
    }

    public static String encodeBits2AuthString(int[] bits, int size) {
        StringBuilder auth = new StringBuilder();
        for (int group = 0; group < size; group++) {
            long value = 0;
            for (int bit = 0; bit < GROUP_BITS; bit++) {
                // Only entries equal to 1 set a bit, and the array must hold at least size * 64
                // entries.
                if (bits[group * GROUP_BITS + bit] == 1) {
                    value |= 1L << bit;
                }
            }
            // Zero-padding to 16 digits keeps each group at the fixed width that decoding expects.
            auth.append(String.format("%016x", value));
        }
        return auth.toString();
    }

    /**
     * The bits that differ between two auth strings, with their new values.
     */
    public static Map<Integer, Boolean> checkModified(String oldAuth, String newAuth) {
        // The group count comes from the longer string, and a trailing partial group is left out.
        // An empty old string and a new "0000000000000008" give one group and the result {3:
        // true}.
        int size = Math.max(oldAuth == null ? 0 : oldAuth.length(), newAuth == null ? 0 : newAuth.length()) / GROUP_CHARS;
        int[] oldBits = decodeAuthOrigin2Bits(oldAuth, size);
        int[] newBits = decodeAuthOrigin2Bits(newAuth, size);
        Map<Integer, Boolean> modified = new HashMap<>();
        for (int i = 0; i < newBits.length; i++) {
            if (oldBits[i] != newBits[i]) {
                modified.put(i, newBits[i] == 1);
            }
        }
        return modified;
    }
}
