/*
 * Supplies the shared default of 0 for int fields across app.data.
 */
package app.data;

public abstract class DefaultValues {

    public static int getDefaultValue() {
        return 0;
    }

}
