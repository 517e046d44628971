/*
 * Holds a page window (offset and length) for one user and serializes it as a JSON object with
 * offset, length and user_id keys.
 */
package comments;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPage {
    private int offset;
    private int length;
    private long userId;

    public CommentPage(int offset, int length, long userId) {
        this.offset = offset;
        this.length = length;
        this.userId = userId;
    }

    /**
     * This is the exclusive end of the window: offset 20 with length 10 gives 30.
     */
    public int getEnd() {
        return getOffset() + getLength();
    }

    public JSONObject toJson() {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("offset", this.offset);
            retObj.put("length", this.length);
            retObj.put("user_id", this.userId);
            return retObj;
        } catch (JSONException e) {
            Log.e(CommentPage.class.getName(), e.toString());
        }
        // This line is reached only when a put throws JSONException, so callers must handle a null
        // result.
        return null;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
