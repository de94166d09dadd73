/*
 * Room state is keyed by the room object's identity and made on its first message. onRoomMessage
 * answers doc_all_req to the sender alone, broadcasts every other change with the sender's
 * user_id, and sends nothing for a request it can't apply. Over HTTP, an upload returns a fid (the
 * first is 1000, then one more per upload) and a first-page URL. getProgress and getImage convert
 * on demand, and page GETs serve the converted PNGs, giving 404 until then. Both entry points hold
 * the service's lock.
 */
package org.jaltavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the document services (not the vendor's servers): the room server's document and page
 * messages with each room's documents, and the document HTTP endpoints (appapi/doc/*) that keep an
 * upload and "convert" it plainly: a picture is its own single page, another file gets a placeholder
 * page per PDF page object in it (at least one); an empty file or a picture that doesn't decode fails.
 * Conversion progress rises by half on each progress query. RoomService hands it its messages.
 */
public final class DocService implements StandInServer.Service {
    static final String PATH = "/appapi/doc/";
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** One room's documents (the whiteboard "0" first), the page each is on and the one shown. */
    private static final class Docs {
        final Map<String, JsonObject> docs = new LinkedHashMap<>();
        int nextDocId = 1;
        int nextPageId = 1;
        String docId = "0";
        int page;
        int pageId;

        Docs() {
            JsonObject pageInfo = new JsonObject();
            JsonArray pageIds = new JsonArray();
            pageIds.add(0);
            pageInfo.add("page_ids", pageIds);
            pageInfo.addProperty("total_pages", 1);
            JsonObject whiteboard = new JsonObject();
            whiteboard.addProperty("id", "0");
            whiteboard.addProperty("name", "白板");
            whiteboard.add("page_info", pageInfo);
            docs.put("0", whiteboard);
        }

        JsonArray whiteboardPages() {
            return docs.get("0").getAsJsonObject("page_info").getAsJsonArray("page_ids");
        }
    }

    /** An uploaded file: its name, whether its slides keep their animations, its pages once converted. */
    private static final class Upload {
        String name;
        boolean animated;
        byte[] content;
        int progress;
        int width;
        int height;
        List<byte[]> pages;
    }

    private final Map<Object, Docs> rooms = new IdentityHashMap<>();
    private final Map<Long, Upload> uploads = new HashMap<>();

    /**
     * A room-server message of the documents or pages (the room's sender user_id on what goes out);
     * reply answers the sender, all reaches everyone in the room. False for other messages.
     */
    synchronized boolean onRoomMessage(Object room, JsonObject message, Consumer<JsonObject> reply, Consumer<JsonObject> all) {
        Docs docs = rooms.computeIfAbsent(room, key -> new Docs());
        JsonElement userId = message.get("user_id");
        JsonObject out = new JsonObject();
        switch (message.get("message_type").getAsString()) {
            case "doc_all_req": {
                out.addProperty("message_type", "doc_all_res");
                out.addProperty("doc_id", docs.docId);
                out.addProperty("page", docs.page);
                out.addProperty("page_id", docs.pageId);
                JsonArray list = new JsonArray();
                docs.docs.values().forEach(list::add);
                out.add("doc_list", list);
                reply.accept(out);
                return true;
            }
            case "doc_add_trigger": {
                JsonObject doc = message.getAsJsonObject("doc");
                doc.addProperty("id", String.valueOf(docs.nextDocId++));
                docs.docs.put(doc.get("id").getAsString(), doc);
                out.addProperty("message_type", "doc_add");
                out.add("doc", doc);
                break;
            }
            case "doc_del_trigger": {
                String docId = message.get("doc_id").getAsString();
                if ("0".equals(docId) || docs.docs.remove(docId) == null) {
                    return true;
                }
                if (docId.equals(docs.docId)) {
                    docs.docId = "0";
                    docs.page = 0;
                    docs.pageId = docs.whiteboardPages().get(0).getAsInt();
                }
                out.addProperty("message_type", "doc_del");
                out.addProperty("doc_id", docId);
                break;
            }
            case "page_change_trigger": {
                String docId = message.get("doc_id").getAsString();
                if (!docs.docs.containsKey(docId)) {
                    return true;
                }
                // the whiteboard's pages go by their ids; page tells the position of the id
                int page = message.get("page").getAsInt();
                int pageId = "0".equals(docId) ? message.get("page_id").getAsInt() : page;
                if ("0".equals(docId)) {
                    page = docs.whiteboardPages().asList().indexOf(new com.google.gson.JsonPrimitive(pageId));
                    if (page < 0) {
                        return true;
                    }
                }
                docs.docId = docId;
                docs.page = page;
                docs.pageId = pageId;
                out.addProperty("message_type", "page_change");
                out.addProperty("doc_id", docId);
                out.addProperty("page", page);
                out.addProperty("page_id", pageId);
                out.add("step", message.has("step") ? message.get("step") : new com.google.gson.JsonPrimitive(0));
                break;
            }
            case "page_add_trigger": {
                int pageId = docs.nextPageId++;
                docs.whiteboardPages().add(pageId);
                docs.docs.get("0").getAsJsonObject("page_info").addProperty("total_pages", docs.whiteboardPages().size());
                out.addProperty("message_type", "page_add");
                out.addProperty("doc_id", "0");
                out.addProperty("page_id", pageId);
                break;
            }
            case "page_del_trigger": {
                JsonArray pages = docs.whiteboardPages();
                int pageId = message.get("page_id").getAsInt();
                int index = pages.asList().indexOf(new com.google.gson.JsonPrimitive(pageId));
                if (index < 0 || pages.size() == 1) {
                    return true;
                }
                pages.remove(index);
                docs.docs.get("0").getAsJsonObject("page_info").addProperty("total_pages", pages.size());
                // the page before the deleted one is shown next (the first when it was the first)
                int next = Math.max(index - 1, 0);
                if ("0".equals(docs.docId) && docs.pageId == pageId) {
                    docs.page = next;
                    docs.pageId = pages.get(next).getAsInt();
                } else if ("0".equals(docs.docId) && docs.page > index) {
                    docs.page--;
                }
                out.addProperty("message_type", "page_del");
                out.addProperty("doc_id", "0");
                out.addProperty("page_id", pageId);
                out.addProperty("page", next);
                break;
            }
            default:
                return false;
        }
        out.add("user_id", userId);
        all.accept(out);
        return true;
    }

    @Override
    public synchronized MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getRequestUrl().encodedPath();
        if (!path.startsWith(PATH)) {
            return null;
        }
        String host = request.getHeader("Host");
        if (path.startsWith(PATH + "page/") && "GET".equals(request.getMethod())) {
            // page/<fid>/<n>.png
            String[] parts = path.substring(PATH.length() + 5).split("/");
            Upload upload = uploads.get(Long.parseLong(parts[0]));
            int n = Integer.parseInt(parts[1].replace(".png", ""));
            if (upload == null || upload.pages == null || n < 1 || n > upload.pages.size()) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(upload.pages.get(n - 1)));
        }
        if (!"POST".equals(request.getMethod())) {
            return null;
        }
        switch (path.substring(PATH.length())) {
            case "upload": {
                Upload upload = new Upload();
                String contentType = request.getHeader("Content-Type");
                byte[] body = request.getBody().readByteArray();
                for (Map.Entry<String, byte[]> part : multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9)).entrySet()) {
                    if (part.getKey().startsWith("Filedata;")) {
                        upload.name = part.getKey().substring(9);
                        upload.content = part.getValue();
                    } else if ("ppt_animation".equals(part.getKey())) {
                        upload.animated = "1".equals(new String(part.getValue(), StandardCharsets.UTF_8));
                    }
                }
                if (upload.content == null) {
                    return envelope(1, "没有文件", null);
                }
                long fid = 1000 + uploads.size();
                uploads.put(fid, upload);
                JsonObject data = new JsonObject();
                data.addProperty("fid", fid);
                data.addProperty("name", upload.name);
                data.addProperty("fext", upload.name.contains(".") ? upload.name.substring(upload.name.lastIndexOf('.')) : "");
                data.addProperty("url", "http://" + host + PATH + "page/" + fid + "/1.png");
                return envelope(0, "", data);
            }
            case "getProgress": {
                Map<String, String> form = form(request);
                Upload upload = uploads.get(Long.parseLong(form.get("fids")));
                if (upload == null) {
                    return envelope(0, "", null);
                }
                upload.progress = Math.min(100, upload.progress + 50);
                JsonObject entry = new JsonObject();
                entry.addProperty("fid", form.get("fids"));
                entry.addProperty("progress", convert(upload) ? upload.progress : -1);
                JsonObject data = new JsonObject();
                data.add(form.get("fids"), entry);
                return envelope(0, "", data);
            }
            case "getImage": {
                Map<String, String> form = form(request);
                Upload upload = uploads.get(Long.parseLong(form.get("fids")));
                if (upload == null || !convert(upload)) {
                    return envelope(1, "转码失败", null);
                }
                String prefix = "http://" + host + PATH + "page/" + form.get("fids") + "/";
                JsonObject image = new JsonObject();
                image.addProperty("width", upload.width);
                image.addProperty("height", upload.height);
                image.addProperty("total_pages", upload.pages.size());
                image.addProperty("url_prefix", prefix);
                image.addProperty("is_doc", !upload.name.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)"));
                if (upload.animated) {
                    image.addProperty("ppt_html_url", prefix + "index.html");
                }
                JsonArray images = new JsonArray();
                images.add(image);
                JsonObject data = new JsonObject();
                data.add(form.get("fids"), images);
                return envelope(0, "", data);
            }
            case "getPPTRemark":
                return envelope(0, "", new JsonObject());
            default:
                return null;
        }
    }

    /** Converts the upload once into its pages; false when it can't be. */
    private static boolean convert(Upload upload) throws Exception {
        if (upload.pages != null) {
            return true;
        }
        if (upload.content.length == 0) {
            return false;
        }
        upload.pages = new ArrayList<>();
        if (upload.name.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)")) {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(upload.content));
            if (picture == null) {
                upload.pages = null;
                return false;
            }
            upload.width = picture.getWidth();
            upload.height = picture.getHeight();
            upload.pages.add(upload.content);
            return true;
        }
        Matcher pages = PDF_PAGE.matcher(new String(upload.content, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (pages.find()) {
            count++;
        }
        upload.width = 640;
        upload.height = 360;
        for (int i = 1; i <= Math.max(count, 1); i++) {
            BufferedImage page = new BufferedImage(upload.width, upload.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, upload.width, upload.height);
            g.setColor(Color.GRAY);
            g.drawRect(0, 0, upload.width - 1, upload.height - 1);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
            g.drawString(upload.name + "  " + i, 24, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(page, "png", png);
            upload.pages.add(png.toByteArray());
        }
        return true;
    }

    /** The parts of a multipart body: form name (for a file "name;filename") to content. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String key = fileName.find() ? name.group(1) + ";" + new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : name.group(1);
            parts.put(key, part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> form(RecordedRequest request) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The envelope the room SDK reads: {"code": n, "msg": "...", "data": ...}. */
    private static MockResponse envelope(int code, String msg, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out.toString());
    }
}
