/*
 * Holds a channel's display fields plus static tables and constants that turn its numeric codes
 * into text or states. The language code is looked up in LANGUAGE_TO_NAME only when
 * getLanguageName is called. CATEGORIES is a shared, thread-safe map that FetchChannelCategoryList
 * fills as category lists arrive. playTracksInReverseOrder reads one bit from a channel's client
 * flags value.
 */
package com.obnonex.www.obnonex.channel;

import java.util.HashMap;
import java.util.Map;

// Represents a channel.
public class Channel {
    private String id;
    private String name;
    private String imgURL;
    private String categoryName;
    private int language;

    // Search Metadata type
    public static final int SEARCH_METADATA_TYPE = 1;

    // Channel languages.
    public static class Language {
        public static final int NONE = 0;
        public static final int HINDI = 1;
        public static final int ENGLISH = 2;
        public static final int URDU = 3;
        public static final int TELUGU = 4;
        public static final int TAMIL = 5;
        public static final int KANNADA = 6;
        public static final int MALAYALAM = 7;
        public static final int PUNJABI = 8;
        public static final int MARATHI = 9;
        public static final int BANGLA = 10;
        public static final int GUJARATI = 11;
        public static final int ODIA = 12;
        public static final int ASSAMESE = 13;
    }

    // Maps language id to name
    public static Map<Integer, String> LANGUAGE_TO_NAME = new HashMap<Integer, String>() {{
        put(Language.HINDI, "हिन्दी");
        put(Language.ENGLISH, "English");
        put(Language.URDU, "اردو");
        put(Language.TELUGU, "తెలుగు");
        put(Language.TAMIL, "தமிழ்");
        put(Language.KANNADA, "ಕನ್ನಡ");
        put(Language.MALAYALAM, "മലയാളം");
        put(Language.PUNJABI, "ਪੰਜਾਬੀ");
        put(Language.MARATHI, "मराठी");
        put(Language.BANGLA, "বাংলা");
        put(Language.GUJARATI, "\u0a97\u0ac1\u0a9c\u0abe\u0ab0\u0ac0");
        put(Language.ODIA, "\u0b13\u0b21\u0b3c\u0b3f\u0b06");
        put(Language.ASSAMESE, "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be");
    }};

    // Maps category id to name, as the server last listed them (FetchChannelCategoryList)
    public static Map<Integer, String> CATEGORIES = new java.util.concurrent.ConcurrentHashMap<>();

    public Channel(String id, String name, String imgURL,
                   int language, String categoryName) {
        this.id = id;
        this.name = name;
        this.imgURL = imgURL;
        this.language = language;
        this.categoryName = categoryName;
    }

    public String getName() { return this.name; }
    public String getImgURL() { return this.imgURL; }
    public String getId() { return this.id; }
    /**
     * Returns null for a code with no entry, such as Language.NONE, since the map has no key 0.
     */
    public String getLanguageName() { return LANGUAGE_TO_NAME.get(this.language); }
    public String getCategoryName() { return this.categoryName; }

    /**
     * Compares id, name and image URL only, so channels differing just in language or category
     * count as equal; a null field on this channel, or a null argument, throws
     * NullPointerException.
     */
    public boolean equalsTo(Channel otherChannel) {
        return this.getId().equals(otherChannel.getId()) && this.getName().equals(otherChannel.getName()) &&
                this.getImgURL().equals(otherChannel.getImgURL());
    }

    public static class SubscriptionType {
        /**
         * ChannelSubscription reports SUBSCRIBING or UNSUBSCRIBING before its request and, if the
         * request fails, reverts to UNSUBSCRIBED (0) or SUBSCRIBED (1).
         */
        public static final int JUST_SUBSCRIBED = -3;
        public static final int SUBSCRIBING = -2;
        public static final int UNSUBSCRIBING = -1;
        public static final int UNSUBSCRIBED = 0;
        public static final int SUBSCRIBED = 1;
    }

    private class BitValue {
        // Playing Tracks of the Channel in reverse order
        private static final int PLAY_TRACKS_IN_REVERSE_ORDER = 1;
    }

    public static boolean playTracksInReverseOrder(long clientFlags) {
        // The mask is 1, so only the lowest bit matters: flags 5 (binary 101) give 1 and return
        // true, while flags 4 give 0 and return false.
        return (clientFlags & BitValue.PLAY_TRACKS_IN_REVERSE_ORDER) > 0;
    }
}
