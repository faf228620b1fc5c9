public final class FrameScheduler implements Listener, Handler, Renderable {
    static boolean waiting;
    static int selectedId;
    private static int level;
    static int scaledLevel;
    private static int rate;
    private static int threshold;
    private static int maxRange;
    static int scaledCharge;
    static int targetTime;
    private static int spawnX;
    private static int spawnY;
    static int speed;
    private static int limit;
    static int phase;
    static int baseValue;
    static int offsetA;
    static int offsetB;
    static int offsetC;
    static int offsetD;
    static int offsetE;
    static int total;
    static int startTotal;
    static int timeout;
    private static int lifeSpan;
    private static int damage;
    private static int weightA;
    private static int weightB;
    private static int cap;
    private static int mulD;
    private static int mulE;
    private static int mulF;
    private static int mulG;
    private static int nextA;
    private static int nextB;
    private static int nextC;
    private static int nextD;
    private static int nextCap;
    private static int nextMulD;
    private static int nextMulE;
    private static int nextMulF;
    private static int nextMulG;
    static int tick;
    static int stage;
    static int[] decayRates = {0, 5, 10, 15};
    private static int[] growthRates = {0, 5, 10, 15};
    private static int[] fadeRates = {0, 10, 20, 30};
    private static int[] sequenceA = {};
    private static int[] sequenceB = {};
    private static int[] sequenceC = {};
    private static int[] sequenceD = {};

    static void flushAudio() {
        LayoutState.initLayout();
    }

    static void clearWaiting() {
        waiting = false;
    }

    static void startStage(int id, int mode, int seed) {
        int pos = mode == 1 ? lookupIndex(0, seed, true) : indexOfChar(id);
        int slot = pos % "".length();
        selectedId = "".charAt(slot);
        level = ""
            .charAt(slot);
        scaledLevel = 0x4000 * level / 100;
        "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0"
            .charAt(slot);
        rate = "".charAt(slot);
        threshold = ""
            .charAt(slot);
        maxRange = Math.min(""
            .charAt(slot), Symbols.symbolCount);
        scaledCharge = 0x4000
            * ""
                .charAt(slot);
        targetTime = ""
            .charAt(slot);
        spawnX = ""
            .charAt(slot);
        spawnY = ""
            .charAt(slot);
        speed = ""
            .charAt(slot);
        limit = ""
            .charAt(slot);
        phase = ""
            .charAt(slot);
        total = (offsetE = (offsetD = (offsetC = (offsetB = (offsetA = (baseValue = ""
            .charAt(slot))
            + ""
            .charAt(slot))
            + ""
            .charAt(slot))
            + ""
            .charAt(slot))
            + ""
            .charAt(slot))
            + ""
            .charAt(slot))
            + ""
            .charAt(slot);
        timeout = 300;
        tick = 0;
        startTotal = total;
        if (mode == 0 && stage != 0) {
            int decay = decayRates[stage] * level / 100;
            level -= decay;
            int growth = growthRates[stage] * rate / 100;
            rate += growth;
            int fade = fadeRates[stage] * phase / 100;
            phase -= fade;
        }
    }

    static void update() {
        StageStats.update();
        InputState.poll();
        if (Replay.mode != 0 || !Replay.active) {
            Actors.update();
        }
        int pending = 0;
        int lastGroup = 0;
        int maxLevel0 = 0x80000000;
        int maxLevel1 = 0x80000000;
        int ticksSum = 0;
        int prioritySum = 0;
        int lastX = -1;
        int lastY = -1;
        for (int idx = 0; idx < 150; idx++) {
            if (Actors.active[idx]) {
                int side;
                if ((side = Actors.sideOf(idx)) == 0 && Actors.levels[idx] > maxLevel0) {
                    maxLevel0 = Actors.levels[idx];
                    Game.topLevelLeft = Actors.levels[idx];
                }
                if (side == 1 && Actors.levels[idx] > maxLevel1) {
                    maxLevel1 = Actors.levels[idx];
                    Game.topLevelRight = Actors.levels[idx];
                }
                if (Actors.hasFlag(idx, 256) && Actors.hasFlag(idx, 0x10000)) {
                    Actors.release(idx);
                } else if (Actors.hasFlag(idx, 256)) {
                    pending++;
                    if (Actors.levels[idx] > 0) {
                        lastGroup = Actors.group[idx];
                        int seg;
                        if (!Segments.isBridgeSegment(seg = Segments.findSegment(side, Actors.levels[idx]))
                            && !Segments.isSpecialSegment(seg)) {
                            Effects.markActor(idx);
                        }
                        lastX = Actors.offsetX[idx];
                        lastY = Actors.offsetY[idx];
                    }
                    prioritySum += Actors.priority[idx];
                    ticksSum += Actors.ticks[idx];
                    StageStats.clearedCount++;
                    Actors.release(idx);
                }
            }
        }
        if (pending > 0) {
            int size;
            Effects.showReward(size = StageStats.computeReward(pending, ticksSum, prioritySum), lastX, lastY, StageStats.computeBonus(ticksSum, prioritySum) > 0, lastGroup);
        }
        Particles.update();
        Replay.update();
        Projectiles.update();
        Pickups.update();
        Wrecks.update();
        Timers.update();
        if (isOverBudget(0, 512)) {
            Game.setState(6);
        }
        if (Segments.currentUnit > 1 && isOverBudget(1, 1024)) {
            Game.setState(6);
        }
        if (Game.mode == 0) {
            if (StageStats.elapsed >= targetTime && !waiting && !Game.isHalted(Game.status)) {
                waiting = true;
                Events.fire(47);
                Actors.setLock(spawnX);
                Actors.setHold(spawnY);
            } else if (Replay.isFinished()) {
                Game.finish();
            } else if (Actors.getActiveCount() == 0 && waiting) {
                Game.setState(2);
            }
        } else if (Game.mode == 1 && Actors.surge && LayoutState.paused && LayoutState.limit >= LayoutState.maxY) {
            int n2 = ++FrameScheduler.tick;
            int seq = n2;
            int idxA = lookupIndex(n2, Segments.currentUnit, false);
            FrameScheduler.lifeSpan = ""
                .charAt(idxA);
            FrameScheduler.damage = ""
                .charAt(idxA);
            FrameScheduler.weightA = "".charAt(idxA);
            FrameScheduler.weightB = ""
                .charAt(idxA);
            FrameScheduler.cap = Math.min(""
                .charAt(idxA), Symbols.symbolCount);
            FrameScheduler.mulD = ""
                .charAt(idxA);
            FrameScheduler.mulE = ""
                .charAt(idxA);
            FrameScheduler.mulF = ""
                .charAt(idxA);
            FrameScheduler.mulG = ""
                .charAt(idxA);
            int idxB = lookupIndex(seq, Segments.currentUnit, true);
            FrameScheduler.nextA = ""
                .charAt(idxB);
            FrameScheduler.nextB = ""
                .charAt(idxB);
            FrameScheduler.nextC = "".charAt(idxB);
            FrameScheduler.nextD = ""
                .charAt(idxB);
            FrameScheduler.nextCap = Math.min(""
                .charAt(idxB), Symbols.symbolCount);
            FrameScheduler.nextMulD = ""
                .charAt(idxB);
            FrameScheduler.nextMulE = ""
                .charAt(idxB);
            FrameScheduler.nextMulF = ""
                .charAt(idxB);
            FrameScheduler.nextMulG = ""
                .charAt(idxB);
            int maxIdx = 5 * FrameScheduler.sequenceA.length - 1;
            int phaseStep = Math.min(maxIdx, FrameScheduler.tick) % 5;
            int clamped = phaseStep;
            FrameScheduler.targetTime = interpolate(nextA, lifeSpan, clamped, 5);
            FrameScheduler.level = interpolate(nextB, damage, clamped, 5);
            FrameScheduler.rate = interpolate(weightA, nextC, clamped, 5);
            FrameScheduler.threshold = interpolate(weightB, nextD, clamped, 5);
            FrameScheduler.maxRange = interpolate(cap, nextCap, clamped, 5);
            FrameScheduler.spawnX = interpolate(mulD, nextMulD, clamped, 5);
            FrameScheduler.speed = interpolate(mulE, nextMulE, clamped, 5);
            FrameScheduler.limit = interpolate(mulF, nextMulF, clamped, 5);
            FrameScheduler.rate = interpolate(weightA, nextC, clamped, 5);
            if ((FrameScheduler.phase = interpolate(mulG, nextMulG, clamped, 5)) < 1) {
                FrameScheduler.phase = 1;
            }
            if (FrameScheduler.rate < 1) {
                FrameScheduler.rate = 1;
            }
            FrameScheduler.scaledLevel = 0x4000 * FrameScheduler.level / 100;
            int current = FrameScheduler.tick;
            Text.buffer.setLength(0);
            Text.buffer.append(Text.strings[20]);
            Text.args[0] = current + 1;
            Text.format(Text.buffer, 1, false);
            Hud.addTextBuffer(Screen.centerX, Screen.centerY, Text.buffer, 0, 1, 6);
            StageStats.countdown = StageStats.countdownStart;
            StageStats.elapsed = 0;
            LayoutState.resetLayout();
        }
        Hints.queueLateHints();
    }

    static void tickAll() {
        for (int idx = 0; idx < 150; idx++) {
            Actors.setLevel(idx, Actors.levels[idx] + 0x40000, false);
            if (Actors.active[idx] && Actors.isOverLimit(idx)) {
                Actors.release(idx);
            }
        }
        Particles.scroll();
    }

    private static boolean isOverBudget(int anchorIndex, int track) {
        boolean pending = Actors.hasPending();
        int anchor = Segments.getUnitAnchor(anchorIndex);
        int level = Actors.getLevel(track);
        if (!pending && level > anchor) {
            int tail;
            int head = Actors.findChainHead(tail = Actors.findTailWithFlag(track));
            int target;
            if ((target = Actors.targetLevel[head]) >= 0) return true;
        }
        if (level > anchor + 589824) {
            return true;
        }
        return false;
    }

    static void releaseEntry(int id) {
        freeEntry(id);
    }

    static void freeEntry(int id) {
        int flags = Actors.flags[id];
        int offX = Actors.offsetX[id];
        int offY = Actors.offsetY[id];
        Actors.setFlag(id, 256);
        Wrecks.clear(id);
        Wrecks.spawn(flags, offX, offY, Actors.levels[id], Actors.sideOf(id));
    }

    static boolean shouldWait() {
        if (StageStats.elapsed >= targetTime && !Game.isHalted(Game.status) && Game.mode != 1) {
            return false;
        }
        return true;
    }

    static int pickIndex(int previous, int level, int charge) {
        int result = previous;
        if (ByteUtils.nextRandom(100) <= rate && level < limit || charge > threshold) {
            result = previous;
        } else {
            for (; result == previous; result = ByteUtils.nextRandom(maxRange)) {
            }
        }
        return result;
    }

    static int indexOfChar(int index) {
        short ch = (short) ""
            .charAt(index);
        for (int j = 0; j
            < ""
                .length(); j++) {
            if (ch == (short) ""
                .charAt(j)) {
                return j;
            }
        }
        return -1;
    }

    private static int lookupIndex(int step, int track, boolean forward) {
        int[] seq;
        if (track == 1 && forward)
            seq = sequenceA;else
            if (track == 1 && !forward)
            seq = sequenceB;else
            if (forward)
            seq = sequenceC;else
            seq = sequenceD;
        int code = seq[Math.min(step, seq.length * 5 - 1) / 5];
        for (int pos = 0; pos
            < ""
                .length(); pos++) {
            if (code == (short) ""
                .charAt(pos)) {
                return pos;
            }
        }
        return -1;
    }

    // Moves from 'from' toward 'to' in steps of one fifth of the difference.
    private static int interpolate(int from, int to, int step, int unused) {
        return (to - from) / 5 * step + from;
    }
}
