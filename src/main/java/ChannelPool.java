/**
 * Keeps up to 150 slots in parallel static arrays and links them into one list per band, with flag
 * 512 for the first band and flag 1024 for a second band that is used only when
 * RouteBuilder.currentUnit exceeds 1. In each list, prevIndex 151 marks the tail and nextIndex 152
 * marks the head, and levels fall from tail to head. Each update eases every run's ramp toward its
 * targetLevel in refreshGroup and moves slots through advance, which carries along every
 * predecessor joined by chained. Runs that come within 196608 of each other join, and tryMerge
 * releases same-group runs of three or more through FrameScheduler. Inserts, releases and relink
 * rewire the links and reset targets, and every level change passes through setLevel so segment,
 * heading and offsets stay in step.
 */
public final class ChannelPool implements Listener, Handler, Renderable {
    /**
     * Position along the route in fixed point with 14 fractional bits, since seeded levels are
     * built as offset << 14 and 16384 is used as the unit floor.
     */
    static int[] levels = new int[150];
    /**
     * Copy of levels taken at the start of each non-empty update, before anything moves.
     */
    static int[] previousLevels = new int[150];
    /**
     * Remaining push for a freshly inserted slot; each update applies at most 39321 of it and
     * subtracts 39321.
     */
    static int[] holdTimers = new int[150];
    /**
     * Tail-side neighbour; 151 means this slot is the band's tail, and clearSlot sets -1.
     */
    static int[] prevIndex = new int[150];
    /**
     * Head-side neighbour; 152 means this slot is the band's head, and clearSlot sets -1.
     */
    static int[] nextIndex = new int[150];
    /**
     * Current speed of a run, read and eased only on the slot findChainHead returns; other members
     * are zeroed when runs join.
     */
    private static int[] ramp = new int[150];
    static int[] targetLevel = new int[150];
    /**
     * True when this slot is joined to its nextIndex neighbour; findChainHead follows these links
     * to a run's head.
     */
    private static boolean[] merged = new boolean[150];
    /**
     * True when advancing this slot also moves its prevIndex neighbour by the same amount.
     */
    private static boolean[] chained = new boolean[150];
    static boolean[] active = new boolean[150];
    static int[] group = new int[150];
    static int[] offsetX = new int[150];
    static int[] offsetY = new int[150];
    static int[] heading = new int[150];
    static int[] slideX = new int[150];
    static int[] slideY = new int[150];
    static int[] ticks = new int[150];
    static int[] priority = new int[150];
    private static int[] cooldown = new int[150];
    static int[] tableIndex = new int[150];
    static int[] tempo = new int[150];
    /**
     * Once set, positive run speeds are multiplied by five until the band's tail passes 20% of its
     * anchor.
     */
    private static boolean inBurst = false;
    public static final int[] trackIds = new int[150];
    public static final int[] counters = new int[150];
    public static final int[] flags = new int[150]; // bit flags per slot
    /**
     * Frames left on a lock; targets of -16384 set while it runs are turned back into 0 when it
     * reaches zero.
     */
    private static int lockTime = 0;
    private static int holdCount = 0;
    /**
     * Set once a band's tail passes FrameScheduler.surgePercent of its anchor; it stays set until
     * reset.
     */
    static boolean surge = false;
    static boolean muted = false;
    /**
     * Output of countChain, read right after each call by tryMerge, reportIfShort and checkMerge.
     */
    private static int beforeCount = 0;
    private static int afterCount = 0;
    /**
     * Farthest same-group slot found on the head side by countChain, which tryMerge uses as its
     * release start.
     */
    private static int scanIndex = 0;
    /**
     * Cached count refreshed by recountActive after every change to active.
     */
    private static int activeCount = 0;
    /**
     * Keeps Level.notifyClear from firing on every frame; it is cleared again once any active slot
     * has a positive level.
     */
    private static boolean pendingFlush = false;

    static void reset() {
        lockTime = 0;
        holdCount = 0;
        surge = false;
        activeCount = 0;
        // clearSlot sets all links to -1 and all flags to 0, so no old list survives.
        for (int slot = 0; slot < 150; slot++) clearSlot(slot);

        inBurst = false;
        pendingFlush = false;
        muted = false;

        for (int slot = 0; slot < levels.length; slot++) {
            active[slot] = false;
        }

        // With every slot inactive, findFreeSlot hands out 0..4 for this band and 5..9 for the
        // second band.
        addInitialSlots(512);
        if (RouteBuilder.currentUnit > 1) addInitialSlots(1024);
    }

