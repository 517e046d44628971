/*
 * Enum of three constants whose static initializer passes values() to b_2.a and keeps the result.
 */
package Qa;

import Xa.a_2;
import Xa.b_2;

public enum m_2 {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    private static final a_2 entries;

    static {
        entries = b_2.a(values());
    }
}
