public final class FrameScheduler implements Listener, Handler, Renderable {
    static boolean waiting;
    static int surgePercent;
    private static int level;
    static int scaledLevel;
    private static int rate;
    private static int threshold;
    private static int maxRange;
    static int scaledCharge;
    static int targetTime;
    private static int lockTime;
    private static int holdTime;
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
    private static int rowTargetTime;
    private static int rowLevel;
    private static int rowRate;
    private static int rowThreshold;
    private static int rowMaxRange;
    private static int rowLockTime;
    private static int rowSpeed;
    private static int rowLimit;
    private static int rowPhase;
    private static int nextTargetTime;
    private static int nextLevel;
    private static int nextRate;
    private static int nextThreshold;
    private static int nextMaxRange;
    private static int nextLockTime;
    private static int nextSpeed;
    private static int nextLimit;
    private static int nextPhase;
    static int tick;
    static int stage;
    static int[] decayRates = {0, 5, 10, 15};
    private static int[] growthRates = {0, 5, 10, 15};
    private static int[] fadeRates = {0, 10, 20, 30};
    private static int[] sequenceA = {10, 11, 12};
    private static int[] sequenceB = {10, 10, 11};
    private static int[] sequenceC = {20, 21, 22};
    private static int[] sequenceD = {20, 20, 21};

    static void initLayout() {
        Hud2.initLayout();
    }

    static void clearWaiting() {
        waiting = false;
    }

