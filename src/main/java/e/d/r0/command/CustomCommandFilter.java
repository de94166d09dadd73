/*
 * Passes only JSON messages that have command_type rtm_custom_command, have rtm_custom_key equal
 * to the given key, and carry an rtm_custom_value.
 */
package e.d.r0.command;

import com.google.gson.JsonObject;

public final class CustomCommandFilter implements io.reactivex.functions.Predicate {
    public final String commandKey;

    public CustomCommandFilter(String commandKey) {
        this.commandKey = commandKey;
    }

    @Override
    public final boolean test(Object obj) {
        JsonObject json = (JsonObject) obj;
        boolean matches = false;
        if (json.has("command_type")) {
            // A missing rtm_custom_key or a value that can't be read as a string throws inside the
            // try, leaving matches false, so such messages are filtered out instead of failing the
            // stream.
            try {
                if (json.get("command_type").getAsString().equals("rtm_custom_command") && json.get("rtm_custom_key").getAsString().equals(this.commandKey)
                        && json.has("rtm_custom_value")) {
                    matches = true;
                }
            } catch (Exception e) {
            }
        }
        return matches;
    }
}
