/*
 * JUnit tests that run stage 1 through Emulator and check the track's nodes and interpolation,
 * insertion, matching, gap closing, stage difficulty and the pool's lookups. Before each test the
 * menu is reached with hints off, stage index 0 is started through GridMenu, and frames run until
 * ChannelPool.surge turns true. pairEnd picks a ball beside which a shot can be placed to match or
 * to miss. The tests insert shots there with ChannelPool.insertAfter or insertBefore, run frames
 * and read the pool's arrays back by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Rules of the track and the chain, on stage 1 as the menu starts it. */
public class ChainTest {
    @Before
    public void startStage() throws Exception {
        Emulator.toMenuWithoutHints();
        Emulator.set("FrameScheduler", "stage", 0);
        Emulator.call("GridMenu", "select", 0);
        // The loop ends as soon as surge is set, and gives up after 400 frames; the assert then
        // fails if surge never came.
        for (int i = 0; i < 400 && !(Boolean) Emulator.get("ChannelPool", "surge"); i++) {
            Emulator.frame();
        }
        assertTrue((Boolean) Emulator.get("ChannelPool", "surge"));
    }

    static int[] ints(String name) throws Exception {
        return (int[]) Emulator.get("ChannelPool", name);
    }

    /** A ball on the track, well inside the chain, whose ball behind has its colour and whose ball in front has another. */
    static int pairEnd() throws Exception {
        boolean[] active = (boolean[]) Emulator.get("ChannelPool", "active");
        int[] group = ints("group"), prev = ints("prevIndex"), next = ints("nextIndex"), levels = ints("levels");
        for (int i = 0; i < 150; i++) {
            // The level must be above 40 in 14-bit fixed point (655360). The ball behind must
            // share the colour and have a positive level, the ball in front must differ, and the
            // ball two behind must differ from both. The run of this colour is therefore exactly
            // these two balls.
            if (active[i] && levels[i] > 40 << 14 && next[i] < 150 && prev[i] < 150 && group[next[i]] == group[i]
                    && group[prev[i]] != group[i] && levels[next[i]] > 0 && next[next[i]] < 150
                    && group[next[next[i]]] != group[i] && group[next[next[i]]] != group[prev[i]]) {
                return i;
            }
        }
        // When no ball fits, the test fails here and -1 is never returned.
        throw new AssertionError("no pair in the chain");
    }

    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.frame();
        }
    }

    @Test
    public void theTrackIsSplitIntoNodesAndInterpolated() throws Exception {
        int[] nodes = (int[]) Emulator.get("RouteBuilder", "nodes");
        // the first segment, 126 pixels, gets a node at its middle
        assertEquals(-10, nodes[0]);
        // Entries 10 and 20 are each 63 beyond the entry ten before them, half of the 126 pixels.
        // Entry 17 holds 63 in 14-bit fixed point, within a quarter unit (1 << 12).
        assertEquals(53, nodes[10]);
        assertEquals(116, nodes[20]);
        assertEquals(63 << 14, nodes[10 + 7], 1 << 12);
        int anchor = (Integer) Emulator.call("RouteBuilder", "getUnitAnchor", 0);
        // Shifting right by 14 drops the fraction bits, leaving whole pixels, within 2 of 696.
        assertEquals(696, anchor >> 14, 2);
        int[] point = new int[2];
        // point receives x then y. At 80 units, x is -10 + 80 = 70. At 136, x stays at 116 and y
        // has moved 10 past 20.
        Emulator.call("RouteBuilder", "interpolatePosition", 0, 80 << 14, 0, point);
        assertEquals(70, point[0]);
        assertEquals(20, point[1]);
        Emulator.call("RouteBuilder", "interpolatePosition", 0, 136 << 14, 0, point);
        assertEquals(116, point[0]);
        assertEquals(30, point[1]);
        // heading right is sector 4 of 16, heading down sector 8
        assertEquals(4, Emulator.call("RouteBuilder", "directionIndex", nodes[18]));
        assertEquals(8, Emulator.call("RouteBuilder", "directionIndex", nodes[38]));
    }

    @Test
    public void aShotOfAnotherColourGoesInWhereItHit() throws Exception {
        int anchor = pairEnd();
        int[] group = ints("group");
        // With three colours, (group + 1) % 3 never equals the anchor's colour; for example, 2
        // gives 0.
        int other = (group[anchor] + 1) % 3;
        int front = ints("prevIndex")[anchor];
        Emulator.call("ChannelPool", "insertAfter", anchor, other, 64 << 14, 84 << 14, 1, 1);
        // insertAfter places the new ball on the prevIndex side of the anchor, which is why its
        // level is the higher one.
        int slot = ints("prevIndex")[anchor];
        assertEquals(other, ints("group")[slot]);
        assertTrue(ints("levels")[slot] > ints("levels")[anchor]);
        frames(6);
        // After six frames the ball is still active and linked between the anchor and the old
        // front ball.
        assertTrue(((boolean[]) Emulator.get("ChannelPool", "active"))[slot]);
        assertEquals(slot, ints("prevIndex")[anchor]);
        assertEquals(front, ints("prevIndex")[slot]);
        // Once settled, the new ball sits 12 units ahead of the anchor, within one unit.
        assertEquals(12 << 14, ints("levels")[slot] - ints("levels")[anchor], 1 << 14);
    }

    @Test
    public void threeOfAColourAreRemovedAndScored() throws Exception {
        int anchor = pairEnd();
        int color = ints("group")[anchor];
        int behind = ints("nextIndex")[anchor];
        int score = Emulator.getInt("Level", "slotScore");
        Emulator.call("ChannelPool", "insertAfter", anchor, color, 64 << 14, 84 << 14, 1, 1);
        int slot = ints("prevIndex")[anchor];
        // Waits at most 10 frames for the first clear.
        for (int i = 0; i < 10 && Emulator.getInt("Level", "clearCount") == 0; i++) {
            Emulator.frame();
        }
        assertEquals(1, Emulator.getInt("Level", "clearCount"));
        boolean[] active = (boolean[]) Emulator.get("ChannelPool", "active");
        assertFalse(active[anchor] || active[behind] || active[slot]);
        // 30 is 3 balls × 10 × (combo 0 + 1), as StageStats.computeReward counts them; "at least"
        // leaves room for a bonus.
        assertTrue(Emulator.getInt("Level", "slotScore") >= score + 30);
    }

    @Test
    public void aMarkedBallTakesItsWholeColour() throws Exception {
        int anchor = pairEnd();
        int color = ints("group")[anchor];
        Emulator.set("Pickups", "marked", anchor);
        // The anchor is marked before the shot of its colour goes in beside it.
        Emulator.call("ChannelPool", "insertBefore", anchor, color, 64 << 14, 84 << 14, 1, 1);
        frames(8);
        boolean[] active = (boolean[]) Emulator.get("ChannelPool", "active");
        int[] group = ints("group");
        for (int i = 0; i < 150; i++) {
            // Every ball of that colour must be inactive or carry flag 256.
            assertFalse("ball " + i, active[i] && group[i] == color && !(Boolean) Emulator.call("ChannelPool", "hasFlag", i, 256));
        }
    }

    @Test
    public void aGapCloses() throws Exception {
        int anchor = pairEnd();
        int color = ints("group")[anchor];
        // behind is the ball just after the pair, and front is the ball just before it; three
        // removed balls leave a gap between them.
        int behind = ints("nextIndex")[ints("nextIndex")[anchor]];
        int front = ints("prevIndex")[anchor];
        Emulator.call("ChannelPool", "insertAfter", anchor, color, 64 << 14, 84 << 14, 1, 1);
        int[] levels = ints("levels");
        // levels is read again on every pass, so the loop waits until front is at most 13 units
        // ahead of behind, giving up after 600 frames.
        for (int i = 0; i < 600 && levels[front] - levels[behind] > 13 << 14; i++) {
            Emulator.frame();
        }
        assertEquals(front, ints("prevIndex")[behind]);
        // Closed means behind links straight to front, 12 units apart within one.
        assertEquals(12 << 14, levels[front] - levels[behind], 1 << 14);
    }

    @Test
    public void harderSettingsSlowTheChainAndMixColours() throws Exception {
        // The first call records stage 0's level and rate as the baseline.
        Emulator.call("FrameScheduler", "startStage", 0, 0, 1);
        int level = Emulator.getInt("FrameScheduler", "level");
        int rate = Emulator.getInt("FrameScheduler", "rate");
        // Stage 2 is started, then stage is set back to 0 before the asserts read what startStage
        // left.
        Emulator.set("FrameScheduler", "stage", 2);
        Emulator.call("FrameScheduler", "startStage", 0, 0, 1);
        Emulator.set("FrameScheduler", "stage", 0);
        // Integer division is used, so a level of 250 would become 250 - 25 = 225 and scaledLevel
        // 16384 × 225 / 100 = 36864; rate rises by the same tenth.
        assertEquals(level - level * 10 / 100, Emulator.getInt("FrameScheduler", "level"));
        assertEquals(0x4000 * (level - level * 10 / 100) / 100, Emulator.getInt("FrameScheduler", "scaledLevel"));
        assertEquals(rate + rate * 10 / 100, Emulator.getInt("FrameScheduler", "rate"));
    }

    @Test
    public void lookupsFindTheBallTheTrackEndAndTheCrossingAskedFor() throws Exception {
        boolean[] active = (boolean[]) Emulator.get("ChannelPool", "active");
        // the second active ball, with a free slot after the first
        int first = 0;
        while (!active[first]) {
            first++;
        }
        // The slot's flag is saved and written back after the lookup.
        boolean was = active[first + 1];
        active[first + 1] = false;
        // Only nextInt is overridden to return 1; other Random methods behave as usual.
        Emulator.set("ByteUtils", "random", new Random() {
            public int nextInt() {
                return 1;
            }
        });
        int slot = (Integer) Emulator.call("ChannelPool", "findSlotByCount");
        active[first + 1] = was;
        assertTrue(active[slot]);
        assertTrue(slot > first + 1);
        // the ball nearest to a height, above or below it
        int[] y = ints("offsetY");
        int lowest = Integer.MIN_VALUE;
        for (int i = 0; i < 150; i++) {
            // lowest is the greatest y among active balls without flag 4096.
            if (active[i] && !(Boolean) Emulator.call("ChannelPool", "hasFlag", i, 4096)) {
                lowest = Math.max(lowest, y[i]);
            }
        }
        // The ball returned must sit at that exact y.
        assertEquals(lowest, y[(Integer) Emulator.call("ChannelPool", "findNearestFree", lowest)]);
        // stage 1 has one track: the second band has no tail
        assertTrue((Integer) Emulator.call("ChannelPool", "getBufferOffset", 512) != -1);
        assertEquals(-1, Emulator.call("ChannelPool", "getBufferOffset", 1024));
        // a line through a box keeps the first side it crosses
        assertTrue((Boolean) Emulator.call("Geometry", "rectHitsLine", 0, 0, 10, 10, -4, 6, 6, -4, false, true));
        // The line x + y = 2 meets the box's x = 0 edge at (0, 2) and its y = 0 edge at (2, 0);
        // entries 2 and 3 hold the second point.
        int[] crossing = (int[]) Emulator.get("Geometry", "intersection");
        assertEquals(2, crossing[2]);
        assertEquals(0, crossing[3]);
    }
}
