package e.d.r0.command;

import e.f.b.t;

/**
 * Matches custom commands whose key equals commandKey.
 */
public final class CustomCommandFilter implements f.a.p.e_2 {
    public final String commandKey;

    public CustomCommandFilter(String commandKey) {
        this.commandKey = commandKey;
    }

    @Override
    public final boolean test(Object obj) {
        t json = (t) obj;
        boolean matches = false;
        if (json.p("command_type")) {
            // Any exception while reading these fields makes the message a non-match rather than
            // propagating.
            try {
                if (json.n("command_type").g().equals("rtm_custom_command") && json.n("rtm_custom_key").g().equals(this.commandKey)
                        && json.p("rtm_custom_value")) {
                    matches = true;
                }
            } catch (Exception e) {
            }
        }
        return matches;
    }
}
