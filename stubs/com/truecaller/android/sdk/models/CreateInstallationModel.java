/*
 * Stand-in for the Truecaller SDK's installation request body (the SDK is not served).
 */
package com.truecaller.android.sdk.models;

public class CreateInstallationModel {
}