    /**
     * Seeds five consecutive slots as one list: levels -12, -24, -36, -48 and -60 in whole units,
     * with the first slot as tail and the last as head.
     */
    private static void addInitialSlots(int flag) {
        int offset = -12;
        int prevGroup = 0;

        for (int step = 0; step < 5; step++) {
            // The nextIndex = slot + 1 and prevIndex = slot - 1 links below are only right because
            // free slots come out consecutively here.
            int slot = findFreeSlot();
            active[slot] = true;
            recountActive();

            // Example: step 2 uses offset -36, so the level is -36 << 14 = -589824.
            setLevel(slot, offset << 14, true);
            offset -= 12;

            nextIndex[slot] = slot + 1;
            prevIndex[slot] = slot - 1;
            merged[slot] = true;
            chained[slot] = true;

            ramp[0] = 0;
            targetLevel[0] = 0;
            // Each group is picked with the previous group as input, starting from 0.
            group[slot] = FrameScheduler.pickIndex(prevGroup, 1, 1);
            setFlag(slot, flag);
            prevGroup = group[slot];

            if (step == 0) {
                prevIndex[slot] = 151;
                chained[slot] = false;
            }
            // The head slot gets an immediate ramp of 327680 (20 << 14), so the list starts moving
            // without easing in.
            if (step == 4) {
                nextIndex[slot] = 152;
                targetLevel[slot] = 327680;
                ramp[slot] = 327680;
                merged[slot] = false;
            }
        }
    }

    /**
     * Order matters here: timers and the lock come first, then the snapshot, then band movement,
     * hold timers, clear detection, and finally spawning.
     */
    static void update() {
        if (activeCount > 0) {
            // Runs its body only on the frame the lock counts down to zero, never while lockTime
            // stays at 0.
            if (lockTime > 0 && --lockTime == 0) {
                for (int slot = 0; slot < 150; slot++) {
                    if (active[slot]) {
                        // -16384 is the marker that setLock and assignLimit write while locked;
                        // here it is lifted back to 0.
                        if (targetLevel[slot] == -16384) {
                            targetLevel[slot] = 0;
                        }
                        if (nextIndex[slot] == 152) {
                            targetLevel[slot] = FrameScheduler.scaledLevel;
                        }
                    }
                }
            }
            if (holdCount > 0) holdCount--;

            for (int slot = 0; slot < 150; slot++) {
                previousLevels[slot] = levels[slot];
            }

            if (findHeadWithFlag(512) != -1) refreshGroup(512, 0);
            if (RouteBuilder.currentUnit > 1 && findHeadWithFlag(1024) != -1) refreshGroup(1024, 1);

            // Example: a new slot's 157287 applies 39321 on each of four frames, then the
            // remaining 3 on a fifth.
            int frameFree = 39321;
            for (int slot = 0; slot < 150; slot++) {
                if (holdTimers[slot] > 0) {
                    int applied = Math.min(holdTimers[slot], frameFree);
                    holdTimers[slot] -= frameFree;

                    // A slot with flag 2048 still loses its timer but is not moved by it.
                    if (!hasFlag(slot, 2048)) {
                        advance(slot, applied);
                    }

                    int unit;
                    // On these segment kinds the whole remaining timer is applied at once so the
                    // slot does not stop partway.
                    if (RouteBuilder.isSpecialSegment(unit = tableIndex[slot]) || RouteBuilder.isBridgeSegment(unit)) {
                        advance(slot, holdTimers[slot]);
                        holdTimers[slot] = 0;
                    }

                    // When the timer runs out, the slot gets one merge check; success counts
                    // toward the streak and sets combo to 1, and failure resets combo.
                    if (holdTimers[slot] <= 0) {
                        clearFlag(slot, 2048);
                        if (tryMerge(slot)) {
                            HintTrigger.queueHint(5);
                            Level.streak++;
                            Level.combo = 1;
                            Messages2.show(14);
                        } else {
                            Level.combo = 0;
                            priority[slot] = 0;
                            ticks[slot] = 0;
                        }
                    }
                } else {
                    priority[slot] = 0;
                    ticks[slot] = 0;
                }
            }

            // Slots behind the start (negative level) are marked with flags 256 and 65536 while
            // the scheduler is waiting.
            if (FrameScheduler.waiting && !InputState.blocked && Player2.state != 1) {
                for (int i = 0; i < levels.length; i++) {
                    if (active[i] && levels[i] < 0) {
                        setFlag(i, 256);
                        setFlag(i, 65536);
                    }
                }
            }

            if (!FrameScheduler.waiting && !InputState.blocked && Player2.state != 1) {
                if (pendingFlush) {
                    for (int i = 0; i < levels.length; i++) {
                        if (active[i] && levels[i] > 0) pendingFlush = false;
                    }
                } else {
                    // notifyClear fires once when no active slot has a positive level, and
                    // pendingFlush then blocks it until one does again.
                    boolean allClear = true;
                    for (int i = 0; i < levels.length; i++) {
                        if (active[i] && levels[i] > 0) allClear = false;
                    }
                    if (allClear) {
                        Level.notifyClear();
                        pendingFlush = true;
                    }
                }
            }
        }

        // Up to three new head slots per band can be started per frame; the loop stops as soon as
        // tryStartNew declines.
        for (int n = 0; n < 3; n++) {
            if (!tryStartNew(false, 512)) break;
        }
        if (RouteBuilder.currentUnit > 1) {
            for (int n = 0; n < 3; n++) {
                if (!tryStartNew(false, 1024)) break;
            }
        }
    }

