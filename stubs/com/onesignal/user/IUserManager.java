/* Stand-in for OneSignal's user manager (see com.onesignal.OneSignal). */
package com.onesignal.user;

public interface IUserManager {
    void addTag(String key, String value);

    void addEmail(String email);
}
