/*
 * Carries one page of results: a JSONArray of items, a total, a cursor string and a page size. The
 * items array is stored and returned by reference, so changes made through getItems show in this
 * response.
 */
package app.data;

import org.json.JSONArray;

public class PagedResponse {

    private JSONArray items;
    private int total;
    private String cursor;
    private int pageSize;


    public JSONArray getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public String getCursor() {
        return cursor;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
