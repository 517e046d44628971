/*
 * Abstract base record that holds a status, version, message, timestamps and a retry count through
 * plain getters and setters, with no checks on any value. Subclasses such as ExtendedRecord
 * inherit these fields.
 */
package app.data;

public abstract class BaseRecord {
   private int status;
   private long createdAt;
   private long updatedAt;
   private String message;
   private int version;
   private int retryCount = 0;
   /**
    * Boxed so that setStartedAt can clear it to null. Each new instance records the wall-clock
    * milliseconds at construction, while createdAt and updatedAt stay at 0 until set.
    */
   private Long startedAt = System.currentTimeMillis();

   public String getMessage() {
      return this.message;
   }

   public int getStatus() {
      return this.status;
   }

   public int getVersion() {
      return this.version;
   }

   public long getUpdatedAt() {
      return this.updatedAt;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public long getCreatedAt() {
      return this.createdAt;
   }

   public Long getStartedAt() {
      return this.startedAt;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public void setUpdatedAt(long updatedAt) {
      this.updatedAt = updatedAt;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
   }

   public void setStartedAt(Long startedAt) {
      this.startedAt = startedAt;
   }
}
