/*
 * Holds the fixed set of chat emojis in a static map filled once when the class loads, keyed by
 * bracketed text tokens such as [happy]. getEmojiMapModels copies the values into a new list in
 * insertion order. That is the order in which the emoji adapter lays them out, four per row.
 * getEmojiModelByKey looks up one model by its exact token.
 */
package com.baijiayun.brtcui.fragment.chat;

import com.baijiayun.brtcui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatEmojiUtil {
    /**
     * LinkedHashMap keeps insertion order; putting an existing key again replaces the model but
     * keeps its first position.
     */
    private static final Map<String, ChatEmojiMapModel> EMOJI_MAP_MODELS = new LinkedHashMap<>();

    public static List<ChatEmojiMapModel> getEmojiMapModels() {
        // Each call returns a new list, so callers may reorder or trim it without touching the
        // map, though the model objects themselves are shared.
        return new ArrayList<>(EMOJI_MAP_MODELS.values());
    }

    public static ChatEmojiMapModel getEmojiModelByKey(String key) {
        // Returns null for a token not in the map; matching is exact and case-sensitive, so
        // "[Happy]" misses.
        return EMOJI_MAP_MODELS.get(key);
    }

    static {
        // The map is empty at this point, since this block runs once per class load.
        EMOJI_MAP_MODELS.clear();
        // Index 0, the first icon of row 0; the key argument repeats the map key so that model.key
        // matches the lookup token.
        EMOJI_MAP_MODELS.put("[happy]", new ChatEmojiMapModel(
                "[happy]",
                R.mipmap.ic_chat_emoji_happy,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Happy_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[sad]", new ChatEmojiMapModel(
                "[sad]",
                R.mipmap.ic_chat_emoji_sad,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Sad_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[meh]", new ChatEmojiMapModel(
                "[meh]",
                R.mipmap.ic_chat_emoji_meh,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Meh_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[sleeping]", new ChatEmojiMapModel(
                "[sleeping]",
                R.mipmap.ic_chat_emoji_sleep,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Sleeping_Flat.json"
        ));
        // Index 4, which starts the second row of four.
        EMOJI_MAP_MODELS.put("[crying]", new ChatEmojiMapModel(
                "[crying]",
                R.mipmap.ic_chat_emoji_cry,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Crying_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[cool]", new ChatEmojiMapModel(
                "[cool]",
                R.mipmap.ic_chat_emoji_cool,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Cool_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[angel]", new ChatEmojiMapModel(
                "[angel]",
                R.mipmap.ic_chat_emoji_angel,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Angel_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[blushing]", new ChatEmojiMapModel(
                "[blushing]",
                R.mipmap.ic_chat_emoji_blushing,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Blushing_Flat.json"
        ));
        // Index 8, the start of the third row.
        EMOJI_MAP_MODELS.put("[laughing]", new ChatEmojiMapModel(
                "[laughing]",
                R.mipmap.ic_chat_emoji_laughing,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Laughing_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[laughingTears]", new ChatEmojiMapModel(
                "[laughingTears]",
                R.mipmap.ic_chat_emoji_laugh_tear,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/LaughingTears_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[flushed]", new ChatEmojiMapModel(
                "[flushed]",
                R.mipmap.ic_chat_emoji_flushed,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Flushed_Flat.json"
        ));
        // Drawable names need not match the key: [vomiting] maps to ic_chat_emoji_puking.
        EMOJI_MAP_MODELS.put("[vomiting]", new ChatEmojiMapModel(
                "[vomiting]",
                R.mipmap.ic_chat_emoji_puking,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Vomiting_Flat.json"
        ));
        // Index 12, the start of the fourth row.
        EMOJI_MAP_MODELS.put("[heartEyes]", new ChatEmojiMapModel(
                "[heartEyes]",
                R.mipmap.ic_chat_emoji_heart_eyes,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/HeartEyes_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[silly]", new ChatEmojiMapModel(
                "[silly]",
                R.mipmap.ic_chat_emoji_silly,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Silly_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[sadTear]", new ChatEmojiMapModel(
                "[sadTear]",
                R.mipmap.ic_chat_emoji_sad_tear,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/SadTear_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[kiss]", new ChatEmojiMapModel(
                "[kiss]",
                R.mipmap.ic_chat_emoji_kiss,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Kiss_Flat.json"
        ));
        // Index 16, the start of the fifth and last row.
        EMOJI_MAP_MODELS.put("[shocked]", new ChatEmojiMapModel(
                "[shocked]",
                R.mipmap.ic_chat_emoji_shocked,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Shocked_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[angry]", new ChatEmojiMapModel(
                "[angry]",
                R.mipmap.ic_chat_emoji_angry,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Angry_Flat.json"
        ));
        EMOJI_MAP_MODELS.put("[cussing]", new ChatEmojiMapModel(
                "[cussing]",
                R.mipmap.ic_chat_emoji_obscene,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/Cussing_Flat.json"
        ));
        // Index 19 of 20 entries, closing five full rows; a 21st entry would open a sixth row
        // holding one icon.
        EMOJI_MAP_MODELS.put("[noseSteam]", new ChatEmojiMapModel(
                "[noseSteam]",
                R.mipmap.ic_chat_emoji_nose_steam,
                "https://img.cdn.example/tools/e31af63215223f3885edb24a5e8a1998/NoseSteam_Flat.json"
        ));
    }
}
