/*
 * Plain holder for a badge's display data: icon and color strings, a title and subtitle, a width
 * and height, and an order value, each with one getter and one setter and nothing checked or
 * derived.
 */
package app.data;

public class Badge {

    private String icon;
    private String color;
    private String title;
    private String subtitle;
    private int width;
    private int height;
    /**
     * Starts at 0 like the other ints, and nothing in this class sorts or compares by it.
     */
    private int order;

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
