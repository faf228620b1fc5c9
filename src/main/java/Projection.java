/** Maps game coordinates to the screen of MainCanvas. */
public final class Projection implements Handler {
    static int width = 128;
    static int height = 160;
    /** 1 upright screen, 2 or 4 a screen turned left or right. */
    static int direction = 1;

    static void refresh() {
        width = MainCanvas.width;
        height = MainCanvas.height;
        direction = height >= width ? 1 : 2;
    }

    /** A length given in 2048ths of the screen width. */
    static int scaleX(int v) {
        return v * width >> 11;
    }

    /** A length given in 2048ths of the screen height. */
    static int scaleY(int v) {
        return v * height >> 11;
    }

    static int screenX(int x, int y) {
        return direction == 1 ? x : y;
    }

    static int screenY(int x, int y) {
        return direction == 1 ? y : width - x;
    }
}
