/** Scratch point shared by the track code. */
public final class Temp {
    static final int[] point = new int[2];
}