    /**
     * Walks one band from its head toward its tail, one run at a time, easing that run's ramp and
     * moving it through advance.
     */
    private static void refreshGroup(int flag, int band) {
        if (!surge) {
            // Example: an anchor of 1000 with surgePercent 80 gives 800, so the surge starts once
            // the band's tail passes 800.
            int anchor = RouteBuilder.getUnitAnchor(band) * FrameScheduler.surgePercent / 100;
            int tailIdx;
            if ((tailIdx = findTailWithFlag(flag)) != -1 && levels[tailIdx] > anchor) {
                surge = true;
                if (InputState.mode == 0) {
                    Messages2.show(129);
                } else {
                    HintTrigger.queueStartHints();
                }
                int headA;
                if ((headA = findHeadWithFlag(512)) != -1) {
                    targetLevel[headA] = FrameScheduler.scaledLevel;
                }
                int headB = findHeadWithFlag(1024);
                if (RouteBuilder.currentUnit > 1 && findHeadWithFlag(1024) != -1) {
                    targetLevel[headB] = FrameScheduler.scaledLevel;
                }
            }
        }

        int cur = findHeadWithFlag(flag);
        while (true) {
            int tail;
            // Follows chained links to the tail-most slot of this run; delta is how far that slot
            // is from the band's anchor.
            for (tail = cur; chained[tail]; tail = prevIndex[tail]) ;
            int delta = RouteBuilder.getUnitAnchor(sideOf(tail)) - levels[tail];

            // A stopped run waits out its cooldown before it is allowed to ease again.
            if (ramp[cur] == 0 && cooldown[cur] > 0) {
                cooldown[cur]--;
            } else if (ramp[cur] > targetLevel[cur]) {
                if (targetLevel[cur] > 0) {
                    int max = Math.max(655, Math.min(26208, Math.abs(ramp[cur] / 4)));
                    ramp[cur] = Math.max(targetLevel[cur], ramp[cur] - max);
                } else {
                    int max = Math.max(655, Math.min(6552, Math.abs(ramp[cur] / 4)));
                    ramp[cur] = Math.max(targetLevel[cur], ramp[cur] - max);
                }
            } else if (ramp[cur] < targetLevel[cur]) {
                int max;
                if (ramp[cur] < 0) {
                    max = Math.max(655, Math.abs(ramp[cur] / 6));
                } else {
                    max = Math.max(655, Math.min(3276, Math.abs(ramp[cur] / 10)));
                }
                ramp[cur] = Math.min(targetLevel[cur], ramp[cur] + max);
            }

            int level = ramp[cur];
            int band2 = bandOf(cur);
            int side = sideOf(cur);

            if (muted) {
                level = 0;
            } else if (surge && nextIndex[cur] == 152) {
                if (getLevel(band2) < RouteBuilder.getUnitAnchor(side) / 100 * 3) {
                    if (!FrameScheduler.waiting) inBurst = true;
                }
            }

            if (inBurst && level > 0) {
                if (nextIndex[cur] == 152 && getLevel(band2) > RouteBuilder.getUnitAnchor(side) / 100 * 20) {
                    inBurst = false;
                } else {
                    level *= 5;
                }
            }

            // Only forward motion is scaled down; at most one of slowdown, hold or nearness to the
            // anchor applies, in that order of precedence.
            if (level > 0 && Animator.slowdown > 0) {
                level /= FrameScheduler.speed;
            } else if (level > 0 && holdCount > 0) {
                // The divisor built from speed drops as holdCount falls from ten, and it is never
                // below 16384.
                int max = Math.max(10 - holdCount, 0);
                int boost = FixedMath.divide(FrameScheduler.speed * max << 14, 163840);
                level = FixedMath.divide(level, Math.max((FrameScheduler.speed << 14) - boost, 16384));
            } else if (level > 0 && delta < FrameScheduler.scaledCharge) {
                int base = FrameScheduler.speed << 14;
                level = FixedMath.divide(level,
                        Math.max(base - FixedMath.multiply(base, FixedMath.divide(delta, FrameScheduler.scaledCharge)), 16384));
            }

            int next;
            // advance returns the slot past the moved run; 151 ends the walk at the tail, and -1
            // means that slot was cleared.
            if ((next = advance(cur, level)) == 151 || next == -1) return;
            cur = next;
        }
    }

