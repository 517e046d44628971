/*
 * Holds a ProgressRecord with an index, title and description. Only record has a getter; the other
 * three can only be written.
 */
package app.data;

public class RecordHolder {
   private ProgressRecord record;
   private int index;
   private String title;
   private String description;

   public ProgressRecord getRecord() {
      return this.record;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setRecord(ProgressRecord record) {
      this.record = record;
   }

   public void setIndex(int index) {
      this.index = index;
   }
}
