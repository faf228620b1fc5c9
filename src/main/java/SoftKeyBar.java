/*
 * Paints the soft-key bar, a filled strip along the bottom whose height comes from Config entry
 * 11, with the left command's label at its left corner and the right command's label at its right
 * corner.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The bar at the bottom with the labels of the two soft keys. */
public final class SoftKeyBar {
    static void draw(Graphics g) {
        int h = Config.get(11);
        int y = MainCanvas.height - h;
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        g.setColor(0x202040);
        g.fillRect(0, y, MainCanvas.width, h);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        for (int side = 0; side < 2; side++) {
            int command = KeyInput.softKeyCommands[side];
            // A negative command draws nothing, and command 0 is drawn only while KeyInput.blinkOn
            // is set.
            if (command >= 0 && (KeyInput.blinkOn || command != 0)) {
                g.drawString(KeyInput.keyLabels[command], side == 0 ? 2 : MainCanvas.width - 2, y + h - 2,
                        (side == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM);
            }
        }
    }
}
