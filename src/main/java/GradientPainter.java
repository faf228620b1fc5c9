/*
 * Draws shaded shapes on a Graphics through Projection's screen mapping. blendColor interpolates
 * RGB by percentage. drawRing and drawRingReversed use it for three nested triangles whose
 * orientation follows Projection.direction, and they delegate the slanted cases to the two slash
 * helpers. drawGradientLine paints a horizontal colour ramp, and reset reconfigures MainCanvas
 * scaling and refreshes the projection.
 */
import javax.microedition.lcdui.Graphics;

/** Renders gradients and advanced shapes. */
public final class GradientPainter implements Listener, Handler, Renderable {
	/**
	 * Ratio is a percentage clamped to 0..100; each channel moves linearly, so 0x000000 to
	 * 0xFF0000 at 50 gives 0x7F0000. The top byte is dropped.
	 */
	private static int blendColor(int from, int to, int ratio) {
		if (ratio > 100)
			return to;
		if (ratio < 0)
			return from;

		int b_1 = from & 0xFF;
		int b_2 = to & 0xFF;
		int b = b_1 + (b_2 - b_1) * ratio / 100;
		b_1 = (from >> 8) & 0xFF;
		b_2 = (to >> 8) & 0xFF;
		int g = b_1 + (b_2 - b_1) * ratio / 100;
		b_1 = (from >> 16) & 0xFF;
		b_2 = (to >> 16) & 0xFF;
		int r = b_1 + (b_2 - b_1) * ratio / 100;
		r &= 0xFF;
		g &= 0xFF;
		b &= 0xFF;

		return (r << 16) | (g << 8) | b;
	}

	static void drawGradientLine(Graphics g, int startX, int startY, int num, int y2, int fromR, int fromG,
			int fromB, int toR, int toG, int toB, boolean flag) {
		// Colours step in units of 1/10000 so rounding does not build up over num columns; num 0
		// throws ArithmeticException, and y2 and flag are not read.
		int stepR = (10000 * (toR - fromR)) / num;
		int stepG = (10000 * (toG - fromG)) / num;
		int stepB = (10000 * (toB - fromB)) / num;
		int stR = fromR * 10000;
		int stG = fromG * 10000;
		int stB = fromB * 10000;
		int col = 0;

		for (;;) {
			if (col >= num)
				break;
			g.setColor(stR / 10000, stG / 10000, stB / 10000);
			g.drawLine(startX + col, startY, startX + col, startY + 8 - 1);
			stR += stepR;
			stG += stepG;
			stB += stepB;
			col++;
		}
	}
	
	/**
	 * None of the arguments are read.
	 */
	static void reset(boolean flag, int light, int id) {
		MainCanvas.hudEnabled = true;
		MainCanvas.scaleMode = 3;
		MainCanvas.scaleOffset = -1;
		MainCanvas.updateScale();
		Projection.refresh();
	}
	
	/**
	 * Draws size vertical lines, each two pixels shorter and one pixel lower and further left than
	 * the last, forming a triangle pointing left.
	 */
	private static void drawSlashLeft(Graphics g, int x, int y, int size, int color) {
		g.setColor(color);
		int tx = Projection.screenX(x, y);
		int ty = Projection.screenY(x, y) - (size - 1);
		int len = (size << 1) - 1;
		for (; len >= 0; len -= 2) {
			g.drawLine(tx, ty, tx, ty + len);
			ty++;
			tx--;
		}
	}
	
	private static void drawSlashRight(Graphics g, int x, int y, int size, int color) {
		g.setColor(color);
		int tx = Projection.screenX(x, y);
		int ty = Projection.screenY(x, y) - (size - 1);
		int len = (size << 1) - 1;
		for (; len >= 0; len -= 2) {
			g.drawLine(tx, ty, tx, ty + len);
			ty++;
			tx++;
		}
	}
	
	static void drawRing(Graphics g, int x, int y, int size, int color, int height, int mode, int colorB) {
		// Three passes shrink the size by two and raise the blend ratio by mode from 100 - 2*mode,
		// so mode 10 gives 80, 90, 100. Bit 1 of direction wins over 2 and 4, no bit draws
		// nothing, and height is not read.
		int val = 100 - (mode << 1);
		int i = 0;
		for (; i < 3; i++) {
			int color_ = blendColor(colorB, color, val);
			if ((Projection.direction & 1) != 0) {
				// horizontal triangle rising to the right
				int s = size - (i << 1);
				g.setColor(color_);
				int tx = Projection.screenX(x, y) - (s - 1);
				int ty = Projection.screenY(x, y);
				for (int len = (s << 1) - 1; len >= 0; len -= 2) {
					g.drawLine(tx, ty, tx + len, ty);
					ty--;
					tx++;
				}
			} else if ((Projection.direction & 2) != 0)
				drawSlashLeft(g, x, y, size - (i << 1), color_);
			else if ((Projection.direction & 4) != 0)
				drawSlashRight(g, x, y, size - (i << 1), color_);
			val += mode;
		}
	}
	
	static void drawRingReversed(Graphics g, int x, int y, int size, int color, int height, int mode, int colorB) {
		// Mirrors drawRing, except that the horizontal case falls to the right and the slash
		// helpers swap.
		int val = 100 - (mode << 1);
		int i = 0;
		for (; i < 3; i++) {
			int color_ = blendColor(colorB, color, val);
			if ((Projection.direction & 1) != 0) {
				// horizontal triangle falling to the right
				int s = size - (i << 1);
				g.setColor(color_);
				int tx = Projection.screenX(x, y) - (s - 1);
				int ty = Projection.screenY(x, y);
				for (int len = (s << 1) - 1; len >= 0; len -= 2) {
					g.drawLine(tx, ty, tx + len, ty);
					ty++;
					tx++;
				}
			} else if ((Projection.direction & 2) != 0)
				drawSlashRight(g, x, y, size - (i << 1), color_);
			else if ((Projection.direction & 4) != 0)
				drawSlashLeft(g, x, y, size - (i << 1), color_);
			val += mode;
		}
	}
}
