/** Save slots. */
public final class Records {
    /** Slot used when a claimed hint is saved: none, only the common block. */
    static int claimRecord = -1;
}
