/*
 * Serializable value object that describes an action on a track, with a static table of action
 * names and helpers for share URLs and flag bits. All fields are set through the constructor
 * except flags, which stays 0 until setFlags is called.
 */
package app.track;

import com.obnonex.www.obnonex.util.AppUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackAction implements Serializable {
    /**
     * Maps event type codes, each a power of two apart from 0, to names. TrackEventReporter looks
     * up the Integer type of an event body here to name its analytics event, and an unlisted code
     * gives null.
     */
    public static Map actionNames = new HashMap() {
        {
            put(0, "None");
            put(1, "Play");
            put(2, "Download");
            put(4, "Report");
            put(8, "Completed");
            put(16, "share");
            put(32, "share_track");
            put(64, "fb_post");
        }
    };
    private static String WEB_BASE_URL = "https://www.audioapp.example";
    private int flags;
    private String title;
    private Long id;
    private String url;
    private int type;
    private String shareText;
    private long trackId;
    private String slug;
    private String description;
    private int sortOrder;

    public TrackAction(int type, String title, Long id, String url, String shareText, long trackId, String slug, String description, int sortOrder) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.url = url;
        this.shareText = shareText;
        this.trackId = trackId;
        this.slug = slug;
        this.description = description;
        this.sortOrder = sortOrder;
    }
    /**
     * Slugifies "slug-trackId". Picker type 2 yields "/channel/<pickerId>/<trackSlug>/" with
     * pickerId as given, type 3 yields "/user/<slugified pickerId>/<trackSlug>/", and any other
     * type returns only the base URL.
     */
    public static String buildShareUrl(String slug, int trackId, int pickerType, String pickerId) {
        String trackSlug = AppUtils.slugify(String.format(Locale.ENGLISH, "%s-%d", slug, trackId));
        if (2 == pickerType) {
            return String.format("%s/channel/%s/%s/",
                    WEB_BASE_URL, pickerId, trackSlug);
        } else if (3 == pickerType) {
            return String.format("%s/user/%s/%s/",
                    WEB_BASE_URL, AppUtils.slugify(pickerId), trackSlug);
        }
        return WEB_BASE_URL;
    }
    /**
     * Tests the bit worth 4: flags 6 return true and flags 3 return false.
     */
    public static boolean isFbPostFlag(int flags) {
        return (flags & 4) > 0;
    }
    public String getTitle() {
        return title;
    }

    public int getFlags() {
        return flags;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(Long id) { this.id = id; }
}
