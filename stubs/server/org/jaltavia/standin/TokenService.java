package org.jaltavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the RTC token service: POST /vrm/api/auth/token/vt {sig, ts} answers, for a valid
 * stand-in sig (see {@link Sig}), data.ut, a three-part token whose payload names the room (r),
 * the engine (m), the user (sub), the user app id (u), the permissions (p) and, for TRTC, the SDK
 * app id (c) and user sig (l); plus data.services and data.report.rtc. Any other sig gets
 * data [] (no token).
 * Stand-in rule for the engine: an app id that is a TRTC SDKAppID (a number from 1400000000 up)
 * is a TRTC app (m = 1, c = that number); any other app id is a Vloud app (m = 0).
 */
public final class TokenService implements StandInServer.Service {
    private static final byte[] KEY = "stand-in token key".getBytes(StandardCharsets.UTF_8);
    /** The permission bits the tokens carry: 1 restricted, then 2 audio and 4 video allowed (6: not restricted). */
    public int permissions = 6;

    @Override
    public MockResponse answer(RecordedRequest request) throws Exception {
        if (!"POST".equals(request.getMethod()) || !"/vrm/api/auth/token/vt".equals(request.getPath())) {
            return null;
        }
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        String sigText = body.has("sig") ? body.get("sig").getAsString() : "";
        Sig sig = Sig.parse(sigText);
        JsonObject answer = new JsonObject();
        if (sig == null) {
            answer.add("data", new JsonArray());
            return json(answer);
        }
        boolean trtc = sig.appId.matches("\\d{10}") && Long.parseLong(sig.appId) >= 1400000000L;
        JsonObject payload = new JsonObject();
        payload.addProperty("r", sig.roomId);
        payload.addProperty("m", trtc ? 1 : 0);
        if (trtc) {
            payload.addProperty("c", Integer.parseInt(sig.appId));
            payload.addProperty("l", sign(sig.appId + "|" + sig.userId));
        }
        payload.addProperty("sub", Integer.parseInt(sig.userId));
        payload.addProperty("sig", sigText);
        payload.addProperty("s", request.getRequestUrl().resolve("/").toString());
        payload.addProperty("u", sig.appId);
        payload.addProperty("p", permissions);
        String head = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String claims = base64(payload.toString());

        JsonObject rtc = new JsonObject();
        rtc.addProperty("video_loss_rate_threshold", 30);
        rtc.addProperty("audio_loss_rate_threshold", 30);
        rtc.addProperty("down_video_loss_rate_threshold", 30);
        rtc.addProperty("down_audio_loss_rate_threshold", 30);
        rtc.addProperty("send_frame_rate_threshold", 2);
        rtc.addProperty("video_frame_render_interval_threshold", 500);
        rtc.addProperty("audio_frame_render_interval_threshold", 300);
        rtc.addProperty("meet_call_quality_upload_rate_interval", 2);
        JsonObject report = new JsonObject();
        report.add("rtc", rtc);
        JsonObject services = new JsonObject();
        services.add("proxies", new JsonArray());
        JsonObject data = new JsonObject();
        data.addProperty("ut", head + "." + claims + "." + sign(head + "." + claims));
        data.add("services", services);
        data.add("report", report);
        answer.add("data", data);
        return json(answer);
    }

    private static MockResponse json(JsonObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    /** The adapter reads the token with the standard base64 alphabet. */
    private static String base64(String text) {
        return Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        return Base64.getEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
