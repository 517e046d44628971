/*
 * Abstract contract for regions that can be tested for containment and overlap, merged, and sized.
 */
package com.obnonex.www.obnonex.util;

abstract public class Region {

    abstract public boolean contains(Region region);

    abstract public boolean intersects(Region region);

    abstract public Object merge(Region region);

    abstract public int size();
}
