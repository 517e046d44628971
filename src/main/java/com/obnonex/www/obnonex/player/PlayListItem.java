/*
 * Holds the data the player uses for one playlist entry: track id, title, audio url, parent entity
 * name and image url. Fields are package-private and there are no setters, so values are fixed at
 * construction.
 */
package com.obnonex.www.obnonex.player;

public class PlayListItem {
    int trackId;
    String title;
    String audioUrl;
    String parentEntityName;
    String imgUrl;

    public PlayListItem(int trackId, String title, String audioUrl, String parentEntityName,
                        String imgUrl) {
        this.trackId = trackId;
        this.title = title;
        this.audioUrl = audioUrl;
        this.parentEntityName = parentEntityName;
        this.imgUrl = imgUrl;
    }

    public int getTrackId() {return trackId;}

    public String getParentEntityName() {return parentEntityName;}

    public String getImgUrl() { return imgUrl; }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
