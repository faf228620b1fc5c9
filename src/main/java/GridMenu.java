/** The menu: a grid of cells, two columns and four rows, two rows in view. */
public final class GridMenu implements Handler {
    /** Cells: the stages, survival, the tutorial, sound and hints. */
    static final int CELLS = Levels.COUNT + 4;
    static int row;
    static int column;
    static int rowCount = 4;
    static int columnCount = 2;
    static int topRow;
    static int leftColumn;
    static int visibleRows = 2;
    static int visibleColumns = 2;
    static int selectedIndex;

    /** Keeps the cursor on a cell and binds the soft keys for it: a locked stage has no Select. */
    static void refresh() {
        if (selectedIndex >= CELLS) {
            column = CELLS - 1 - row * columnCount;
            selectedIndex = row * columnCount + column;
        }
        KeyInput.setKeyMap("\u0000\u0001", "\u0000\u0001");
        KeyInput.clearSoftKeys();
        if (selectedIndex >= Levels.COUNT || Player2.unlocked[selectedIndex]) {
            KeyInput.bindSoftKey(0);
        }
        KeyInput.bindSoftKey(1);
    }

    static void open() {
        ScreenRenderer.started = true;
        KeyInput.clearKeys();
        refresh();
        SoundPlayer.control(0, 0, 1);
    }

    static void update(int keys) {
        if ((keys & 0x4000) != 0) {
            CursorNavigator.moveCursor(0, false, true);
        } else if ((keys & 0x8000) != 0) {
            CursorNavigator.moveCursor(1, false, true);
        } else if ((keys & 0x1000) != 0) {
            CursorNavigator.moveCursor(2, true, false);
        } else if ((keys & 0x2000) != 0) {
            CursorNavigator.moveCursor(3, true, false);
        } else if ((keys & 0x410000) != 0) {
            select(selectedIndex);
        } else if ((keys & 0x800000) != 0) {
            Game.instance.destroyApp(true);
            Game.instance.notifyDestroyed();
        }
    }

    static void select(int cell) {
        if (cell < Levels.COUNT) {
            if (Player2.unlocked[cell]) {
                Game.startStage(cell, 0);
            } else {
                EffectSlots.addText(MainCanvas.halfWidth, MainCanvas.halfHeight, Text.strings[5], 0, 0, 4);
            }
        } else if (cell == Levels.COUNT) {
            Game.startStage(Player2.maxLevel, 1);
        } else if (cell == Levels.COUNT + 1) {
            GameLogic.start();
        } else if (cell == Levels.COUNT + 2) {
            Player2.enabled = !Player2.enabled;
            Timer.soundOff = !Player2.enabled;
            SoundPlayer.setVolume(Player2.enabled ? 1 : 0);
            if (Player2.enabled) {
                SoundPlayer.control(0, 0, 1);
            } else {
                SoundPlayer.control(-1, 1, 0);
            }
        } else {
            InputState.hintsDisabled = !InputState.hintsDisabled;
        }
    }
}
