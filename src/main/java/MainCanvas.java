import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas.
 * Handles input, rendering, and screen management.
 */
public final class MainCanvas extends GameCanvas implements Handler {
    /** The singleton instance of this canvas. */
    static MainCanvas instance;
    /** Current display width in pixels. */
    static int width;
    /** Current display height in pixels. */
    static int height;
    /** Center horizontal position. */
    static int halfWidth;
    /** Center vertical position. */
    static int halfHeight;
    /** Base width of the game area. */
    static int baseWidth;
    /** Base height of the game area. */
    static int baseHeight;
    /** Whether the HUD is drawn; it also reduces the height when scaleMode is 1. */
    static boolean hudEnabled = false;
    /** When 1 and the HUD is enabled, the HUD height is taken from the screen height. */
    static int scaleMode = 1;
    static int scaleOffset = 0;
    /** When set, paint() calls showNotify() first. */
    static boolean pendingRefresh = false;
    /** True if the canvas should clear before drawing. */
    static boolean needsClear = false;
    /** Set when the canvas is hidden, cleared whenever it is shown again. */
    static boolean hidden = false;
    /** Its class loads the resource files. */
    static String resourceAnchor = "";
    /** Cache of loaded images indexed by image id. */
    static CacheSlot[] images = new CacheSlot[333];
    /** Painting is skipped until this is set. */
    public static boolean running = false;

    /** Draw everything onto the screen. */
    @Override
    public final void paint(Graphics graphics) {
        if (!running) {
            return;
        }
        if (pendingRefresh) {
            this.showNotify();
        }

        if (needsClear && !pendingRefresh) {
            graphics.setColor(0);
            graphics.setClip(0, 0, width, height);
            graphics.fillRect(0, 0, width, height);
            needsClear = false;
        }

        if (Game.ready) {
            try {
                if (ScreenRenderer.started) {
                    ScreenRenderer.render(graphics);
                } else if (GameLogic.specialMode && GameLogic.specialType == -1) {
                    if (SpecialView.ready) {
                        SpecialView.draw(graphics);
                    }
                } else {
                    GameView.draw(graphics);
                }
            } catch (Exception e) {
                // A failed frame is skipped.
            }

            if (hudEnabled) {
                KeyInput.renderBlink(graphics);
            }
        }
    }

    /** Called when a key is pressed. */
    @Override
    protected final void keyPressed(int keyCode) {
        KeyInput.pressKey(keyCode);
    }

    /** Called when a key is released. */
    @Override
    protected final void keyReleased(int keyCode) {
        KeyInput.releaseKey(keyCode);
    }

    /** Sets up the canvas with the screen dimensions. */
    public MainCanvas() {
        super(false);
        instance = this;
        this.setFullScreenMode(true);
        baseWidth = 128;
        baseHeight = 160;
        updateScale();
    }

    /** Computes the current screen dimensions and center points. */
    static void updateScale() {
        width = baseWidth;
        height = baseHeight;
        if (hudEnabled && scaleMode == 1) {
            height -= KeyInput.getSoftKeyBarHeight();
        }

        halfWidth = (width >> 1) + (width & 1);
        halfHeight = (height >> 1) + (height & 1);
    }

    /** Hide notify. */
    @Override
    protected final void hideNotify() {
        ByteUtils.canvasHidden();
    }

    /** Show notify. */
    @Override
    protected final void showNotify() {
        instance.setFullScreenMode(true);
        hidden = false;
        ByteUtils.canvasShown();
    }

    /**
     * Creates the cache entry for the given slot. An image already cached between
     * searchStart and slot with the same index, size and flags (ignoring the two
     * low bits) is shared instead of being decoded again.
     */
    static void loadImage(int slot, byte[] data, int offset, int length, int searchStart, int flags, int index, int size, long timestamp) {
        int transformFlags = flags & ~(flags & 3);
        int match = -1;
        for (int i = searchStart; i < slot; i++) {
            if (images[i] != null && images[i].index == index && images[i].size == size && ((images[i].flags ^ flags) & -4) == 0) {
                match = i;
                break;
            }
        }

        CacheSlot entry;
        (entry = new CacheSlot()).size = size;
        entry.index = index;
        entry.flags = (byte) flags;
        entry.timestamp = timestamp;
        if (match == -1) {
            byte[] derived = PngImageDeriver.transformImage(data, offset, length, transformFlags, index, size);
            int start = derived == data ? offset : 0;

            try {
                int[] dimensions = new int[2];
                int[] pixels;
                if ((pixels = PngImageDeriver.decodeIndexedPixels(derived, start, length, dimensions)) != null) {
                    entry.value = Image.createRGBImage(pixels, dimensions[0], dimensions[1], true);
                } else {
                    entry.value = Image.createImage(derived, start, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                entry.value = Image.createImage(derived, start, length);
            }
        } else {
            entry.value = images[match].value;
        }

        images[slot] = entry;
    }

    /**
     * Returns the width of cached image.
     */
    static int getImageWidth(int id) {
        return images[id] != null ? ((Image) images[id].value).getWidth() : 0;
    }

    /**
     * Returns the height of cached image.
     */
    static int getImageHeight(int id) {
        return images[id] != null ? ((Image) images[id].value).getHeight() : 0;
    }

    static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }

    }

    static void drawImageRegion(Graphics graphics, int id, int x, int y, int anchor) {
        if (images[id] != null) {
            int flags = images[id].flags;
            // Flag bit 0 mirrors horizontally (transform 2), bit 1 flips vertically (transform 1).
            int transform = 0;
            if ((flags & 1) != 0) {
                transform = 2;
            }

            if ((flags & 2) != 0) {
                transform |= 1;
            }

            int imageWidth = ((Image) images[id].value).getWidth();
            int imageHeight = ((Image) images[id].value).getHeight();
            graphics.drawRegion((Image) images[id].value, 0, 0, imageWidth, imageHeight, transform, x, y, anchor);
        }

    }
}
