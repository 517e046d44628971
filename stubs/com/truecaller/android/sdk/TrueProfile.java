/*
 * Stand-in for the Truecaller SDK's TrueProfile (the SDK is not served): the profile a Truecaller
 * verification shares, with the signed payload the backend checks.
 */
package com.truecaller.android.sdk;

public class TrueProfile {
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String payload;
    public String signature;
    public String signatureAlgorithm;
}
