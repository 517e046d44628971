// Stand-in for the PhonePe intent SDK (com.phonepe.intent.sdk:intent-sdk), which is not served on
// Maven Central. No UPI app can be reached through it here.
package com.phonepe.intent.sdk.api;

import android.content.Context;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * init() needs a merchant id; a call before a successful init() throws PhonePeInitException, and
 * after it the SDK finds no UPI apps.
 */
public final class PhonePe {

    private static boolean initialized;
    private static String flowId;

    private PhonePe() {}

    /** Answers whether the SDK is ready: only with a non-empty merchant id. */
    public static boolean init(Context context, PhonePeEnvironment environment, String merchantId, String appId) {
        initialized = context != null && merchantId != null && !merchantId.isEmpty();
        return initialized;
    }

    public static void setFlowId(String id) throws PhonePeInitException {
        checkInitialized();
        flowId = id;
    }

    public static List<UPIApplicationInfo> getUpiApps() throws PhonePeInitException {
        checkInitialized();
        return Collections.emptyList();
    }

    private static void checkInitialized() throws PhonePeInitException {
        if (!initialized) {
            throw new PhonePeInitException("PhonePe SDK is not initialized");
        }
    }
}
