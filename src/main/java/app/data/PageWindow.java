/*
 * Holds a page window's total, count, limit, index and label. The fields are package-private, so
 * app.data code can set them directly as well as through the setters. No value is checked against
 * or derived from the others.
 */
package app.data;

public class PageWindow {
    int total;
    int count;
    int limit;
    int index;
    String label;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public int getTotal() {
        return total;
    }

    public int getIndex() {
        return index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
