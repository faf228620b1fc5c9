import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas, runs the game loop and switches between the
 * states 0 (loading), 1 (menu), 16 (play), 32 (hint), 2 (won), 6 (lost) and 24 (paused).
 */
public final class Game extends MIDlet implements Runnable, Handler {
    static Game instance;
    static boolean ready = false;
    /** 0 stage, 1 survival. */
    static int mode = 0;
    static int state = 0;
    static int topLevelLeft;
    static int topLevelRight;
    /** Stage being played. */
    static int stageId;
    /** State to go back to when the pause ends. */
    private static int resumeState = 1;
    private static Thread thread;
    private static boolean running;
    /** Image groups loaded at start: every group but the stage pictures. */
    static final long LOAD_MASK = 1L;

    protected void startApp() {
        if (MainCanvas.instance == null) {
            instance = this;
            Display.getDisplay(this).setCurrent(new MainCanvas());
            ready = true;
            MainCanvas.running = true;
            running = true;
            thread = new Thread(this);
            thread.start();
        } else {
            resume();
        }
    }

    protected void pauseApp() {
        SoundPlayer.suspend();
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        if (state != 0) {
            SaveData.save(-1, true, false);
            SaveData.write();
        }
        SoundPlayer.stopAll();
    }

    static void setState(int newState) {
        if (state == newState) {
            return;
        }
        if (newState == 24) {
            resumeState = state;
        } else if (newState == 2) {
            Level.slotExtra = StageStats.elapsed;
            if (mode == 0 && !GameLogic.specialMode) {
                Counters.total += Level.slotScore;
                Level.record(stageId);
                if (stageId + 1 < Player2.unlocked.length) {
                    Player2.unlocked[stageId + 1] = true;
                    Player2.maxLevel = Math.max(Player2.maxLevel, stageId + 1);
                }
                SaveData.save(stageId, false, false);
                SaveData.write();
            }
        } else if (newState == 6) {
            Replay.mode = 0;
            Replay.active = true;
        }
        state = newState;
    }

    static boolean isHalted(int s) {
        return s != 16;
    }

    /** Leaves the stage for the menu. */
    static void finish() {
        Replay.active = false;
        GameLogic.specialMode = false;
        InputState.reset(0);
        Player2.mode = 0;
        Player2.state = 0;
        GridMenu.open();
        state = 1;
    }

    static void resume() {
        if (state == 24) {
            state = resumeState;
        }
    }

    static void resumeSound() {
        resume();
        SoundPlayer.tryResume();
    }

    /** Builds the track of a stage and starts it in the given mode. */
    static void startStage(int id, int playMode) {
        stageId = id;
        mode = playMode;
        Player2.level = Player2.currentLevel = id;
        Player2.phase = id;
        Player2.subPhase = playMode == 1 ? 2 : 0;
        AnimationTable.runEntryAction(0, 7 + id);
        Timer.reset();
        PngImageDeriver.resetState();
        while (!Timer.isOn(60)) {
            PngImageDeriver.loadImageGroups(0L, false);
        }
        PngImageDeriver.releaseBuffers();
        Timer.reset();
        Levels.build(id);
        FrameScheduler.startStage(id, playMode, RouteBuilder.currentUnit);
        FrameScheduler.clearWaiting();
        ChannelPool.reset();
        Level.reset();
        Hud2.resetAll();
        StageStats.reset();
        Projectiles.reset();
        Pickups.marked = -1;
        Pickups.clearedGroup = -1;
        EffectSlots.initSlots();
        EffectSlots.clearSlots();
        HintTrigger.queueStartHints();
        ScreenRenderer.started = false;
        KeyInput.setKeyMap("\u0004", "\u0001");
        KeyInput.clearSoftKeys();
        KeyInput.bindSoftKey(0);
        SoundPlayer.control(1, 0, 1);
        state = 16;
    }

    public void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            try {
                step();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainCanvas.instance.repaint();
            MainCanvas.instance.serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(Math.max(5, wait));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void step() {
        SoundPlayer.checkResumeTimeout();
        if (MainCanvas.hidden && state != 0 && state != 24) {
            setState(24);
        }
        switch (state) {
        case 0:
            load();
            break;
        case 1:
            EffectSlots.updateSlots();
            GridMenu.update(KeyInput.takePressedKeys());
            break;
        case 16:
            FrameScheduler.update();
            EffectSlots.updateSlots();
            GameTimer.advanceStage();
            GameLogic.update();
            Hud2.update();
            BitClaimer.claimFirstBit(false);
            if (Player2.state == 7) {
                GameLogic.progress = Math.max(GameLogic.progress, InputState.selection);
                finish();
            }
            break;
        case 32:
            if (KeyInput.takePressedKeys() != 0) {
                state = 16;
            }
            break;
        case 2:
            EffectSlots.updateSlots();
            if (KeyInput.takePressedKeys() != 0) {
                finish();
            }
            break;
        case 6:
            FrameScheduler.update();
            EffectSlots.updateSlots();
            if (Replay.isFinished()) {
                finish();
            }
            break;
        }
    }

    /** One loading step: image groups, then one ball image a step, then the rest. */
    private static void load() {
        if (!ScreenRenderer.started) {
            ScreenRenderer.start();
            PngImageDeriver.loadFilterTable();
            PngImageDeriver.resetState();
        } else if (!Timer.active) {
            PngImageDeriver.releaseBuffers();
            SoundPlayer.loadSounds(0, false);
            AnimationTable.load();
            if (!SaveData.load()) {
                SaveData.reset();
            }
            SoundPlayer.setEnabled(Player2.enabled);
            Timer.soundOff = !Player2.enabled;
            KeyInput.loadSoftKeyBarHeight();
            GradientPainter.reset(false, 0, 0);
            EffectSlots.initSlots();
            EffectSlots.clearSlots();
            ScreenRenderer.pause();
            GridMenu.open();
            state = 1;
        } else if (!Timer.isOn(60) && Timer.step < 60) {
            PngImageDeriver.loadImageGroups(LOAD_MASK, false);
        } else {
            Timer.step++;
            GlyphImageBuilder.buildImages();
        }
    }
}
