/** The shooter in the middle of the screen and its shot. */
public final class Projectiles implements Handler {
    static final int X = 64;
    static final int Y = 84;
    /** Aim in fixed-point radians, 0 pointing right. */
    static int angle = -25735;
    static boolean flying;
    /** Shot position and speed, fixed point. */
    static int shotX, shotY, speedX, speedY;
    static int color;
    static int nextColor;
    /** Frames the shot has flown. */
    static int ticks;

    static void reset() {
        angle = -25735;
        flying = false;
        Animator.running = false;
        Animator.mode = 0;
        Animator.slowdown = 0;
        color = pickColor();
        nextColor = pickColor();
    }

    /** A colour that is still in the chain, any colour when the chain is empty. */
    static int pickColor() {
        int range = GlyphImageBuilder.symbolCount;
        // After 20 random tries with no colour found in the chain, any colour is taken.
        for (int tries = 0; tries < 20; tries++) {
            int c = ByteUtils.nextRandom(range);
            if (ChannelPool.hasGroup(c)) {
                return c;
            }
        }
        return ByteUtils.nextRandom(range);
    }

    static void turn(int direction) {
        // One turn step is 1608 / 16384, about 0.098 rad or 5.6 degrees.
        angle += direction * 1608;
        Animator.mode = 1;
    }

    static void fire() {
        if (flying) {
            return;
        }
        flying = true;
        Animator.running = true;
        ticks = 0;
        shotX = X << 14;
        shotY = Y << 14;
        // The cosine has 14 fraction bits, so the speed is 8 px per frame in the same fixed point
        // as shotX.
        speedX = FixedMath.cos(angle) * 8;
        speedY = FixedMath.sin(angle) * 8;
    }

    static void update() {
        if (!flying) {
            return;
        }
        ticks++;
        // Two half steps of 4 px each keep the shot from passing a ball, whose hit radius is 11
        // px.
        for (int sub = 0; sub < 2; sub++) {
            shotX += speedX >> 1;
            shotY += speedY >> 1;
            int x = shotX >> 14;
            int y = shotY >> 14;
            int hit = findHit(x, y);
            if (hit != -1) {
                insert(hit, x, y);
                return;
            }
            // A shot more than 8 px off screen reloads the shooter and inserts nothing.
            if (x < -8 || y < -8 || x > Projection.width + 8 || y > Projection.height + 8) {
                load();
                return;
            }
        }
    }

    /** The nearest visible chain ball that the shot touches, or -1. */
    static int findHit(int x, int y) {
        int best = -1;
        // 121 is 11 px squared. Only balls closer than 11 px count as a hit.
        int bestDistance = 121;
        for (int i = 0; i < 150; i++) {
            if (ChannelPool.active[i] && ChannelPool.levels[i] > 0 && !ChannelPool.hasFlag(i, 256)
                    && !RouteBuilder.isSpecialSegment(ChannelPool.tableIndex[i])) {
                int dx = ChannelPool.offsetX[i] - x;
                int dy = ChannelPool.offsetY[i] - y;
                if (dx * dx + dy * dy < bestDistance) {
                    best = i;
                    bestDistance = dx * dx + dy * dy;
                }
            }
        }
        return best;
    }

    /** Puts the shot in front of or behind the ball it hit, by the side it came from. */
    private static void insert(int hit, int x, int y) {
        int heading = ChannelPool.heading[hit];
        // The dot product with the ball's heading is positive when the shot is past the ball in
        // its direction of travel.
        int along = (x - ChannelPool.offsetX[hit]) * FixedMath.cos(heading) + (y - ChannelPool.offsetY[hit]) * FixedMath.sin(heading);
        if (along > 0) {
            ChannelPool.insertAfter(hit, color, shotX, shotY, ticks, 1);
        } else {
            ChannelPool.insertBefore(hit, color, shotX, shotY, ticks, 1);
        }
        load();
    }

    /** The next ball moves into the shooter. */
    private static void load() {
        flying = false;
        Animator.running = false;
        // nextColor is kept if it is still in the chain, or if the chain is empty. Otherwise a
        // fresh colour is drawn.
        color = ChannelPool.hasGroup(nextColor) || ChannelPool.getActiveCount() == 0 ? nextColor : pickColor();
        nextColor = pickColor();
    }
}
