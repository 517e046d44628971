/*
 * User holds one user's profile fields. fromJson fills only the id, which it takes from its
 * argument rather than from the JSON, plus bio, first and last name, picture and following. Every
 * other field keeps its initial value until a setter runs: followers, sessions, level and friends
 * stay null, while age, uploadCount and rating start at zero. getId returns userId under another
 * name.
 */
package com.obnonex.www.obnonex.data;

import org.json.JSONObject;

public class User {
    private int userId;
    private String bio = "";
    private String firstName;
    private int uploadCount = 0;
    private int age = 0;
    /**
     * Set to the creation time in milliseconds; fromJson does not change it.
     */
    private long lastUpdated = System.currentTimeMillis();
    private Double rating = 0.0;
    /**
     * These boxed counts stay null until their setters run, so unboxing a getter's result into an
     * int before then throws NullPointerException.
     */
    private Integer followers;
    private Integer following;
    private Integer sessions;
    private Integer level;
    private Integer friends;
    private String lastName;
    private String picture;
    private int index;

    /**
     * optString returns an empty string for a missing key, so bio, names and picture are never
     * null after this call. The JSON is not checked against the userId argument.
     */
    public static User fromJson(JSONObject json, int userId) {
        User userObj = new User();
        userObj.setUserId(userId);
        userObj.setBio(json.optString("bio"));
        userObj.setFirstName(json.optString("first_name"));
        userObj.setLastName(json.optString("last_name"));
        userObj.setPicture(json.optString("picture"));
        // optInt gives 0 for a missing or non-numeric value, so following becomes a boxed 0 here
        // rather than null.
        userObj.setFollowing(json.optInt("following"));

        return userObj;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public String getBio() {
        return bio;
    }

    public Integer getFollowers() {
        return followers;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getUploadCount() {
        return this.uploadCount;
    }

    public Integer getFriends() {
        return friends;
    }

    public Integer getFollowing() {
        return following;
    }

    public Integer getSessions() {
        return sessions;
    }

    public int getIndex() {
        return index;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * age is a primitive starting at 0, so this boxed result is never null.
     */
    public Integer getAge() {
        return this.age;
    }

    public Integer getLevel() {
        return level;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public int getUserId() {
        return userId;
    }

    public Double getRating() {
        return rating;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setFollowers(Integer followers) {
        this.followers = followers;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setFriends(Integer friends) {
        this.friends = friends;
    }

    public void setFollowing(Integer following) {
        this.following = following;
    }

    public void setSessions(Integer sessions) {
        this.sessions = sessions;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /** The user id under the name the list diff callbacks read. */
    public int getId() {
        return userId;
    }
}
