/** All-time figures. */
public final class Counters {
    /** Score of every won stage added up. */
    static int total;
}
