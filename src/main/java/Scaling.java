/** Grows slower than its argument. */
public final class Scaling {
    /** Four times the square root of v. */
    static int curve(int v) {
        return FixedMath.toIntFloor(FixedMath.sqrt(FixedMath.toFixed(v)) * 4);
    }
}
