/*
 * Keeps one Image slot per entry of imagePaths; releaseUnused nulls each slot whose keepLoaded
 * flag is false, leaving flagged ones cached.
 */
import javax.microedition.lcdui.Image;

/** Image caching and resource management. */
public final class ImageCache implements Listener, Handler, Renderable {
	private static String[] imagePaths = { "/l.png", "/l1.png", "/l2.png", "/l3.png", "/l4.png", "/l5.png", "/l6.png",
			"/l7.png", "/l8.png", "/l9.png", "/l10.png", "/l11.png", "/l12.png" };
	/**
	 * Indexed like imagePaths and must match its length.
	 */
	private static boolean[] keepLoaded = { false, false, true, true, true, true, false, false, false, false, false,
			false, false };
	private static Image[] images = new Image[ImageCache.imagePaths.length];
	
	static void releaseUnused() {
		for (int i = 0; i < ImageCache.images.length; i++)
			if (!ImageCache.keepLoaded[i])
				ImageCache.images[i] = null;
	}
}
