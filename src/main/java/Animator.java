/** Animation state of the shooter and of the chain. */
public final class Animator {
    /** 1 while the shooter turns. */
    static int mode;
    /** True while a shot flies. */
    static boolean running;
    /** Frames left in which the chain moves slowly. */
    static int slowdown;
}
