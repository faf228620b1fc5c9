/*
 * Draws the loading screen and the level menu. init flags loading as active and copies the screen
 * size into Projection. suspend stamps the menu's start so drawPaused can slide the title in from
 * the left. draw shows a dot circling above a bar filled from Timer.percent. drawPaused lays out
 * the visible window of GridMenu cells, adds rings when rows are hidden above or below, then draws
 * the effect slots over everything.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws the loading screen and, once loading is over, the menu. */
public final class Renderer {
    /** Time the menu opened, for its title's slide. */
    private static int menuStart;

    static void init() {
        Timer.active = true;
        Projection.refresh();
    }

    static void suspend() {
        // drawPaused subtracts this elapsed-ms stamp from its time argument to work out the
        // title's slide.
        menuStart = Timer.elapsed();
    }

    /** Fills the screen and draws the game's name. */
    private static void title(Graphics g, int background, int size, int x, int y) {
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        g.setColor(background);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size));
        g.setColor(0xffd040);
        g.drawString("Program", x, y, Graphics.HCENTER | Graphics.TOP);
    }

    /** Loading: title, a turning dot and the bar. */
    static void draw(Graphics g, int time) {
        title(g, 0x000020, Font.SIZE_LARGE, MainCanvas.halfWidth, 50);
        int angle = time * 6 % 102942;
        // Subtracting 3 and using a 6-pixel box centres the dot on the computed point of the
        // circle.
        g.fillArc(MainCanvas.halfWidth - 3 + (FixedMath.cos(angle) * 12 >> 14), 84 + (FixedMath.sin(angle) * 12 >> 14), 6, 6, 0, 360);
        g.setColor(0x404060);
        // The 101-pixel outline leaves room for a fill from x 14 up to 100 wide. With progress 333
        // and step 105, Timer.percent gives 80 + 20 = 100, which fills it exactly.
        g.drawRect(13, 109, 101, 9);
        int filled = Timer.percent();
        // Skips the gradient at 0, when the fill would have no width.
        if (filled > 0) {
            GradientPainter.drawGradientLine(g, 14, 110, filled, 8, 40, 40, 160, 80, 200, 255, false);
        }
    }

    /** The menu. */
    static void drawPaused(Graphics g, int time) {
        // At 0 ms after menuStart the title sits 50 px left of centre, at 200 ms 25 px, and from
        // 400 ms on it is centred.
        int slide = Math.max(0, 400 - (time - menuStart)) / 8;
        title(g, 0x101030, Font.SIZE_MEDIUM, MainCanvas.halfWidth - slide, 2);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int r = GridMenu.topRow; r < GridMenu.topRow + GridMenu.visibleRows; r++) {
            for (int c = GridMenu.leftColumn; c < GridMenu.leftColumn + GridMenu.visibleColumns; c++) {
                // Cells are numbered row by row; on a partial last row, indices at or past
                // GridMenu.CELLS are skipped.
                int cell = r * GridMenu.columnCount + c;
                if (cell < GridMenu.CELLS) {
                    // Cells sit 60 px apart across and 56 px down, starting at (4, 28).
                    drawCell(g, cell, 4 + (c - GridMenu.leftColumn) * 60, 28 + (r - GridMenu.topRow) * 56);
                }
            }
        }
        // A ring at the top shows that rows are scrolled out above.
        if (GridMenu.topRow > 0) {
            GradientPainter.drawRing(g, MainCanvas.halfWidth, 26, 5, 0xffffff, 5, 20, 0x101030);
        }
        // A ring at the bottom shows that more rows lie below the window.
        if (GridMenu.topRow + GridMenu.visibleRows < GridMenu.rowCount) {
            GradientPainter.drawRingReversed(g, MainCanvas.halfWidth, 142, 5, 0xffffff, 5, 20, 0x101030);
        }
        // Drawn last so the effects appear over the menu cells.
        EffectSlots.drawSlots(g);
    }

    private static void drawCell(Graphics g, int cell, int x, int y) {
        // Only stage cells, below Levels.COUNT, can be locked; the later cells are options.
        boolean locked = cell < Levels.COUNT && !Player2.unlocked[cell];
        g.setColor(cell == GridMenu.selectedIndex ? 0xffd040 : 0x404070);
        g.drawRect(x, y, 59, 53);
        // Locked stages use animation entry 10 + cell and open ones use entry cell.
        AnimationTable.drawEntry(g, 0, locked ? 10 + cell : cell, x + 18, y + 4);
        String label;
        if (cell < Levels.COUNT) {
            Text.buffer.setLength(0);
            Text.buffer.append(Text.strings[12]);
            // Stage numbers shown are one-based: cell 0 reads "Stage 1".
            Text.args[0] = cell + 1;
            Text.format(Text.buffer, 1, false);
            label = Text.buffer.toString();
        } else if (cell == Levels.COUNT + 2) {
            // Sound cell: "Sound On" when Player2.enabled is true, else "Sound Off".
            label = Text.strings[8] + " " + Text.strings[Player2.enabled ? 10 : 11];
        } else if (cell == Levels.COUNT + 3) {
            // The hints flag is inverted, so hintsDisabled shows "Hints Off".
            label = Text.strings[9] + " " + Text.strings[InputState.hintsDisabled ? 11 : 10];
        } else {
            // Any other option cell takes its label from strings[cell + 3].
            label = Text.strings[cell + 3];
        }
        g.setColor(locked ? 0x808080 : 0xffffff);
        g.drawString(label, x + 30, y + 50, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
