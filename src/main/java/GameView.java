/*
 * Draws one frame of a stage, back to front, with each layer covering the one before it. It draws
 * the stage picture or a plain fill, then the track, units, chain, wreck rings, shooter,
 * particles, effect slots and score. Last comes a box or banner chosen by Game.state. Positions in
 * ObjectPool and Projectiles are fixed point with 14 fraction bits, so they are shifted right by
 * 14 to get pixels.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws a stage: picture, track, chain, shooter, particles, effects, score and the state's box. */
public final class GameView {
    /** Colour of each ball group, for its particles. */
    static final int[] colors = { 0xf08010, 0x80f010, 0x1080f0, 0x8010f0, 0xdc0000 };

    static void draw(Graphics g) {
        int w = MainCanvas.width;
        int h = MainCanvas.height;
        g.setClip(0, 0, w, h);
        // Stage pictures sit at image index 300 plus the stage id.
        if (MainCanvas.images[300 + Game.stageId] != null) {
            MainCanvas.drawImageRegion(g, 300 + Game.stageId, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x103010);
            g.fillRect(0, 0, w, h);
        }
        drawTrack(g);
        UnitDisplay.draw(g);
        drawChain(g);
        for (int i = 0; i < 16; i++) {
            if (Wrecks.timer[i] > 0) {
                // The ring radius is 12 minus the timer: a timer of 10 gives radius 2.
                int r = 12 - Wrecks.timer[i];
                g.setColor(0xffffff);
                g.drawArc(Wrecks.x[i] - r, Wrecks.y[i] - r, r * 2, r * 2, 0, 360);
            }
        }
        drawShooter(g);
        for (int k = 0; k < ObjectPool.COUNT; k++) {
            int base = k * 9;
            if (ObjectPool.data[base] > 0) {
                int type = ObjectPool.data[base + 5];
                // Particle fields are life at base, x and y at base+1 and base+2, and type at
                // base+5. A life of 0 or less marks a free particle.
                int x = ObjectPool.data[base + 1] >> 14;
                int y = ObjectPool.data[base + 2] >> 14;
                // Types 0 to 4 are ball colours and draw as 3x3 dots. Other types use image 225,
                // unless bit 0 of base+7 is set.
                if (type < 5) {
                    g.setColor(colors[type]);
                    g.fillRect(x - 1, y - 1, 3, 3);
                } else if ((ObjectPool.data[base + 7] & 1) == 0) {
                    MainCanvas.drawImageRegion(g, 225, x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        EffectSlots.drawSlots(g);
        drawHud(g);
        if (Game.state == 32) {
            drawBox(g, Text.strings[24 + BitClaimer.selectedIndex]);
        } else if (Game.state == 2) {
            drawBox(g, Text.strings[18] + " " + Level.slotScore);
        } else if (Game.state == 24) {
            drawBox(g, Text.strings[3] + "?");
        } else if (Banner.timer > 0) {
            Text.buffer.setLength(0);
            Text.buffer.append(Text.strings[Game.mode == 1 ? 6 : 12]);
            Text.args[0] = Game.stageId + 1;
            Text.format(Text.buffer, 1, false);
            g.setColor(0xffffff);
            // The x is w/2 - timer + 20, so the text slides right as the timer falls. A timer of
            // 40 puts it at w/2 - 20, and a timer near 0 puts it near w/2 + 20.
            g.drawString(Text.buffer.toString(), w / 2 - Banner.timer + 20, h / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    private static void drawTrack(Graphics g) {
        // Nodes take 10 ints each. Starting at the second node, each segment joins the previous
        // node (ofs-10) to this one.
        for (int ofs = 10; ofs < RouteBuilder.nodes.length; ofs += 10) {
            int terrain = RouteBuilder.nodes[ofs + 4];
            // Segments with 0 at ofs+5 are skipped, and so is tunnel terrain 9.
            if (RouteBuilder.nodes[ofs + 5] != 0 && terrain != 9) {
                g.setColor(RouteBuilder.isBridgeSegment(ofs) ? 0xc0a070 : 0x605030);
                int x1 = RouteBuilder.nodes[ofs - 10], y1 = RouteBuilder.nodes[ofs - 9];
                int x2 = RouteBuilder.nodes[ofs], y2 = RouteBuilder.nodes[ofs + 1];
                // Five shifted copies in each axis give a line about 5 px thick.
                for (int d = -2; d <= 2; d++) {
                    g.drawLine(x1 + d, y1, x2 + d, y2);
                    g.drawLine(x1, y1 + d, x2, y2 + d);
                }
            }
        }
    }

    private static void drawChain(Graphics g) {
        for (int i = 0; i < 150; i++) {
            // This is the same visibility test that Projectiles.findHit uses, so only balls drawn
            // here can be hit.
            if (ChannelPool.active[i] && ChannelPool.levels[i] > 0 && !ChannelPool.hasFlag(i, 256)
                    && !RouteBuilder.isSpecialSegment(ChannelPool.tableIndex[i])) {
                int x = ChannelPool.offsetX[i];
                int y = ChannelPool.offsetY[i];
                if (ChannelPool.counters[i] > 0) {
                    // While a ball's counter runs it draws as a shrinking disc. A counter of 4
                    // gives radius 4, and a counter of 12 gives radius 0.
                    int r = 6 - ChannelPool.counters[i] / 2;
                    g.setColor(colors[ChannelPool.group[i]]);
                    g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
                } else {
                    drawBall(g, ChannelPool.group[i], RouteBuilder.directionIndex(ChannelPool.heading[i]) & 7, x, y);
                }
                if (i == Pickups.marked) {
                    g.setColor(0xffffff);
                    g.drawArc(x - 7, y - 7, 14, 14, 0, 360);
                }
            }
        }
    }

    static void drawBall(Graphics g, int group, int direction, int x, int y) {
        // Images come nine per group, indexed by direction, and are drawn as 12x12 centred on x,
        // y.
        Image ball = GlyphImageBuilder.images[group * 9 + direction];
        if (ball != null) {
            g.drawImage(ball, x - 6, y - 6, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawShooter(Graphics g) {
        int x = Projectiles.X;
        int y = Projectiles.Y;
        MainCanvas.drawImageRegion(g, 220, x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xffffff);
        // Trig values are fixed point with 14 bits, so multiplying by 14 and shifting by 14 gives
        // a 14 px aim line.
        g.drawLine(x, y, x + (FixedMath.cos(Projectiles.angle) * 14 >> 14), y + (FixedMath.sin(Projectiles.angle) * 14 >> 14));
        if (!Projectiles.flying) {
            drawBall(g, Projectiles.color, 0, x, y);
        } else {
            drawBall(g, Projectiles.color, 0, Projectiles.shotX >> 14, Projectiles.shotY >> 14);
        }
        g.setColor(colors[Projectiles.nextColor]);
        // The next-colour square sits 9 px behind the shooter, opposite the aim.
        g.fillRect(x - 2 - (FixedMath.cos(Projectiles.angle) * 9 >> 14), y - 2 - (FixedMath.sin(Projectiles.angle) * 9 >> 14), 4, 4);
    }

    private static void drawHud(Graphics g) {
        MainCanvas.drawImageRegion(g, 218, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        g.drawString(String.valueOf(Level.shownScore), 2, 0, Graphics.TOP | Graphics.LEFT);
        // The guard on countdownStart keeps the division from dividing by zero. A full countdown
        // fills 44 px.
        if (StageStats.countdownStart > 0) {
            g.setColor(0x40c0ff);
            g.fillRect(80, 4, 44 * StageStats.countdown / StageStats.countdownStart, 4);
        }
    }

    private static void drawBox(Graphics g, String text) {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x000040);
        g.fillRect(6, 40, MainCanvas.width - 12, 70);
        g.setColor(0xffffff);
        // The outline is one pixel smaller than the fill, so it stays inside it.
        g.drawRect(6, 40, MainCanvas.width - 13, 69);
        int y = 44;
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            // The line end is pulled back to the last space while the text is wider than the
            // screen less 20. If no space follows start, the loop stops and the overlong line is
            // drawn as is.
            while (font.substringWidth(text, start, end - start) > MainCanvas.width - 20) {
                int space = text.lastIndexOf(' ', end - 1);
                if (space <= start) {
                    break;
                }
                end = space;
            }
            g.drawString(text.substring(start, end), 10, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
            // Adding 1 skips the space the line broke at.
            start = end + 1;
        }
    }
}