    /**
     * Follows chained links tail-ward and reports whether that run ends at the band's tail.
     */
    private static boolean isLastInChain(int slot) {
        int idx;
        for (idx = slot; chained[idx]; idx = prevIndex[idx]) ;
        if (prevIndex[idx] == 151) return true;
        return false;
    }

    /**
     * Adds amount to the slot and to every active predecessor joined by chained, then checks for a
     * join at the leading edge of the move.
     */
    private static int advance(int slot, int amount) {
        int head = slot;
        setLevel(slot, levels[slot] + amount, false);
        while (chained[slot] && active[slot]) {
            slot = prevIndex[slot];
            setLevel(slot, levels[slot] + amount, false);
        }
        // A forward move checks the gap behind the run; a zero or backward move checks the run on
        // the head side instead.
        if (amount > 0) {
            mergeIfAdjacent(head, slot);
        } else {
            int tailIdx;
            if ((tailIdx = nextIndex[head]) != 152) {
                mergeIfAdjacent(findChainHead(tailIdx), tailIdx);
            }
        }
        return prevIndex[slot];
    }

    /**
     * Joins a run to its prevIndex neighbour when their levels are closer than 196608 (12 << 14),
     * and then either merges them or pushes them apart.
     */
    private static void mergeIfAdjacent(int runHead, int slot) {
        int prev;
        int gap;
        if ((prev = prevIndex[slot]) != 151 && (gap = Math.abs(levels[slot] - levels[prev])) < 196608) {

            // The joined run keeps the neighbour's ramp and the neighbour stops driving itself, so
            // only one head moves the combined run.
            ramp[runHead] = ramp[prev];
            merged[prev] = true;
            chained[slot] = true;
            ramp[prev] = 0;
            targetLevel[prev] = 0;
            if (isLastInChain(prev) && lockTime > 0) {
                targetLevel[runHead] = -16384;
            }
            // If the groups differ or no run of three forms, the neighbour is pushed forward by
            // the missing gap so the two touch at exactly 196608; example: a gap of 131072
            // advances it by 65536.
            if (group[slot] != group[prev] || !tryMerge(slot)) {
                advance(prev, 196608 - gap);
                // Message 19 is shown when the run was moving faster than 65536 (4 << 14), and
                // message 20 otherwise.
                if (Math.abs(ramp[runHead]) > 65536) {
                    Messages2.show(19);
                    return;
                }
                Messages2.show(20);
                return;
            }
            // Successive merges raise combo, showing messages 14, 15 and 16 for combos 1 to 3 and
            // message 17 after that.
            if (++Level.combo == 1) {
                Messages2.show(14);
                return;
            }
            if (Level.combo == 2) {
                Messages2.show(15);
                return;
            }
            if (Level.combo == 3) {
                Messages2.show(16);
                return;
            }
            Messages2.show(17);
        }
    }

