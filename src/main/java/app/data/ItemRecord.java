/*
 * Mutable item record with a title, category, counts, position, rating, tag and version. Defaults
 * come from field initializers: count and offset are 0 through DefaultValues, tag is empty and
 * version is 1, while the boxed position, rating and sequence start null.
 */
package app.data;

public class ItemRecord {
    private String title;
    private String category;
    private int index;
    /**
     * Boxed, so null means no position was set; rating and sequence follow the same rule.
     */
    private Integer position;
    private Integer rating;
    private int count = DefaultValues.getDefaultValue();
    private int offset = DefaultValues.getDefaultValue();
    /**
     * Starts as the empty string rather than null, so getTag returns a non-null value until setTag
     * is given null.
     */
    private String tag = "";
    private Integer sequence;
    private int priority;
    private Integer version = 1; // Set default version to 1

    public Integer getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public Integer getRating() {
        return rating;
    }

    public int getOffset() {
        return offset;
    }

    public String getTag() {
        return tag;
    }

    public Integer getVersion() {
        return version;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }


}
