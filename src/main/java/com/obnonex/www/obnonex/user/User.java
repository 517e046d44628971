/*
 * Holds the JSON keys and constants shared across the user package, plus a value type for a user's
 * id, names and picture URL whose equality compares all four fields.
 */
package com.obnonex.www.obnonex.user;

public class User {

    public static final String PREFS = "com.obnonex.www.obnonex.user.prefs";

    public static final String PROFILE = "profile";

    public static final int SEARCH_METADATA_TYPE = 2;

    public static class Profile {
        /**
         * Keys used both when building requests and when reading responses. IMG_URL is the picture
         * key, and DATA names the nested profile document that callers parse from its string form.
         */
        public static final String ID = "id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String IMG_URL = "picture";
        public static final String DATA = "data";
    }

    public static class FollowingType {
        /**
         * 1 and 0 are settled states. UserFollowing sets FOLLOWING or UNFOLLOWING while a request
         * is in flight and falls back to UNFOLLOWED or FOLLOWED when it fails.
         */
        public static final int FOLLOWED = 1;
        public static final int UNFOLLOWED = 0;
        public static final int UNFOLLOWING = -1;
        public static final int FOLLOWING = -2;
        public static final int JUST_FOLLOWED = -3;
    }

    private long id;
    private String firstName;
    private String lastName;
    private String imgURL;

    public User(long id, String firstName, String lastName, String imgURL) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imgURL = imgURL;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImgURL() {
        return imgURL;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof User)) {
            return false;
        }

        User user = (User) obj;

        return id == user.getId() &&
                firstName.equals(user.getFirstName()) &&
                lastName.equals(user.getLastName()) &&
                imgURL.equals(user.getImgURL());
    }
}
