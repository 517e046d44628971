/*
 * Integer codes for a recording's state and for how it was made, grouped as constants in two
 * nested classes.
 */
package com.obnonex.www.obnonex.recording;

public class Recording {
    public static class State {
        public static final int NONE = 0;
        public static final int RECORDING = 1;
        public static final int PAUSED = 2;
        public static final int COMPLETED = 4;
    }

    public static class Type {
        public static final int MOBILE_APP = 1;
        public static final int PRE_RECORDED = 2;
    }
}