    /**
     * Puts a new slot on the tail side of anchor, between anchor and its old prevIndex, and sets
     * it 39321 ahead of anchor with a 157287 hold timer.
     */
    static void insertAfter(int anchor, int groupId, int posX, int posY, int tickValue, int priorityValue) {
        int prev = prevIndex[anchor];
        int slot = findFreeSlot();
        // The new slot takes over anchor's chained link to the old predecessor, and anchor is then
        // chained to the new slot.
        chained[slot] = chained[anchor];
        merged[slot] = true;
        chained[anchor] = true;
        active[slot] = true;
        recountActive();
        prevIndex[anchor] = slot;
        nextIndex[slot] = anchor;
        prevIndex[slot] = prev;
        priority[slot] = priorityValue;
        ticks[slot] = tickValue;
        group[slot] = groupId;
        setFlag(slot, bandOf(anchor));
        if (prev != 151) {
            nextIndex[prev] = slot;
        }
        checkMerge(slot);
        reportIfShort(slot);
        // If the new slot is still chained to a predecessor, that predecessor is shoved 39321
        // forward to make room; otherwise the predecessor gets a new target.
        if (prev != 151 && chained[slot]) {
            holdTimers[slot] = 157287;
            setLevel(slot, levels[anchor] + 39321, false);
            advance(prev, 39321);
        } else {
            holdTimers[slot] = 157287;
            setLevel(slot, levels[anchor] + 39321, false);
            if (prev != 151) {
                if (group[slot] == group[prev]) {
                    targetLevel[prev] = computeFloor();
                } else {
                    assignLimit(prev);
                }
            }
        }
        // slide holds the gap between the given position and the slot's offset, scaled by 16384;
        // setLevel has already refreshed that offset.
        slideX[slot] = posX - 16384 * offsetX[slot];
        slideY[slot] = posY - 16384 * offsetY[slot];
        SlotOffset.compute(slot);
        offsetX[slot] += SlotOffset.dx;
        offsetY[slot] += SlotOffset.dy;
    }

    /**
     * Puts a new slot on the head side of anchor, clearing it first, and either shoves anchor
     * forward or makes the new slot the head of its run.
     */
    static void insertBefore(int anchor, int groupId, int posX, int posY, int tickValue, int priorityValue) {
        int next = nextIndex[anchor];
        int slot;
        clearSlot(slot = findFreeSlot());
        merged[slot] = merged[anchor];
        chained[slot] = true;
        merged[anchor] = true;
        active[slot] = true;
        recountActive();
        nextIndex[anchor] = slot;
        prevIndex[slot] = anchor;
        nextIndex[slot] = next;
        priority[slot] = priorityValue;
        ticks[slot] = tickValue;
        group[slot] = groupId;
        setFlag(slot, bandOf(anchor));
        if (next != 152) {
            prevIndex[next] = slot;
        }
        checkMerge(slot);
        reportIfShort(slot);
        if (next != 152 && merged[slot]) {
            holdTimers[slot] = 157287;
            setLevel(slot, levels[next] + 39321, false);
            advance(anchor, 39321);
        } else {
            // In this branch the slot sits 196608 behind anchor with flag 2048, so its timer runs
            // without moving it. It takes over the run's ramp and target and is relinked as a run
            // head.
            holdTimers[slot] = 157287;
            setFlag(slot, 2048);
            setLevel(slot, levels[anchor] - 196608, false);
            ramp[slot] = ramp[anchor];
            targetLevel[slot] = targetLevel[anchor];
            targetLevel[anchor] = 0;
            ramp[anchor] = 0;
            relink(next, slot);
        }
        slideX[slot] = posX - 16384 * offsetX[slot];
        slideY[slot] = posY - 16384 * offsetY[slot];
        SlotOffset.compute(slot);
        offsetX[slot] += SlotOffset.dx;
        offsetY[slot] += SlotOffset.dy;
    }

    /**
     * Counts same-group slots linked to head on each side. Toward nextIndex it follows chained
     * links, and toward prevIndex it follows merged links; includeLoose counts by group alone.
     */
    private static void countChain(int head, boolean includeLoose) {
        beforeCount = 0;
        afterCount = 0;
        scanIndex = head;
        int groupId = group[head];
        for (int cur = nextIndex[head]; cur != 152 && (chained[cur] || includeLoose) && group[cur] == groupId; cur = nextIndex[cur]) {
            beforeCount++;
            scanIndex = cur;
        }
        for (int cur = prevIndex[head]; cur != 151 && (merged[cur] || includeLoose) && group[cur] == groupId; cur = prevIndex[cur]) {
            afterCount++;
        }
    }

    /**
     * Needs the slot plus linked same-group neighbours to total three or more; example: one on
     * each side gives 3.
     */
    private static boolean tryMerge(int slot) {
        countChain(slot, false);
        int total;
        if ((total = beforeCount + afterCount + 1) >= 3) {
            int head = scanIndex;
            for (int k = 0; k < total; k++) {
                // The next index is read before releaseEntry so the walk continues after the slot
                // is released.
                int next = prevIndex[head];
                FrameScheduler.releaseEntry(head);
                head = next;
            }
            Level.clearCount++;
            return true;
        }
        return false;
    }

    private static void reportIfShort(int slot) {
        countChain(slot, false);
        if (beforeCount + afterCount + 1 < 3) {
            Messages2.show(18);
        }
    }

