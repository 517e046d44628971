/*
 * Wraps a ContentNode item with optional Subscription extras and a tag.
 */
package app.data;

public class FeedItemHolder {
   private ContentNode item;
   private Subscription extras;
   private String tag;

   public ContentNode getItem() {
      return this.item;
   }

   public String getTag() {
      return this.tag;
   }

   public Subscription getExtras() {
      return this.extras;
   }

   public void setItem(ContentNode item) {
      this.item = item;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   @Override
   public boolean equals(Object object) {
      if(this == object) {
         return true;
      } else if(!(object instanceof FeedItemHolder)) {
         return false;
      } else {
         FeedItemHolder other = (FeedItemHolder)object;
         boolean result;
         // The tag never takes part in the comparison. A null extras on this side skips the extras
         // check, so a holder without extras matches any holder with an equal item. item must be
         // non-null here.
         if(this.item.equals(other.getItem()) && (this.extras == null || this.extras.equals(other.getExtras()))) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   public void setExtras(Subscription extras) {
      this.extras = extras;
   }
}
