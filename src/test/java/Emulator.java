import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Game on MicroEmulator's headless device once, stops its loop so that a
 * test runs the frames, and reaches the game's classes through the MIDlet's loader.
 */
final class Emulator {
    /**
     * Null until start has found the MIDlet; start checks it so the device is only booted once per
     * test run.
     */
    static MIDlet game;
    /** The screen painted while the game was still loading. */
    static Image loadingScreen;

    /**
     * Waits up to 200 × 50 ms = 10 s for the MIDlet to appear, then up to 100 × 20 ms = 2 s for
     * Timer.progress to leave 0.
     */
    static synchronized void start() throws Exception {
        if (game != null) {
            return;
        }
        // The game's classes come from target/classes through the emulator's loader, so tests
        // reach them only by name through that loader.
        Headless.main(new String[] { "--classpath", "target/classes", "Game" });
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        game = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && getInt("Timer", "progress") == 0; i++) {
            Thread.sleep(20);
        }
        // The loading screen is captured only while state is still 0; if the game got past it,
        // loadingScreen stays null.
        if (getInt("Game", "state") == 0) {
            loadingScreen = paint();
        }
    }

    /** Waits until the loop has loaded the game and shows the menu, then stops the loop; seeds the game's dice. */
    static synchronized void startToMenu() throws Exception {
        start();
        set("ByteUtils", "random", new java.util.Random(Long.getLong("seed", 1)));
        // The dice are reseeded before this check, so every call restarts them from the "seed"
        // property (default 1); a null thread means an earlier call already stopped the loop.
        if (get("Game", "thread") == null) {
            return;
        }
        // Up to 1200 × 50 ms = 60 s for the menu. Then running is cleared and the thread joined,
        // so no loop frame can run alongside a test's own frames.
        for (int i = 0; i < 1200 && ((Number) get("Game", "state")).intValue() != 1; i++) {
            Thread.sleep(50);
        }
        set("Game", "running", Boolean.FALSE);
        ((Thread) get("Game", "thread")).join();
        set("Game", "thread", null);
    }

    /** The menu, with the stage hints off, for a test that plays. */
    static void toMenuWithoutHints() throws Exception {
        startToMenu();
        call("Game", "finish");
        set("InputState", "hintsDisabled", Boolean.TRUE);
    }

    static Field field(String type, String name) throws Exception {
        // Fields are read and written as statics, so only static members can be reached this way.
        Field f = game.getClass().getClassLoader().loadClass(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String type, String name) throws Exception {
        return field(type, name).get(null);
    }

    static int getInt(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    static Object call(String type, String name, Object... args) throws Exception {
        // Matches by name and argument count only, so overloads with equal counts are not told
        // apart. Primitive arguments arrive boxed and invoke unboxes them.
        for (Method m : game.getClass().getClassLoader().loadClass(type).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    /** One frame of the game loop, as Game.run runs it. */
    static void frame() throws Exception {
        call("Game", "step");
    }

    /** The canvas painted into an image. */
    static Image paint() throws Exception {
        Image image = Image.createImage(128, 160);
        Graphics g = image.getGraphics();
        Object canvas = get("MainCanvas", "instance");
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so tests compare plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }
}
