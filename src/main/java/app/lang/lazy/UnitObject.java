/*
 * Stateless singleton whose toString always returns the fixed text kotlin.Unit.
 */
package app.lang.lazy;

public final class UnitObject {
    public static final UnitObject INSTANCE = new UnitObject();

    private UnitObject() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
