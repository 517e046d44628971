/*
 * Lets callers use a component that becomes usable only once the object given to the constructor
 * runs its callback. The constructor registers a callback that stores the provider's component in
 * an atomic reference. Session opens are handed to that same object, so they run with the provider
 * rather than at once. Until the reference is set, the queries give empty answers: b returns
 * emptyComponent, and c and d return false.
 */
package crashlytics.nativebridge;

import M5.a_2;
import M5.g_2;
import M5.h_2;

import S5.F_2;
import S5.G_2;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class NativeComponentBridge implements a_2 {
   private static final h_2 emptyComponent = new NullNativeComponent();
   private final y6.a_2 deferredComponent;
   /**
    * Written by onNativeAvailable and read by b, c and d, which may run on different threads. It
    * stays null until the callback has run.
    */
   private final AtomicReference nativeComponent = new AtomicReference<>(null);

   public NativeComponentBridge(y6.a_2 deferred) {
      this.deferredComponent = deferred;
      deferred.a(provider -> onNativeAvailable(provider));
   }

   private static void openNativeSession(String sessionId, String label, long timestamp, G_2 sessionData, y6.b_2 provider) {
      ((a_2)provider.get()).a(sessionId, label, timestamp, sessionData);
   }

   @Override
   public void a(String sessionId, String label, long timestamp, G_2 sessionData) {
      g_2.f().i("Deferring native open session: " + sessionId);
      // The arguments are captured in a callback given to the deferred object, so the open runs
      // when that object supplies a provider instead of now.
      this.deferredComponent.a(provider -> openNativeSession(sessionId, label, timestamp, sessionData, provider));
   }

   @Override
   public h_2 b(String sessionId) {
      a_2 component = (a_2)this.nativeComponent.get();
      // Once the component is set, the call is forwarded to it.
      return component == null ? emptyComponent : component.b(sessionId);
   }

   @Override
   public boolean c() {
      a_2 component = (a_2)this.nativeComponent.get();
      boolean result;
      if (component != null && component.c()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public boolean d(String sessionId) {
      a_2 component = (a_2)this.nativeComponent.get();
      boolean result;
      if (component != null && component.d(sessionId)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private void onNativeAvailable(y6.b_2 provider) {
      g_2.f().b("Crashlytics native component now available.");
      this.nativeComponent.set((a_2)provider.get());
   }

   /**
    * Returned by b before the component is set. Each of its seven getters returns null, so callers
    * of b must treat null as absent.
    */
   private static final class NullNativeComponent implements h_2 {
      @Override
      public File a() {
         return null;
      }

      @Override
      public F_2.a_2 b() {
         return null;
      }

      @Override
      public File c() {
         return null;
      }

      @Override
      public File d() {
         return null;
      }

      @Override
      public File e() {
         return null;
      }

      @Override
      public File f() {
         return null;
      }

      @Override
      public File g() {
         return null;
      }
   }
}
