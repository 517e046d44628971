/*
 * Plain holder pairing a name and URL with an ItemRecord; it has no logic, and each field stays
 * null until its setter is called.
 */
package app.db.detail;

import app.data.ItemRecord;

public class UploadDraft {
    private String name;
    private String url;
    private ItemRecord track;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ItemRecord getTrack() {
        return track;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTrack(ItemRecord track) {
        this.track = track;
    }
}
