/*
 * Plain mutable holder for a title with count, offset, total and limit numbers. It defines no
 * equals, so two instances are equal only when they are the same object. The setters accept any
 * value without checking ranges.
 */
package app.data;

public class Counters {
   private int count;
   private int offset;
   private int total;
   private String title;
   private int limit;

   public int getOffset() {
      return this.offset;
   }

   public String getTitle() {
      return this.title;
   }

   public int getCount() {
      return this.count;
   }

   public int getLimit() {
      return this.limit;
   }

   public int getTotal() {
      return this.total;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public void setLimit(int limit) {
      this.limit = limit;
   }

   public void setTotal(int total) {
      this.total = total;
   }
}
