/*
 * Wraps the User Messaging Platform consent state in one shared instance. requestConsentUpdate
 * refreshes the consent information, shows the consent form when the platform says it is required,
 * and passes any error to the caller. canRequestAds and the privacy options methods read or act on
 * the same ConsentInformation.
 */
package com.obnonex.www.obnonex.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    public interface ConsentCallback {
        void onResult(FormError formError);
    }

    /**
     * Created on the first getInstance call, and only that call's context is used; contexts from
     * later calls are ignored.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestConsentUpdate(Activity activity, ConsentCallback callback) {
        // The debug settings set no test device or geography, so the request keeps the platform's
        // default behaviour.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // On success the code goes on to the form step, and on failure it goes straight to the
        // callback, so the callback is reached on both paths. Its FormError is null when nothing
        // failed.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadAndShowConsentForm(activity, callback),
                error -> notifyUpdateFailure(callback, error)
        );
    }

    private static void loadAndShowConsentForm(Activity activity, ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> notifyFormResult(callback, formError)
        );
    }

    private static void notifyFormResult(ConsentCallback callback, FormError formError) {
        callback.onResult(formError);
    }

    private static void notifyUpdateFailure(ConsentCallback callback, FormError formError) {
        callback.onResult(formError);
    }

    public boolean isPrivacyOptionsRequired() {
        // True only for REQUIRED; a status that is not required or is unknown gives false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