    /**
     * A run that is short even when unlinked neighbours are counted resets the streak; one that
     * would be long enough once linked raises it.
     */
    private static void checkMerge(int slot) {
        countChain(slot, true);
        int withLoose = beforeCount + afterCount + 1;
        countChain(slot, false);
        int strict = beforeCount + afterCount + 1;
        if (withLoose < 3) {
            Level.streak = 0;
            return;
        }
        if (strict < 3) {
            Level.streak++;
        }
    }

    /**
     * Any slot without flag 512 counts as the second band.
     */
    static int bandOf(int slot) {
        if (hasFlag(slot, 512)) return 512;
        return 1024;
    }

    static int sideOf(int slot) {
        if (hasFlag(slot, 512)) return 0;
        return 1;
    }

    /**
     * Hands the run's ramp to the prevIndex neighbour before unlinking. When the slot is joined,
     * the ramp is read from the run head found through merged links.
     */
    static void release(int slot) {
        if (merged[slot]) {
            int tailIdx;
            for (tailIdx = slot; merged[tailIdx]; tailIdx = nextIndex[tailIdx]) ;
            if (chained[slot]) {
                ramp[prevIndex[slot]] = ramp[tailIdx];
            }
        } else if (chained[slot]) {
            ramp[prevIndex[slot]] = ramp[slot];
        }

        int next;
        if ((next = nextIndex[slot]) != 152) {
            prevIndex[next] = prevIndex[slot];
            // The head-side neighbour loses its chained link because its predecessor is being
            // removed.
            chained[next] = false;
        }

        int prev = prevIndex[slot];
        clearSlot(slot);
        relink(next, prev);
    }

    /**
     * Makes prev the head of its run after its head-side neighbour has gone, then sets prev's
     * target from what now lies ahead of it.
     */
    private static void relink(int next, int prev) {
        if (prev == 151) return;
        int band = bandOf(prev);
        nextIndex[prev] = next;
        merged[prev] = false;

        if (next != 152) {
            int head = findChainHead(next);
            // A negative target is cleared on the run ahead when that run is the band head or ends
            // at a group boundary, unless prev has flag 256 or is inactive.
            if (targetLevel[head] < 0 && (nextIndex[head] == 152 || group[head] != group[nextIndex[head]]) && !hasFlag(prev, 256) && active[prev]) {
                targetLevel[head] = 0;
            }
            // Same group ahead: prev is pulled back toward computeFloor from a standstill, unless
            // either slot has flag 256.
            if (group[next] == group[prev]) {
                if (!hasFlag(next, 256) && !hasFlag(prev, 256)) {
                    targetLevel[prev] = computeFloor();
                    ramp[prev] = 0;
                }
            } else {
                assignLimit(prev);
            }
            return;
        }

        // When prev is now the band head, a new slot is attached ahead of it if tryStartNew allows
        // one.
        if (tryStartNew(true, band)) {
            int after = nextIndex[prev];
            if (group[after] != group[prev]) {
                assignLimit(prev);
                return;
            }
            if (!hasFlag(after, 256) && !hasFlag(prev, 256)) {
                targetLevel[prev] = computeFloor();
                ramp[prev] = 0;
            }
        } else {
            assignLimit(prev);
        }
    }

    /**
     * Starts at -262144 and adds -262144 / k for k = 1..combo with integer division; example:
     * combo 2 gives -262144 - 262144 - 131072 = -655360.
     */
    private static int computeFloor() {
        int floor = -262144;
        for (int step = 0; step < Level.combo; step++) {
            floor += -262144 / (step + 1);
        }
        return floor;
    }

    /**
     * Picks a run's target from its place in the band: -16384 for the tail while locked, and
     * scaledLevel for the head during a surge, with a 36-frame cooldown while the scheduler is
     * waiting. A head before any surge moves at 327680 at once, and any other slot gets 0.
     */
    private static void assignLimit(int slot) {
        if (lockTime > 0 && isLastInChain(slot)) {
            targetLevel[slot] = -16384;
            return;
        }
        if (nextIndex[slot] == 152 && surge) {
            targetLevel[slot] = FrameScheduler.scaledLevel;
            if (FrameScheduler.waiting) {
                cooldown[slot] = 36;
                return;
            }
        } else {
            if (!surge && nextIndex[slot] == 152) {
                targetLevel[slot] = 327680;
                ramp[slot] = 327680;
                return;
            }
            targetLevel[slot] = 0;
        }
    }

