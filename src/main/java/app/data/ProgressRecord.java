/*
 * Mutable progress entry with names, timing values, attempt and error counts, a level and an
 * optional rank. equals compares every field except rank, so two records that differ only in rank
 * are equal.
 */
package app.data;

public class ProgressRecord {
   private int endTime;
   private String name;
   private int attempts = 0;
   private String label;
   private int errors = 0;
   private String source;
   private int level;
   private int startTime;
   /**
    * attempts, errors and lastUpdated start at zero explicitly, the same values Java would give
    * them by default.
    */
   private long lastUpdated = 0L;
   private Integer rank;

   /**
    * Always returns 0 and reads no instance state.
    */
   public static int defaultCount() {
      return 0;
   }

   public String getLabel() {
      return this.label;
   }

   public int getStartTime() {
      return this.startTime;
   }

   public int getLevel() {
      return this.level;
   }

   public long getLastUpdated() {
      return this.lastUpdated;
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      } else if(object instanceof ProgressRecord) {
         ProgressRecord other = (ProgressRecord)object;
         boolean result;
         // Integer fields are checked before strings, and the && chain stops at the first
         // mismatch. For example, records with endTime 10 and 12 return false without touching
         // label. label, name and source on this object must be non-null once the comparison
         // reaches them.
         if(this.endTime == other.getEndTime() && this.startTime == other.getStartTime() && this.label.equals(other.getLabel()) && this.name.equals(other.getName()) && this.attempts == other.getAttempts() && this.errors == other.getErrors() && this.source.equals(other.getSource()) && this.level == other.getLevel() && this.lastUpdated == other.getLastUpdated()) {
            result = true;
         } else {
            result = false;
         }

         return result;
      } else {
         boolean wrongType = false;
         return wrongType;
      }
   }

   public Integer getRank() {
      return this.rank;
   }

   public String getSource() {
      return this.source;
   }

   public int getErrors() {
      return this.errors;
   }

   public int getAttempts() {
      return this.attempts;
   }

   public String getName() {
      return this.name;
   }

   public int getEndTime() {
      return this.endTime;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setStartTime(int startTime) {
      this.startTime = startTime;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setLastUpdated(long lastUpdated) {
      this.lastUpdated = lastUpdated;
   }

   public void setRank(Integer rank) {
      this.rank = rank;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public void setErrors(int errors) {
      this.errors = errors;
   }

   public void setAttempts(int attempts) {
      this.attempts = attempts;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setEndTime(int endTime) {
      this.endTime = endTime;
   }
}
