/*
 * Pairs a Schedule item with a text label; both are plain references, set and read without checks.
 */
package app.data;

public class Selection {
   private Schedule item;
   private String label;

   public String getLabel() {
      return label;
   }

   public Schedule getItem() {
      return item;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setItem(Schedule item) {
      this.item = item;
   }
}
