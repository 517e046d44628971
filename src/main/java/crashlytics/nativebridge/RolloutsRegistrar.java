/*
 * Subscribes an e_2 built from the given p_2 once the passed object supplies a provider. register
 * wraps the metadata and queues a callback that calls a("firebase", subscriber) on the provider's
 * object. A null argument only reports a message through g_2.f().
 */
package crashlytics.nativebridge;

import M5.e_2;
import M5.g_2;

import R5.p_2;

import y6.b_2;

public class RolloutsRegistrar {
   private final y6.a_2 deferred;

   public RolloutsRegistrar(y6.a_2 deferred) {
      this.deferred = deferred;
   }

   private static void registerSubscriber(e_2 subscriber, b_2 provider) {
      ((J6.a_2)provider.get()).a("firebase", subscriber);
      g_2.f().b("Registering RemoteConfig Rollouts subscriber");
   }

   public void register(p_2 userMetadata) {
      if (userMetadata == null) {
         g_2.f().k("Didn't successfully register with UserMetadata for rollouts listener");
      } else {
         final e_2 subscriber = new e_2(userMetadata);
         this.deferred.a(provider -> registerSubscriber(subscriber, provider));
      }
   }
}
