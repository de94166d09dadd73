package org.jaltavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for the room server's whiteboard shapes (not the vendor's server), used by RoomService:
 * each shape added gets an id and is echoed to all, the sender included; appends, updates, erasures
 * (an empty id clears the page) and the laser are passed on to all; the shapes and the strokes still
 * being drawn are kept per room, document and page for shape_all_req. The s_ forms keep their own pages.
 * It also serves the whiteboard's background picture (the CDN's, /whiteboard/...): a white one.
 */
final class ShapeService {
    /** A page's shapes and the segments of its strokes in progress, by stroke number. */
    private static final class Page {
        final List<JsonObject> shapes = new ArrayList<>();
        final Map<String, List<JsonObject>> appends = new HashMap<>();
    }

    static final String PICTURE_PATH = "/whiteboard/";

    private final Map<String, Page> pages = new HashMap<>();
    private int lastId;

    /** The whiteboard's background picture, white, twice as wide as high. */
    static MockResponse picture() throws Exception {
        BufferedImage picture = new BufferedImage(1440, 720, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 1440, 720);
        Buffer png = new Buffer();
        ImageIO.write(picture, "png", png.outputStream());
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
    }

    /** Handles a shape message of a room's connection; false when the message is not one. */
    boolean onRoomMessage(JsonObject message, Consumer<JsonObject> toSender, Consumer<JsonObject> toAll) {
        String type = message.get("message_type").getAsString();
        String prefix = type.startsWith("s_") ? "s_" : "";
        type = type.substring(prefix.length());
        if (!type.startsWith("shape_")) {
            return false;
        }
        Page page = pages.computeIfAbsent(prefix + message.get("class_id").getAsString() + "/" + message.get("doc_id")
                + "/" + message.get("page"), key -> new Page());
        JsonObject shape = message.getAsJsonObject("shape");
        switch (type) {
            case "shape_add_trigger":
                shape.addProperty("id", String.valueOf(++lastId));
                page.appends.remove(shape.get("number").getAsString());
                page.shapes.add(shape);
                break;
            case "shape_append_trigger":
                page.appends.computeIfAbsent(shape.get("number").getAsString(), number -> new ArrayList<>()).add(shape);
                break;
            case "shape_update_trigger":
                for (JsonElement update : message.getAsJsonArray("shape_list")) {
                    for (int i = 0; i < page.shapes.size(); i++) {
                        if (page.shapes.get(i).get("id").equals(update.getAsJsonObject().get("id"))) {
                            page.shapes.set(i, update.getAsJsonObject());
                        }
                    }
                }
                break;
            case "shape_del_trigger": {
                String ids = message.get("shape_id").getAsString();
                if (ids.isEmpty()) {
                    page.shapes.clear();
                    page.appends.clear();
                }
                for (String id : ids.split(",")) {
                    page.shapes.removeIf(stored -> stored.get("id").getAsString().equals(id));
                }
                break;
            }
            case "shape_laser_trigger":
                break;
            case "shape_all_req": {
                JsonObject all = new JsonObject();
                all.addProperty("message_type", prefix + "shape_all_res");
                all.add("doc_id", message.get("doc_id"));
                all.add("page", message.get("page"));
                JsonArray shapes = new JsonArray();
                page.shapes.forEach(shapes::add);
                all.add("shape_list", shapes);
                JsonArray appends = new JsonArray();
                page.appends.values().forEach(segments -> segments.forEach(appends::add));
                all.add("shape_append_list", appends);
                toSender.accept(all);
                return true;
            }
            default:
                return false;
        }
        message.addProperty("message_type", prefix + type.replace("_trigger", ""));
        toAll.accept(message);
        return true;
    }
}
