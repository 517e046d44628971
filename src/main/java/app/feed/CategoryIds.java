/*
 * Holds a fixed list of integer category IDs, built once at class load and copied into a
 * modifiable ArrayList that every caller shares through one static field.
 */
package app.feed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CategoryIds {
    public static final List categoryIds;

    static {
        List adultContentArray = Arrays.asList(1, 2, 4, 9, 12, 10, 11, 14, 15, 16, 17, 20,
                21, 22, 24, 25, 26, 27, 28, 29, 30, 29, 31);
        categoryIds = new ArrayList(adultContentArray);
    }
}
