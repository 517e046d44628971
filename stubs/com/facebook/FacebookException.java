/*
 * Stand-in for the Facebook SDK's FacebookException (Facebook login needs Facebook's servers).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
