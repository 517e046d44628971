/*
 * Extends BaseRecord with one integer flags field, stored as given.
 */
package app.data;

public class ExtendedRecord extends BaseRecord {
   private int flags;

   public int getFlags() {
      return this.flags;
   }

   public void setFlags(int flags) {
      this.flags = flags;
   }
}
