/*
 * Mutable session state: byte and offset counts, elapsed time, a state code, JSON metadata and an
 * optional end time.
 */
package app.data;

import org.json.JSONObject;

public class SessionRecord {
   private long bytesRead;
   private long elapsedMillis;
   private long lastOffset;
   /**
    * The JSONObject reference is kept as given, so changes made through the object returned by
    * getMetadata show up in this record.
    */
   private JSONObject metadata;
   /**
    * Boxed, so it stays null until setEndTime is called, unlike the primitive long fields, which
    * start at 0.
    */
   private Long endTime;
   private int state;
   private String label = "";
   /**
    * Stamped with the wall-clock milliseconds when the object is constructed; setCreatedAt can
    * overwrite it.
    */
   private long createdAt = System.currentTimeMillis();

   public JSONObject getMetadata() {
      return this.metadata;
   }

   public String getLabel() {
      return this.label;
   }

   public long getElapsedMillis() {
      return this.elapsedMillis;
   }

   public long getBytesRead() {
      return this.bytesRead;
   }

   public int getState() {
      return this.state;
   }

   public long getCreatedAt() {
      return this.createdAt;
   }

   public Long getEndTime() {
      return this.endTime;
   }

   public long getLastOffset() {
      return this.lastOffset;
   }

   public void setMetadata(JSONObject metadata) {
      this.metadata = metadata;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setElapsedMillis(long elapsedMillis) {
      this.elapsedMillis = elapsedMillis;
   }

   public void setBytesRead(long bytesRead) {
      this.bytesRead = bytesRead;
   }

   public void setState(int state) {
      this.state = state;
   }

   public void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
   }

   public void setEndTime(Long endTime) {
      this.endTime = endTime;
   }

   public void setLastOffset(long lastOffset) {
      this.lastOffset = lastOffset;
   }
}
