/*
 * Answers JSON POSTs under its path and keeps per-phone state in concurrent maps. An SMS code is
 * four digits; asking again within a minute of the last one is refused unless checkCaptcha has
 * passed since, and each pass allows one early resend. A captcha is four characters compared
 * without regard to case, and each check uses it up. Login spends the SMS code and maps a random
 * hex token to the phone; logout and token need that token as a Bearer header, and token returns a
 * Sig valid for the given seconds or a day. Other paths and methods get null.
 */
package org.jaltavia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's sign-in service (/api/auth/service/*): SMS codes (printed on the console in
 * place of a phone), image captcha, login tokens and the app sig for a room.
 */
public final class SignInService implements StandInServer.Service {
    private static final String PATH = "/api/auth/service/";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    public static final long RESEND_MILLIS = 60_000;
    public static final long DEFAULT_SIG_SECONDS = 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    /** phone -> last SMS code sent */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** phone -> when the last SMS code was sent */
    private final Map<String, Long> smsSentAt = new ConcurrentHashMap<>();
    /** phone -> the text of the captcha image last drawn */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** phones that passed the captcha and may ask for a code again at once */
    private final Set<String> captchaPassed = ConcurrentHashMap.newKeySet();
    /** login token -> phone */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** What the phone shows (the console line): the SMS code last sent to it, null when none is open. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** What the user reads off the captcha image last drawn for the phone, null when none is open. */
    public String lastCaptcha(String phone) {
        return captchas.get(phone);
    }

    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getPath();
        if (path == null || !path.startsWith(PATH) || !"POST".equals(request.getMethod())) return null;
        String body = request.getBody().readUtf8();
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String phone = text(in, "phone");
        switch (path.substring(PATH.length())) {
            case "sms":
                if (phone.isEmpty()) return error(400, "请输入手机号");
                Long last = smsSentAt.get(phone);
                if (last != null && System.currentTimeMillis() - last < RESEND_MILLIS && !captchaPassed.remove(phone)) {
                    return error(2002, "请先完成图形验证");
                }
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(phone, code);
                smsSentAt.put(phone, System.currentTimeMillis());
                System.out.println("[sign-in stand-in] SMS code for " + phone + ": " + code);
                return ok(null);
            case "captcha": {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 4; i++) text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
                captchas.put(phone, text.toString());
                JsonObject data = new JsonObject();
                data.addProperty("captcha", "data:image/png;base64," + Base64.getEncoder().encodeToString(draw(text.toString())));
                return ok(data);
            }
            case "checkCaptcha": {
                String expected = captchas.remove(phone);
                if (expected == null || !expected.equalsIgnoreCase(text(in, "code"))) return error(4001, "图形验证码错误");
                captchaPassed.add(phone);
                return ok(null);
            }
            case "login": {
                String expected = smsCodes.get(phone);
                if (expected == null || !expected.equals(text(in, "sms_code"))) return error(4002, "验证码错误");
                smsCodes.remove(phone);
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(token, phone);
                JsonObject data = new JsonObject();
                data.addProperty("du", token);
                return ok(data);
            }
            case "logout":
                return tokens.remove(bearer(request)) == null ? error(401, "登录已失效") : ok(null);
            case "token": {
                if (!tokens.containsKey(bearer(request))) return error(401, "请先登录");
                String duration = text(in, "duration");
                JsonObject data = new JsonObject();
                data.addProperty("u_sig", Sig.make(text(in, "app_id"), text(in, "room_id"), text(in, "user_id"),
                        duration.isEmpty() ? DEFAULT_SIG_SECONDS : Long.parseLong(duration)));
                return ok(data);
            }
            default:
                return null;
        }
    }

    private byte[] draw(String text) throws Exception {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF0F0F0));
        g.fillRect(0, 0, 120, 48);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(120), random.nextInt(48), random.nextInt(120), random.nextInt(48));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            g.drawString(String.valueOf(text.charAt(i)), 8 + i * 28, 34 + random.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String bearer(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    /** {"code":200,"data":data}, data [] when there is none */
    private static MockResponse ok(JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.add("data", data == null ? new com.google.gson.JsonArray() : data);
        return json(out);
    }

    /** {"code":code,"msg":msg,"data":[]} */
    private static MockResponse error(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", new com.google.gson.JsonArray());
        return json(out);
    }

    private static MockResponse json(JsonObject out) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toString());
    }
}
