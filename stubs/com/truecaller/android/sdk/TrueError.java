/*
 * Stand-in for the Truecaller SDK's TrueError (the SDK is not served): why a verification failed.
 */
package com.truecaller.android.sdk;

public class TrueError {
}
