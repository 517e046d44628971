/*
 * Holds a constant enabled flag, set to false at class load, and an array of four ThreadLocal
 * slots created in the same static block.
 */
package app.time;

public abstract class ThreadLocalHolder {
   private static final boolean ENABLED;
   private static final ThreadLocal[] LOCALS;

   public static final boolean isEnabled() {
      return ENABLED;
   }

   static {
      ENABLED = false;
      ThreadLocal[] locals = new ThreadLocal[4];

      for(int i = 0; i < 4; ++i) {
         locals[i] = new ThreadLocal();
      }

      LOCALS = locals;
   }
}