    /**
     * Links become -1 so loops that follow prevIndex or nextIndex stop at a cleared slot, and the
     * slot gets a new trackIds value.
     */
    private static void clearSlot(int slot) {
        setLevel(slot, 0, true);
        prevIndex[slot] = -1;
        nextIndex[slot] = -1;
        merged[slot] = false;
        chained[slot] = false;
        active[slot] = false;
        recountActive();
        group[slot] = 0;
        ramp[slot] = 0;
        targetLevel[slot] = 0;
        flags[slot] = 0;
        holdTimers[slot] = 0;
        trackIds[slot] = ByteUtils.nextRandom(1);
        counters[slot] = 0;
        ticks[slot] = 0;
        priority[slot] = 0;
        slideX[slot] = 0;
        slideY[slot] = 0;
        offsetX[slot] = 0;
        offsetY[slot] = 0;
        cooldown[slot] = 0;
    }

    /**
     * Full 150-slot scan, repeated after every activation or clear.
     */
    private static void recountActive() {
        int count = 0;
        for (int slot = 0; slot < 150; slot++) {
            if (active[slot]) count++;
        }
        activeCount = count;
    }

    static int getActiveCount() {
        return activeCount;
    }

    /**
     * Follows merged links toward the head until it reaches a slot that is not joined.
     */
    static int findChainHead(int slot) {
        for (; merged[slot]; slot = nextIndex[slot]) ;
        return slot;
    }

    static boolean hasGroup(int groupId) {
        for (int slot = 0; slot < group.length; slot++) {
            if (active[slot] && group[slot] == groupId) return true;
        }
        return false;
    }

    /**
     * Returns the lowest-numbered inactive slot.
     */
    private static int findFreeSlot() {
        int slot;
        for (slot = 0; active[slot]; slot++) ;
        return slot;
    }

    public static final boolean hasFlag(int slot, int mask) {
        if ((flags[slot] & mask) != 0) return true;
        return false;
    }

    public static final void setFlag(int slot, int mask) {
        flags[slot] |= mask;
    }

    public static final void clearFlag(int slot, int mask) {
        flags[slot] &= ~mask;
    }

