package e.d.r0.command;

import e.f.b.t;

public final class CustomValueMapper implements f.a.p.d_2 {
    public static final CustomValueMapper INSTANCE = new CustomValueMapper();

    @Override
    public final Object a(Object obj) {
        t json = (t) obj;
        // Any exception while reading rtm_custom_value yields an empty string instead of
        // propagating.
        try {
            return json.n("rtm_custom_value").g();
        } catch (Exception e) {
            return "";
        }
    }
}
