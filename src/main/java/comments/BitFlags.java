package comments;

public abstract class BitFlags {
    // Tests the bit with value 4 in the given flags
    public static boolean hasFlag(int flag) {
        // The mask 4 is below the sign bit, so any match is positive.
        return (flag & 4) > 0;
    }
}
