/*
 * String constants for analytics event names and for the parameter key that carries an event's
 * value.
 */
package com.obnonex.www.obnonex.util;

public class FirebaseEvent {
    public static class Key {
        public static String LISTENING_TIME = "listening_time";
        public static String LOCAL_PLAY = "local_play";
    }

    public static class Param {
        public static String VALUE = "value";
    }
}