    static void startStage(int id, int mode, int seed) {
        int pos = mode == 1 ? lookupIndex(0, seed, true) : indexOfChar(id);
        int slot = pos % "\u0000\u0001\u0002\n\u000b\u000c\r\u0014\u0015\u0016\u0017".length();
        surgePercent = "\u0014\u0014\u000f\u0014\u0014\u0014\u0014\u000f\u000f\u000f\u000f".charAt(slot);
        level = "\u0032\u0037\u0019\u0028\u0032\u003c\u0046\u001e\u0026\u002e\u0036"
            .charAt(slot);
        scaledLevel = 0x4000 * level / 100;
        rate = "\u0023\u001e\u001e\u0023\u001e\u0019\u0014\u0023\u001e\u0019\u0014".charAt(slot);
        threshold = "\u0003\u0003\u0003\u0003\u0003\u0004\u0004\u0003\u0003\u0004\u0004"
            .charAt(slot);
        maxRange = Math.min("\u0003\u0004\u0003\u0003\u0003\u0004\u0005\u0003\u0003\u0004\u0005"
            .charAt(slot), GlyphImageBuilder.symbolCount);
        scaledCharge = 0x4000
            * "\u0064\u0064\u0050\u0064\u005a\u0050\u0046\u0050\u0050\u0046\u003c"
                .charAt(slot);
        targetTime = "\u0258\u02bc\u01c2\u0190\u0190\u0190\u0190\u0190\u0190\u0190\u0190"
            .charAt(slot);
        lockTime = "\u0014\u0014\u0014\u0014\u0014\u000f\n\u0014\u0014\u000f\n"
            .charAt(slot);
        holdTime = "\n\n\n\n\n\u0008\u0005\n\n\u0008\u0005"
            .charAt(slot);
        speed = "\u0003\u0003\u0003\u0003\u0003\u0003\u0002\u0003\u0003\u0003\u0002"
            .charAt(slot);
        limit = "\u0003\u0003\u0003\u0003\u0003\u0002\u0002\u0003\u0003\u0002\u0002"
            .charAt(slot);
        phase = "\n\u000f\u0014\n\u000f\u0014\u0019\n\u000f\u0014\u0019"
            .charAt(slot);
        total = (offsetE = (offsetD = (offsetC = (offsetB = (offsetA = (baseValue = "\u0064\u0096\u00c8\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot))
            + "\u0032\u0032\u0064\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot))
            + "\u0032\u0032\u0064\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot))
            + "\u0032\u0064\u0064\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot))
            + "\u0064\u0064\u0096\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot))
            + "\u0064\u0096\u0096\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot))
            + "\u00c8\u00c8\u012c\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
            .charAt(slot);
        timeout = 300;
        tick = 0;
        startTotal = total;
        if (mode == 0 && stage != 0) {
            int decay = decayRates[stage] * level / 100;
            level -= decay;
            scaledLevel = 0x4000 * level / 100;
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
            ChannelPool.update();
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
            if (ChannelPool.active[idx]) {
                int side;
                if ((side = ChannelPool.sideOf(idx)) == 0 && ChannelPool.levels[idx] > maxLevel0) {
                    maxLevel0 = ChannelPool.levels[idx];
                    Game.topLevelLeft = ChannelPool.levels[idx];
                }
                if (side == 1 && ChannelPool.levels[idx] > maxLevel1) {
                    maxLevel1 = ChannelPool.levels[idx];
                    Game.topLevelRight = ChannelPool.levels[idx];
                }
                if (ChannelPool.hasFlag(idx, 256) && ChannelPool.hasFlag(idx, 0x10000)) {
                    ChannelPool.release(idx);
                } else if (ChannelPool.hasFlag(idx, 256)) {
                    pending++;
                    if (ChannelPool.levels[idx] > 0) {
                        lastGroup = ChannelPool.group[idx];
                        int seg;
                        if (!RouteBuilder.isBridgeSegment(seg = RouteBuilder.findSegment(side, ChannelPool.levels[idx]))
                            && !RouteBuilder.isSpecialSegment(seg)) {
                            Effects.markActor(idx);
                        }
                        lastX = ChannelPool.offsetX[idx];
                        lastY = ChannelPool.offsetY[idx];
                    }
                    prioritySum += ChannelPool.priority[idx];
                    ticksSum += ChannelPool.ticks[idx];
                    StageStats.clearedCount++;
                    ChannelPool.release(idx);
                }
            }
        }
        if (pending > 0) {
            Effects.showReward(StageStats.computeReward(pending, ticksSum, prioritySum), lastX, lastY, StageStats.computeBonus(ticksSum, prioritySum) > 0, lastGroup);
        }
        ObjectPool.update();
        Replay.update();
        Projectiles.update();
        Pickups.update();
        Wrecks.update();
        Timers.update();
        if (isOverBudget(0, 512)) {
            Game.setState(6);
        }
        if (RouteBuilder.currentUnit > 1 && isOverBudget(1, 1024)) {
            Game.setState(6);
        }
        if (Game.mode == 0) {
            if (StageStats.elapsed >= targetTime && !waiting && !Game.isHalted(Game.state)) {
                waiting = true;
                Events.fire(47);
                ChannelPool.setLock(lockTime);
                ChannelPool.setHold(holdTime);
            } else if (Replay.isFinished()) {
                Game.finish();
            } else if (ChannelPool.getActiveCount() == 0 && waiting) {
                Game.setState(2);
            }
        } else if (Game.mode == 1 && ChannelPool.surge && Hud2.paused && Hud2.limit >= Hud2.maxY) {
            int wave = ++FrameScheduler.tick;
            int idxA = lookupIndex(wave, RouteBuilder.currentUnit, false);
            FrameScheduler.rowTargetTime = "\u0258\u02bc\u01c2\u0190\u0190\u0190\u0190\u0190\u0190\u0190\u0190"
                .charAt(idxA);
            FrameScheduler.rowLevel = "\u0032\u0037\u0019\u0028\u0032\u003c\u0046\u001e\u0026\u002e\u0036"
                .charAt(idxA);
            FrameScheduler.rowRate = "\u0023\u001e\u001e\u0023\u001e\u0019\u0014\u0023\u001e\u0019\u0014".charAt(idxA);
            FrameScheduler.rowThreshold = "\u0003\u0003\u0003\u0003\u0003\u0004\u0004\u0003\u0003\u0004\u0004"
                .charAt(idxA);
            FrameScheduler.rowMaxRange = Math.min("\u0003\u0004\u0003\u0003\u0003\u0004\u0005\u0003\u0003\u0004\u0005"
                .charAt(idxA), GlyphImageBuilder.symbolCount);
            FrameScheduler.rowLockTime = "\u0014\u0014\u0014\u0014\u0014\u000f\n\u0014\u0014\u000f\n"
                .charAt(idxA);
            FrameScheduler.rowSpeed = "\u0003\u0003\u0003\u0003\u0003\u0003\u0002\u0003\u0003\u0003\u0002"
                .charAt(idxA);
            FrameScheduler.rowLimit = "\u0003\u0003\u0003\u0003\u0003\u0002\u0002\u0003\u0003\u0002\u0002"
                .charAt(idxA);
            FrameScheduler.rowPhase = "\n\u000f\u0014\n\u000f\u0014\u0019\n\u000f\u0014\u0019"
                .charAt(idxA);
            int idxB = lookupIndex(wave, RouteBuilder.currentUnit, true);
            FrameScheduler.nextTargetTime = "\u0258\u02bc\u01c2\u0190\u0190\u0190\u0190\u0190\u0190\u0190\u0190"
                .charAt(idxB);
            FrameScheduler.nextLevel = "\u0032\u0037\u0019\u0028\u0032\u003c\u0046\u001e\u0026\u002e\u0036"
                .charAt(idxB);
            FrameScheduler.nextRate = "\u0023\u001e\u001e\u0023\u001e\u0019\u0014\u0023\u001e\u0019\u0014".charAt(idxB);
            FrameScheduler.nextThreshold = "\u0003\u0003\u0003\u0003\u0003\u0004\u0004\u0003\u0003\u0004\u0004"
                .charAt(idxB);
            FrameScheduler.nextMaxRange = Math.min("\u0003\u0004\u0003\u0003\u0003\u0004\u0005\u0003\u0003\u0004\u0005"
                .charAt(idxB), GlyphImageBuilder.symbolCount);
            FrameScheduler.nextLockTime = "\u0014\u0014\u0014\u0014\u0014\u000f\n\u0014\u0014\u000f\n"
                .charAt(idxB);
            FrameScheduler.nextSpeed = "\u0003\u0003\u0003\u0003\u0003\u0003\u0002\u0003\u0003\u0003\u0002"
                .charAt(idxB);
            FrameScheduler.nextLimit = "\u0003\u0003\u0003\u0003\u0003\u0002\u0002\u0003\u0003\u0002\u0002"
                .charAt(idxB);
            FrameScheduler.nextPhase = "\n\u000f\u0014\n\u000f\u0014\u0019\n\u000f\u0014\u0019"
                .charAt(idxB);
            int maxIdx = 5 * FrameScheduler.sequenceA.length - 1;
            int clamped = Math.min(maxIdx, FrameScheduler.tick) % 5;
            FrameScheduler.targetTime = interpolate(rowTargetTime, nextTargetTime, clamped, 5);
            FrameScheduler.level = interpolate(rowLevel, nextLevel, clamped, 5);
            FrameScheduler.rate = interpolate(rowRate, nextRate, clamped, 5);
            FrameScheduler.threshold = interpolate(rowThreshold, nextThreshold, clamped, 5);
            FrameScheduler.maxRange = interpolate(rowMaxRange, nextMaxRange, clamped, 5);
            FrameScheduler.lockTime = interpolate(rowLockTime, nextLockTime, clamped, 5);
            FrameScheduler.speed = interpolate(rowSpeed, nextSpeed, clamped, 5);
            FrameScheduler.limit = interpolate(rowLimit, nextLimit, clamped, 5);
            if ((FrameScheduler.phase = interpolate(rowPhase, nextPhase, clamped, 5)) < 1) {
                FrameScheduler.phase = 1;
            }
            if (FrameScheduler.rate < 1) {
                FrameScheduler.rate = 1;
            }
            FrameScheduler.scaledLevel = 0x4000 * FrameScheduler.level / 100;
            Text.buffer.setLength(0);
            Text.buffer.append(Text.strings[20]);
            Text.args[0] = wave + 1;
            Text.format(Text.buffer, 1, false);
            EffectSlots.addTextBuffer(MainCanvas.halfWidth, MainCanvas.halfHeight, Text.buffer, 0, 1, 6);
            StageStats.countdown = StageStats.countdownStart;
            StageStats.elapsed = 0;
            Hud2.resetLayout();
        }
        HintTrigger.queueLateHints();
    }

    static void tickAll() {
        for (int idx = 0; idx < 150; idx++) {
            ChannelPool.setLevel(idx, ChannelPool.levels[idx] + 0x40000, false);
            if (ChannelPool.active[idx] && ChannelPool.isOverLimit(idx)) {
                ChannelPool.release(idx);
            }
        }
        ObjectPool.scroll();
    }

    private static boolean isOverBudget(int anchorIndex, int track) {
        boolean pending = ChannelPool.hasPending();
        int anchor = RouteBuilder.getUnitAnchor(anchorIndex);
        int level = ChannelPool.getLevel(track);
        if (!pending && level > anchor) {
            int head = ChannelPool.findChainHead(ChannelPool.findTailWithFlag(track));
            if (ChannelPool.targetLevel[head] >= 0) return true;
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
        int flags = ChannelPool.flags[id];
        int offX = ChannelPool.offsetX[id];
        int offY = ChannelPool.offsetY[id];
        ChannelPool.setFlag(id, 256);
        Wrecks.clear(id);
        Wrecks.spawn(flags, offX, offY, ChannelPool.levels[id], ChannelPool.sideOf(id));
    }

    static boolean shouldWait() {
        if (StageStats.elapsed >= targetTime && !Game.isHalted(Game.state) && Game.mode != 1) {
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
        short ch = (short) "\u0000\u0001\u0002"
            .charAt(index);
        for (int j = 0; j
            < "\u0000\u0001\u0002\n\u000b\u000c\r\u0014\u0015\u0016\u0017"
                .length(); j++) {
            if (ch == (short) "\u0000\u0001\u0002\n\u000b\u000c\r\u0014\u0015\u0016\u0017"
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
            < "\u0000\u0001\u0002\n\u000b\u000c\r\u0014\u0015\u0016\u0017"
                .length(); pos++) {
            if (code == (short) "\u0000\u0001\u0002\n\u000b\u000c\r\u0014\u0015\u0016\u0017"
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
