package app.data;

/**
 * BaseRecord plus an int flags field, which is 0 until set.
 */
public class ExtendedRecord extends BaseRecord {
   private int flags;

   public int getFlags() {
      return this.flags;
   }

   public void setFlags(int flags) {
      this.flags = flags;
   }

   private int stationId;
   private int id;
   private int state;
   private long timeSpent;
   private long position;
   private String activity;
   private int isUploaded;
   private Long timestamp;

   public int getStationId() {
      return stationId;
   }

   public void setStationId(int stationId) {
      this.stationId = stationId;
   }

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public int getState() {
      return state;
   }

   public void setState(int state) {
      this.state = state;
   }

   public long getTimeSpent() {
      return timeSpent;
   }

   public void setTimeSpent(long timeSpent) {
      this.timeSpent = timeSpent;
   }

   public long getPosition() {
      return position;
   }

   public void setPosition(long position) {
      this.position = position;
   }

   public String getActivity() {
      return activity;
   }

   public void setActivity(String activity) {
      this.activity = activity;
   }

   public int getIsUploaded() {
      return isUploaded;
   }

   public void setIsUploaded(int isUploaded) {
      this.isUploaded = isUploaded;
   }

   public Long getTimestamp() {
      return timestamp;
   }

   public void setTimestamp(Long timestamp) {
      this.timestamp = timestamp;
   }
}