    /**
     * Returns the first active slot of the band with no head-side neighbour, or -1 when the band
     * is empty.
     */
    private static int findHeadWithFlag(int mask) {
        for (int slot = 0; slot < levels.length; slot++) {
            if (active[slot] && nextIndex[slot] == 152 && hasFlag(slot, mask)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Reads node field 9 of the segment under the band's tail, or returns -1 when the band is
     * empty.
     */
    public static int getBufferOffset(int band) {
        int tail;
        if ((tail = findTailWithFlag(band)) != -1) {
            return RouteBuilder.nodes[tableIndex[tail] + 9];
        }
        return -1;
    }

    public static int findTailWithFlag(int mask) {
        for (int slot = 0; slot < levels.length; slot++) {
            if (active[slot] && prevIndex[slot] == 151 && hasFlag(slot, mask)) return slot;
        }
        return -1;
    }

    /**
     * Adds a slot at the band head, or starts an empty band, when FrameScheduler.shouldWait allows
     * it; the head must be at level 0 or above.
     */
    private static boolean tryStartNew(boolean attach, int mask) {
        int head;
        if ((head = findHeadWithFlag(mask)) != -1 && levels[head] > -1 && FrameScheduler.shouldWait()) {
            int headGroup = group[head];
            int slot = findFreeSlot();
            active[slot] = true;
            recountActive();

            // size of the head's same-group run and number of group changes behind it
            int runSlot = head;
            // runLength counts the head plus same-group slots behind it; changes counts how many
            // group changes occur in a row going tail-ward.
            int runGroup = group[runSlot];
            int runLength = 1;
            for (; prevIndex[runSlot] != 151 && group[prevIndex[runSlot]] == runGroup; runSlot = prevIndex[runSlot]) {
                runLength++;
            }
            int scanSlot = head;
            int scanGroup = group[scanSlot];
            int changes = 0;
            for (; prevIndex[scanSlot] != 151 && group[prevIndex[scanSlot]] != scanGroup; scanSlot = prevIndex[scanSlot], scanGroup = group[scanSlot]) {
                changes++;
            }
            group[slot] = FrameScheduler.pickIndex(headGroup, runLength, changes);

            setFlag(slot, mask);
            prevIndex[slot] = head;
            nextIndex[head] = slot;
            nextIndex[slot] = 152;
            merged[slot] = false;

            // When attached, the new slot starts at level 0 as its own run with a target from
            // assignLimit; otherwise it sits 196608 behind the head and takes over the run's ramp.
            if (attach) {
                chained[slot] = false;
                merged[head] = false;
                setLevel(slot, 0, true);
                assignLimit(slot);
            } else {
                ramp[slot] = ramp[head];
                targetLevel[slot] = targetLevel[head];
                targetLevel[head] = 0;
                ramp[head] = 0;
                chained[slot] = true;
                merged[head] = true;
                setLevel(slot, levels[head] - 196608, true);
                SpawnEffect.start(slot);
            }
            return true;

        } else if (head == -1 && FrameScheduler.shouldWait()) {
            int slot = findFreeSlot();
            active[slot] = true;
            recountActive();
            group[slot] = FrameScheduler.pickIndex(0, 1, 1);
            setFlag(slot, mask);
            prevIndex[slot] = 151;
            chained[slot] = false;
            nextIndex[slot] = 152;
            targetLevel[slot] = 327680;
            ramp[slot] = 327680;
            merged[slot] = false;
            setLevel(slot, 0, true);
            assignLimit(slot);
            return true;
        }
        return false;
    }

    /**
     * Returns the band's tail level, or -1 when the band is empty.
     */
    public static int getLevel(int mask) {
        int tail;
        if ((tail = findTailWithFlag(mask)) != -1) {
            return levels[tail];
        }
        return -1;
    }

    /**
     * Marks the run head of each band's tail with -16384 unless its target is already negative;
     * update undoes this when lockTime reaches zero.
     */
    static void setLock(int lock) {
        lockTime = lock;
        int tail;
        if ((tail = findTailWithFlag(512)) != -1) {
            int head = findChainHead(tail);
            if (targetLevel[head] >= 0) {
                targetLevel[head] = -16384;
            }
        }
        int tail1;
        if ((tail1 = findTailWithFlag(1024)) != -1) {
            int head = findChainHead(tail1);
            if (targetLevel[head] >= 0) {
                targetLevel[head] = -16384;
            }
        }
    }

    static void setHold(int hold) {
        holdCount = hold;
    }

    /**
     * Uses ByteUtils.nextRandom(activeCount) as a zero-based rank among active slots; example:
     * with slots 2, 5 and 9 active, a rank of 1 returns 5.
     */
    static int findSlotByCount() {
        int count = ByteUtils.nextRandom(activeCount);
        int i = 0;
        int seen = 0;
        while (seen != count || !active[i]) {
            if (active[i]) seen++;
            i++;
        }
        return i;
    }

    /**
     * Uses <=, so on equal distance the highest-numbered slot wins; slots with flag 4096 are
     * skipped, and -1 means none matched.
     */
    public static int findNearestFree(int y) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int slot = 0; slot < 150; slot++) {
            int distance;
            if (active[slot] && !hasFlag(slot, 4096) && (distance = Math.abs(offsetY[slot] - y)) <= bestDistance) {
                best = slot;
                bestDistance = distance;
            }
        }
        return best;
    }

    static boolean isOverLimit(int slot) {
        int side = sideOf(slot);
        if (levels[slot] > RouteBuilder.getUnitAnchor(side)) return true;
        return false;
    }

    // iterates all slots via levels.length and skips inactive ones
    static void clearGroup(int slot) {
        // Matches on both group and band, so the same group id in the other band is left alone.
        int group0 = group[slot];
        int band = bandOf(slot);
        for (int other = 0; other < levels.length; other++) {
            if (active[other] && group[other] == group0 && bandOf(other) == band) {
                FrameScheduler.freeEntry(other);
                setFlag(other, 32768);
            }
        }
    }

    // same levels.length iteration as clearGroup
    static boolean hasPending() {
        for (int i = 0; i < levels.length; i++) {
            if (active[i]) {
                if (holdTimers[i] > 0) return true;
            }
        }
        return false;
    }

    // stores the level and recomputes segment, heading and screen offsets
    static void setLevel(int slot, int level, boolean force) {
        // Recomputation is skipped only when the level is unchanged, no timer is running and force
        // is false.
        if (force || levels[slot] != level || holdTimers[slot] > 0) {
            levels[slot] = level;
            tableIndex[slot] = RouteBuilder.findSegment(sideOf(slot), level);
            RouteBuilder.computePosition(tableIndex[slot], levels[slot], 0, SlotOffset.position);
            heading[slot] = RouteBuilder.nodes[tableIndex[slot] + 8];
            SlotOffset.compute(slot);
            offsetX[slot] = SlotOffset.position[0] + SlotOffset.dx;
            offsetY[slot] = SlotOffset.position[1] + SlotOffset.dy;
        }
    }
}
