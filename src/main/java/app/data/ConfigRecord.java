/*
 * Mutable configuration entry with a name, key, value, url, paging numbers and a retry count.
 * equals compares only name, value, key and retries, so two entries that differ just in url,
 * offset, maxItems or revision count as equal.
 */
package app.data;

public class ConfigRecord {
   private Integer maxItems;
   private int offset;
   private String name;
   private String url;
   private String key;
   private String value;
   /**
    * Boxed, so it can be set to null, and equals would then dereference it. It starts at 0.
    */
   private Integer retries = 0;
   private int revision = 0;

   public int getRevision() {
      return this.revision;
   }

   public String getUrl() {
      return this.url;
   }

   public Integer getMaxItems() {
      return this.maxItems;
   }

   public String getValue() {
      return this.value;
   }

   public Integer getRetries() {
      return this.retries;
   }

   @Override
   public boolean equals(Object object) {
      if(object == this) {
         return true;
      } else if(!(object instanceof ConfigRecord)) {
         return false;
      } else {
         ConfigRecord other = (ConfigRecord)object;
         boolean result;
         // name, value, key and retries on this object must be non-null, because each is
         // dereferenced directly. Null values on the other side just make the result false.
         // retries compares boxed values, so 5 equals 5 even across separate Integer objects.
         if(this.name.equals(other.getName()) && this.value.equals(other.getValue()) && this.key.equals(other.getKey()) && this.retries.equals(other.getRetries())) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   public int getOffset() {
      return this.offset;
   }

   public String getName() {
      return this.name;
   }

   public String getKey() {
      return this.key;
   }

   public void setRevision(int revision) {
      this.revision = revision;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void setMaxItems(Integer maxItems) {
      this.maxItems = maxItems;
   }

   public void setValue(String value) {
      this.value = value;
   }

   public void setRetries(Integer retries) {
      this.retries = retries;
   }

   public void setOffset(int offset) {
      this.offset = offset;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setKey(String key) {
      this.key = key;
   }
}
