package e.b.a.a;

import com.google.gson.JsonObject;

/**
 * Compiler-made helper (outlined code) that its callers still name.
 */
public final class a {
    public static StringBuilder d(String start) {
        return new StringBuilder(start);
    }

    public static void i(int value, JsonObject object, String key) {
        object.addProperty(key, value);
    }

    public static void j(JsonObject object, String value1, String key1, String value2, String key2) {
        object.addProperty(key1, value1);
        object.addProperty(key2, value2);
    }
}
