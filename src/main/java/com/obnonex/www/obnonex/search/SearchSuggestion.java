/*
 * Holds one search suggestion: its type string, display text, image URL and the app-link URI it
 * opens, all fixed at construction and exposed through getters only.
 */
package com.obnonex.www.obnonex.search;

public class SearchSuggestion {
    private String text;
    private String type;
    private String imgURL;
    private String intentData;

    /**
     * Protected, so it can be built only from this package or from subclasses;
     * FetchSearchSuggestions builds it from this package.
     */
    protected SearchSuggestion(String type, String text, String imgURL, String intentData) {
        this.type = type;
        this.text = text;
        this.imgURL = imgURL;
        this.intentData = intentData;
    }

    public String getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public String getImgURL() {
        return this.imgURL;
    }

    public String getIntentData() {
        return  this.intentData;
    }

    /**
     * Type strings matched against the type field of each suggestion in the server reply.
     */
    public static class Type {
        public static final String CHANNEL = "channel";
        public static final String USER = "user";
        public static final String RADIO = "radio";
    }

}
