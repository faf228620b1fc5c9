/*
 * Tutorial screen: draws the normal GameView, then a white caption 14 px from the top. For
 * example, selection 2 gives "Tutorial 3/8".
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The tutorial's view: the stage with the topic's caption. */
public final class SpecialView {
    static boolean ready;

    static void draw(Graphics g) {
        GameView.draw(g);
        Text.buffer.setLength(0);
        Text.buffer.append(Text.strings[7]).append(' ').append(InputState.selection + 1).append("/8");
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        g.drawString(Text.buffer.toString(), MainCanvas.halfWidth, 14, Graphics.HCENTER | Graphics.TOP);
    }
}
