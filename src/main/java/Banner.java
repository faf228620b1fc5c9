/** The stage's name, shown for a while when it starts. */
public final class Banner {
    static int timer;

    static void reset() {
        timer = 40;
    }
}
