/*
 * Mutable holder for an episode's name, description, url, image, duration and rank, with one
 * getter and setter per field.
 */
package app.data;

public class EpisodeInfo {
    /**
     * Boxed, so an unset rank stays null, while duration is a primitive and reads as 0 until set.
     */
    private Integer rank;
    private int duration;
    private String name;
    private String description;
    private String url;
    private String image;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Integer getRank() {
        return rank;
    }

    public String getImage() {
        return image;
    }

    public int getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The setters store the argument straight into the field, with no null or range checks.
     */
    public void setName(String mName) {
        this.name = mName;
    }

    public void setUrl(String mUrl) {
        this.url = mUrl;
    }

    public void setRank(Integer mRank) {
        this.rank = mRank;
    }

    public void setImage(String mImage) {
        this.image = mImage;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
