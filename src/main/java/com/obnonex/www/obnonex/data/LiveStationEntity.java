package com.obnonex.www.obnonex.data;

import app.data.ConfigRecord;

/**
 * A row of the live_station table under its own names. LiveStationDao stores it through
 * ConfigRecord, whose fields hold the columns: _id in maxItems, live_station_id in offset,
 * description in key, img_url in value, language in retries and category in revision.
 */
public class LiveStationEntity extends ConfigRecord {

    public LiveStationEntity() {
        // description is NOT NULL in the table and the server sends none.
        setKey("");
    }

    public Integer getId() {
        return getMaxItems();
    }

    public int getLiveStationId() {
        return getOffset();
    }

    public void setLiveStationId(int liveStationId) {
        setOffset(liveStationId);
    }

    public String getImgUrl() {
        return getValue();
    }

    public void setImgUrl(String imgUrl) {
        setValue(imgUrl);
    }

    public int getLanguage() {
        return getRetries();
    }

    public void setLanguage(int language) {
        setRetries(language);
    }

    public int getCategory() {
        return getRevision();
    }

    /**
     * The server sends the category id as a string; the column holds an integer, so a value that
     * is not a number is stored as the column default 0.
     */
    public void setCategory(String category) {
        try {
            setRevision(Integer.parseInt(category.trim()));
        } catch (NumberFormatException e) {
            setRevision(0);
        }
    }
}
