/*
 * Draws the hole at the end of each track from unit 0 below RouteBuilder.currentUnit. Each hole
 * sits at its anchor point, pushed along the last segment's heading, and a blinking red ring warns
 * when that track's chain is past four fifths of the anchor.
 */
import javax.microedition.lcdui.Graphics;

/** The holes at the end of the tracks. */
public final class UnitDisplay {
    /** Direction of each track's last segment, fixed point. */
    static int[] headingX = new int[2];
    static int[] headingY = new int[2];

    static void setHeading(int unit, int x, int y) {
        headingX[unit] = x;
        headingY[unit] = y;
    }

    static void draw(Graphics g) {
        for (int unit = 0; unit < RouteBuilder.currentUnit; unit++) {
            RouteBuilder.interpolatePosition(unit, RouteBuilder.getUnitAnchor(unit), 0, Temp.point);
            int x = Temp.point[0] + (headingX[unit] * 4 >> 14);
            int y = Temp.point[1] + (headingY[unit] * 4 >> 14);
            // Integer division comes first, so an anchor of 1000 or of 1003 both set the danger
            // line at 800.
            boolean danger = (unit == 0 ? Game.topLevelLeft : Game.topLevelRight) > RouteBuilder.getUnitAnchor(unit) / 5 * 4;
            MainCanvas.drawImageRegion(g, 221 + unit, x, y, Graphics.HCENTER | Graphics.VCENTER);
            // Bit 4 of elapsed blinks the ring on for 4 frames, then off for 4.
            if (danger && (StageStats.elapsed & 4) != 0) {
                g.setColor(0xff2020);
                g.drawArc(x - 8, y - 8, 16, 16, 0, 360);
            }
        }
    }
}
