package parsers;

import app.data.ConfigRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a live station from its JSON into the record the live_station table stores (the columns
 * LiveStationDao binds: live_station_id, name, description, url, img_url, language, category).
 */
public abstract class StationJsonParser {

    /**
     * id, name, url and img_url are required; description, language and category fall back to
     * the table's defaults.
     */
    public static ConfigRecord parse(JSONObject json) throws JSONException {
        ConfigRecord station = new ConfigRecord();
        station.setOffset(json.getInt("id"));
        station.setName(json.getString("name"));
        station.setKey(json.optString("description", ""));
        station.setUrl(json.getString("url"));
        station.setValue(json.getString("img_url"));
        station.setRetries(json.optInt("language", 0));
        station.setRevision(json.optInt("category", 0));
        return station;
    }
}
