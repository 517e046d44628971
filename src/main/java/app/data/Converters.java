package app.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Column converters for JSON object columns (object_metadata, metadata_extra, payload). The JSON
 * array columns use JsonUtils. Text that does not parse reads as null.
 */
public class Converters extends JsonUtils {
   public static String toJson(JSONObject object) {
      return object == null ? null : object.toString();
   }

   public static String fromJsonObject(JSONObject object) {
      return toJson(object);
   }

   public static JSONObject fromJson(String json) {
      if (json == null) {
         return null;
      }
      try {
         return new JSONObject(json);
      } catch (JSONException e) {
         Log.d(Converters.class.getSimpleName(), e.toString());
         return null;
      }
   }

   public static JSONObject toJsonObject(String json) {
      return fromJson(json);
   }

   public static JSONObject parseJsonObject(String json) {
      return fromJson(json);
   }
}
