import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Turns key codes into action bitmasks (held, pressed, released), keeps the
// soft key labels and the command bound to each soft key, and blinks a lone soft key.
final class KeyInput implements Handler {

    private static int keysDown = 0;
    private static int keysReleased = 0;
    private static int keysPressed = 0;
    private static int keyState = 0; // held keys
    private static boolean active = false;

    // Soft key labels and the soft key slot of each command
    private static int keyLayout = 0;
    static String[] keyLabels;
    private static int[] commandKeys;

    // Command index bound to each soft key (-1 = none)
    static int[] softKeyCommands = new int[2];

    private static int softKeyBarHeight;

    private static int frameCounter = 0;

    static boolean blinkOn = true;

    static void loadSoftKeyBarHeight() {
        softKeyBarHeight = Config.get(11);
    }

    private static int keyToMask(int key) {
        // Digit keys → bits 0-9, '*' → bit 10, '#' → bit 11
        int mask = 0;
        switch (key) {
            case 48: case 49: case 50: case 51: case 52:
            case 53: case 54: case 55: case 56: case 57:
                mask |= 1 << (key - 48);
                break;
            case 42: // '*'
                mask |= 1 << 10;
                break;
            case 35: // '#'
                mask |= 1 << 11;
                break;
        }

        // Keys listed in the remap table
        boolean remapped = false;
        for (int i = 0; i < "\ufffa\ufff9123456789".length(); i++) {
            if (key == (short) "\ufffa\ufff9123456789".charAt(i)) {
                mask |= 1 << "\u0016\u0017\u0001\u000e\u0003\u000c\u0010\r\u0007\u000f\u0009".charAt(i);
                remapped = true;
            }
        }

        // Standard game actions via Canvas
        int action = 0;
        if (MainCanvas.instance != null) {
            try {
                action = MainCanvas.instance.getGameAction(key);
            } catch (IllegalArgumentException iae) {
            }
        }

        if (!remapped) {
            switch (action) {
                case Canvas.LEFT:  mask |= 0x1000; break;
                case Canvas.UP:    mask |= 0x4000; break;
                case Canvas.RIGHT: mask |= 0x2000; break;
                case Canvas.DOWN:  mask |= 0x8000; break;
                case Canvas.FIRE:  mask |= 0x10000; break;
            }
        }

        // Drop a soft key bit if no command is bound to that soft key
        if ((mask & 0x400000) != 0 && softKeyCommands[0] < 0) {
            mask &= ~0x400000;
        }
        if ((mask & 0x800000) != 0 && softKeyCommands[1] < 0) {
            mask &= ~0x800000;
        }

        return mask;
    }

    static void pressKey(int keyCode) {
        if (InputState.blocked) {
            return;
        }
        int action = keyToMask(keyCode);
        keysPressed |= action;     // edge-triggered
        keysDown |= action;        // sticky — not cleared until releaseKey()
        keyState |= action;        // combined
    }

    static int takePressedKeys() {
        int result = keysPressed;
        keysPressed = 0;
        return result;
    }

    static int getKeyState() {
        return keyState;
    }

    static int takeReleasedKeys() {
        int result = keysReleased;
        keysReleased = 0;
        return result;
    }

    static void releaseKey(int keyCode) {
        keysReleased |= keysDown & keyToMask(keyCode);
        keysDown &= ~keyToMask(keyCode);
        keyState &= ~keyToMask(keyCode);
    }

    static void setKeyMap(String labels, String codes) {
        if (keyLabels == null || keyLabels.length != labels.length()) {
            keyLabels = new String[labels.length()];
        }
        commandKeys = new int[codes.length()];
        for (int i = 0; i < commandKeys.length; i++) {
            commandKeys[i] = codes.charAt(i);
        }
        for (int i = 0; i < keyLabels.length; i++) {
            if (labels.charAt(i) == '\uFFFF') {
                keyLabels[i] = "";
            } else {
                keyLabels[i] = Text.strings[labels.charAt(i)];
            }
        }
    }

    static void clearSoftKeys() {
        for (int i = 0; i < 2; i++) {
            softKeyCommands[i] = -1;
        }
    }

    static void bindSoftKey(int index) {
        softKeyCommands[commandKeys[index]] = index;
    }

    static void renderBlink(Graphics g) {
        int leftCommand = softKeyCommands[0];
        int rightCommand = softKeyCommands[1];

        // Blink when only one soft key has the first command
        if ((leftCommand == 0 && rightCommand == -1) || ((leftCommand == -1 && rightCommand == 0))) {
            frameCounter++;
            if (frameCounter < 5) {
                // On
            } else {
                blinkOn = false;
                if (frameCounter >= 10) {
                    frameCounter = 0;
                    blinkOn = true;
                }
            }
        } else {
            blinkOn = true;
        }
        SoftKeyBar.draw(g);
    }

    static int getSoftKeyBarHeight() {
        return MainCanvas.hudEnabled ? softKeyBarHeight : 0;
    }

    static void clearKeys() {
        keysDown = keysPressed = keyState = 0;
    }
}
