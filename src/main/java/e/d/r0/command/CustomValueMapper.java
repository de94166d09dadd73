/*
 * Maps a custom-command JSON message to its rtm_custom_value as a string. A missing or unreadable
 * value gives an empty string rather than an error.
 */
package e.d.r0.command;

import com.google.gson.JsonObject;

public final class CustomValueMapper implements io.reactivex.functions.Function {
    public static final CustomValueMapper INSTANCE = new CustomValueMapper();

    @Override
    public final Object apply(Object obj) {
        JsonObject json = (JsonObject) obj;
        try {
            return json.get("rtm_custom_value").getAsString();
        } catch (Exception e) {
            return "";
        }
    }
}
