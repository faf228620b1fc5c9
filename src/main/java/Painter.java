/*
 * Thin wrappers that pass every argument straight on to Graphics.setClip and
 * MainCanvas.drawImageRegion.
 */
import javax.microedition.lcdui.Graphics;

/** Draws cached images. */
public final class Painter {
    static void clipTo(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    static void drawSprite(Graphics g, int id, int x, int y, int anchor) {
        MainCanvas.drawImageRegion(g, id, x, y, anchor);
    }
}
