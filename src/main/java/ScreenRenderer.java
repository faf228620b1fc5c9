/*
 * Wraps Renderer: start initialises it, pause sets the paused flag and suspends it, and render
 * passes Timer.elapsed to the normal or paused draw path.
 */
import javax.microedition.lcdui.Graphics;

/** Screen rendering entry point. */
public final class ScreenRenderer {
	private static boolean paused = false;
	static boolean started = false;
	
	static void start() {
		Renderer.init();
		ScreenRenderer.started = true;
	}
	
	static void pause() {
		ScreenRenderer.paused = true;
		Renderer.suspend();
	}
	
	static void render(Graphics g) {
		int lastTime = Timer.elapsed();
		if(!ScreenRenderer.paused) Renderer.draw(g, lastTime);
		else Renderer.drawPaused(g, lastTime);
	}
}
