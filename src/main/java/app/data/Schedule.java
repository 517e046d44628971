/*
 * Holds one channel's settings and derives its next scheduled time and its expiry from a JSON
 * config string. setScheduleJson stores that string, getNextScheduledTime parses it into hour and
 * weekday lists and hands them to findNextScheduledTime, and getExpiry reads an "expiry" value
 * from the same string. Several accessors use fields whose names differ from the method names, so
 * follow the field each pair touches rather than its name. Equality compares only title, slug,
 * category, max retries, level and weight.
 */
package app.data;

import android.util.Log;

import app.channels.Languages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule {

    private String title;
    /**
     * Backs setRank and getRank; the episode count set through setEpisodes lives in episodes2.
     */
    private int episodes;
    private int level;
    /**
     * Holds the JSON config passed to setScheduleJson, not a zone id; getNextScheduledTime and
     * getExpiry both parse it.
     */
    private String timeZoneId;
    private String imageUrl;
    private int episodes2;
    private String description = "";
    private int sequenceNo;
    private int version = DefaultValues.getDefaultValue();
    private int depth = DefaultValues.getDefaultValue();
    private int offset = DefaultValues.getDefaultValue();
    private String slug;
    /**
     * Backs setMaxRetries and getMaxRetries and is one of the fields equals compares; setFlags
     * writes flags2 instead.
     */
    private int flags = DefaultValues.getDefaultValue();
    private String category;
    private int size = DefaultValues.getDefaultValue();
    private double score = 0.0;
    private int priority;
    private int flags2 = DefaultValues.getDefaultValue();
    private int weight = DefaultValues.getDefaultValue();
    private JSONArray items;
    private int enabled;
    private int lastIndex = DefaultValues.getDefaultValue();
    private int pageIndex = DefaultValues.getDefaultValue();
    /**
     * Written by setTimeZoneId and returned by getFlags.
     */
    private String timeZoneId2;
    private double ratio = 0.0;

    private long createdAt;
    private String rawData = "[]";

    {
        // Every instance gets these two values here, so getItems is non-null until setItems passes
        // null, and createdAt is the construction time.
        items = new JSONArray();
        createdAt = System.currentTimeMillis();
    }

    /**
     * Returns the earliest UTC time after now that falls on one of the weekdays at one of the
     * hours, with minute and second at zero, or null only when a list is empty. Both lists are
     * sorted in place.
     */
    private Calendar findNextScheduledTime(List<Integer> hours, List<Integer> weekdays) {
        Collections.sort(hours);
        Collections.sort(weekdays);

        Calendar next = null;

        // Example: hours [18, 9] and weekdays [1] at Monday 10:00 UTC. The sorted hours give 9
        // first: Monday 9:00 is not after now, so it moves to next Monday 9:00. Then 18 gives
        // today 18:00, which is after now and earlier, so it is returned.
        for (int hour : hours) {
            for (int weekday : weekdays) {
                // Turns a 0-based weekday (0 for Sunday) into Calendar's DAY_OF_WEEK, where SUNDAY
                // is 1 and SATURDAY is 7; 7 + weekday - currDay then stays non-negative for inputs
                // 0 to 6.
                weekday = weekday + 1;
                // Both calendars start at the current UTC instant; scheduled keeps today's date
                // and takes the target hour before being moved forward.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                int currDay = now.get(Calendar.DAY_OF_WEEK);
                Calendar scheduled = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                scheduled.set(Calendar.HOUR_OF_DAY, hour);
                scheduled.set(Calendar.MINUTE, 0);
                scheduled.set(Calendar.SECOND, 0);

                // Days ahead to the target weekday, from 0 to 6. For example, today Wednesday (4)
                // and target Monday (2) give (7 + 2 - 4) % 7 = 5. The same weekday gives 0, and a
                // candidate that is not after now moves on by a week.
                scheduled.add(Calendar.DAY_OF_YEAR, (7 + weekday - currDay) % 7);
                if (!scheduled.after(now)) {
                    scheduled.add(Calendar.DAY_OF_YEAR, 7);
                }

                // Only a candidate after now is taken, and it replaces the result only when it is
                // earlier.
                if (scheduled.after(now) && (next == null || scheduled.before(next))) {
                    next = scheduled;
                }
            }
        }

        return next;
    }

    /**
     * Returns the string stored by setTimeZoneId; the int flag values are read through getFlags2
     * and getMaxRetries.
     */
    public String getFlags() {
        return timeZoneId2;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public double getRatio() {
        return ratio;
    }

    /**
     * True only for exactly 1; 0, 2 or a negative value all read as disabled.
     */
    public boolean isEnabled() {
        return enabled == 1;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRank(int mRank) {
        this.episodes = mRank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScheduleJson(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setEpisodes(int episodes) {
        this.episodes2 = episodes;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Writes flags2, which getFlags2 reads back; flags belongs to setMaxRetries.
     */
    public void setFlags(int flags) {
        this.flags2 = flags;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDepth() {
        return depth;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public JSONArray getItems() {
        return items;
    }

    public void setMaxRetries(int maxRetries) {
        this.flags = maxRetries;
    }

    public String getTitle() {
        return title;
    }

    public int getRank() {
        return episodes;
    }

    public int getLevel() {
        return level;
    }

    public String getScheduleJson() {
        return timeZoneId;
    }

    public int getEpisodes() {
        return episodes2;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public String getCategory() {
        return category;
    }

    public int getFlags2() {
        return flags2;
    }

    public int getVersion() {
        return version;
    }

    public String getSlug() {
        return slug;
    }

    public double getScore() {
        return score;
    }

    /**
     * Returns null when no config is set, when it lacks the schedule object, or when either list
     * is missing or empty. Parse errors are logged at debug level and also give null.
     */
    public Calendar getNextScheduledTime() {
        if (getScheduleJson() == null) return null;

        try {
            JSONObject schedule = new JSONObject(getScheduleJson());
            JSONObject scheduleObject = schedule.optJSONObject(Languages.ScheduleKeys.scheduleKey);
            if (scheduleObject == null) return null;

            JSONArray hoursArray = scheduleObject.optJSONArray(Languages.ScheduleKeys.hoursKey);
            JSONArray weekdaysArray = scheduleObject.optJSONArray(Languages.ScheduleKeys.weekdaysKey);

            if (hoursArray == null || hoursArray.length() == 0) return null;
            if (weekdaysArray == null || weekdaysArray.length() == 0) return null;

            List<Integer> hours = new ArrayList<>();
            List<Integer> weekdays = new ArrayList<>();

            for (int i = 0; i < hoursArray.length(); i++) {
                // optInt yields 0 for an entry that is not a number, so a bad hour becomes
                // midnight and a bad weekday becomes weekday 0.
                hours.add(hoursArray.optInt(i));
            }

            for (int i = 0; i < weekdaysArray.length(); i++) {
                weekdays.add(weekdaysArray.optInt(i));
            }

            return findNextScheduledTime(hours, weekdays);

        } catch (Exception e) {
            Log.d(Schedule.class.getSimpleName(), e.toString());
        }

        return null;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public String getRawData() {
        return rawData;
    }

    public int getSize() {
        return size;
    }

    public int getOffset() {
        return offset;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId2 = timeZoneId;
    }

    public void setCreatedAt(long timestamp) {
        this.createdAt = timestamp;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Schedule)) return false;

        Schedule mSchedule = (Schedule) obj;

        // title, slug and category are compared by calling equals on this object's values, so
        // those three must be set here. flags is matched through getMaxRetries. Other fields, such
        // as score, items and createdAt, don't affect equality.
        return title.equals(mSchedule.getTitle())
                && slug.equals(mSchedule.getSlug())
                && category.equals(mSchedule.getCategory())
                && flags == mSchedule.getMaxRetries()
                && level == mSchedule.getLevel()
                && weight == mSchedule.getWeight();
    }

    public int getMaxRetries() {
        return flags;
    }

    /**
     * The channel row stores the slug in its name column; readers hand it back through here.
     */
    public void setName(String name) {
        // slug is also one of the fields equals compares, so the name given here changes equality.
        this.slug = name;
    }

    private int removedFromHistory;

    public void setRemovedFromHistory(int removedFromHistory) {
        this.removedFromHistory = removedFromHistory;
    }

    /**
     * When a paid subscription to the channel ends (ms), from "expiry" in the channel config; 0
     * when the config holds none.
     */
    public long getExpiry() {
        try {
            // A malformed config gives 0 through the catch, and optLong gives 0 when "expiry" is
            // absent or not numeric.
            return timeZoneId == null ? 0 : new JSONObject(timeZoneId).optLong("expiry");
        } catch (org.json.JSONException e) {
            return 0;
        }
    }
}
