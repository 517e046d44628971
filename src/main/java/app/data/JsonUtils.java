package app.data;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonUtils {
   public static String toJsonString(JSONArray array) {
      return array.toString();
   }

   /**
    * Returns null instead of throwing when the text is not a valid JSON array, after logging the
    * parse error at debug level, so callers must check for null.
    */
   public static JSONArray parseJsonArray(String json) {
      JSONArray array;
      try {
         array = new JSONArray(json);
      } catch (JSONException e) {
         Log.d(Converters.class.getSimpleName(), e.toString());
         array = null;
      }

      return array;
   }
}
