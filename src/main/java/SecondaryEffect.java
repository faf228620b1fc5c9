/*
 * Text effect of an EffectSlots slot. update lowers slotHealth every fifth frame and, with flag
 * bit 1, raises the text a pixel every second frame. draw prints slotText in small bold yellow
 * over a black copy shifted down-right by one pixel.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text effect: its health drops every 5 frames; with flag 1 it rises. */
public final class SecondaryEffect {
    static void update(int slot) {
        // Because of the pre-increment, the first health drop comes on the fifth update.
        if (++EffectSlots.slotTimer[slot] % 5 == 0) {
            EffectSlots.slotHealth[slot]--;
        }
        if ((EffectSlots.slotFlag[slot] & 1) != 0 && (EffectSlots.slotTimer[slot] & 1) == 0) {
            EffectSlots.slotY[slot]--;
        }
    }

    static void draw(Graphics g, int slot) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        String text = EffectSlots.slotText[slot].toString();
        int x = EffectSlots.slotX[slot];
        int y = EffectSlots.slotY[slot];
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, Graphics.HCENTER | Graphics.BASELINE);
        g.setColor(0xffff60);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.BASELINE);
    }
}
