/*
 * Mutable holder for one chapter's name, sequence, count, url and type, each with a plain getter
 * and setter.
 */
package app.data;

public class Chapter {

    private String name;
    private int sequence;
    /**
     * Starts at DefaultValues.getDefaultValue(), which is 0, so an unset count reads as 0.
     */
    private int count = DefaultValues.getDefaultValue();
    private String url;
    private String type;

    public String getName() {
        return name;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
