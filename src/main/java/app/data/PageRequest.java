/*
 * Extends BaseRecord with an int limit and offset for a page request, both 0 until set.
 */
package app.data;

public class PageRequest extends BaseRecord {

    private int limit;
    private int offset;

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

}
