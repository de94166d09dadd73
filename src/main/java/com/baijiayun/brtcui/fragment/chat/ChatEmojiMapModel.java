/*
 * Pairs an emoji key with its drawable resource id and a URL string.
 */
package com.baijiayun.brtcui.fragment.chat;

public class ChatEmojiMapModel {
    public String key;
    public int resId;
    public String url;

    public ChatEmojiMapModel(String key, int resId, String url) {
        this.key = key;
        this.resId = resId;
        this.url = url;
    }
}
