/** Device settings; index 11 is the height of the soft-key bar. */
public final class Config {
    private static final String values = "\u0080\u00a0\u000c\u000c\u000e\u0010\u0014\u0008\u0002\u0004\u0006\u0010";

    static int get(int i) {
        return values.charAt(i);
    }
}
