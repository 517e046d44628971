/*
 * Mutable job description with sequence, size, priority and retry numbers, title strings, a token
 * and a JSON payload. It defines no equals, so two jobs are equal only when they are the same
 * object.
 */
package app.data;

import org.json.JSONObject;

public class SyncJob {
   private int sequence;
   private String title;
   private String subtitle;
   private int size;
   /**
    * Stored by reference, so the JSONObject returned by getPayload is the same mutable object, and
    * edits to it change this job.
    */
   private JSONObject payload;
   private String token;
   /**
    * retryCount and priority start at zero explicitly. Their setters accept any value, negatives
    * included.
    */
   private int retryCount = 0;
   private int priority = 0;

   public String getTitle() {
      return this.title;
   }

   public String getSubtitle() {
      return this.subtitle;
   }

   public int getPriority() {
      return this.priority;
   }

   public JSONObject getPayload() {
      return this.payload;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public int getSize() {
      return this.size;
   }

   public int getSequence() {
      return this.sequence;
   }

   public String getToken() {
      return this.token;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public void setPayload(JSONObject payload) {
      this.payload = payload;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public void setSize(int size) {
      this.size = size;
   }

   public void setSequence(int sequence) {
      this.sequence = sequence;
   }

   public void setToken(String token) {
      this.token = token;
   }
}
