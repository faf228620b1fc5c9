/** Cursor position tracking and state management. */
public final class CursorTracker {
	static int cursorX = 0, cursorY = 0;
	
	static final void setPosition(int x, int y, int scale) {
		cursorX = FixedMath.multiply(x, scale);
		cursorY = FixedMath.multiply(y, scale);
	}
	
	/**
	 * Returns the fixed-point length of (dx, dy), or -1 when the summed squares overflow into
	 * negatives.
	 */
	static final int measure(int dx, int dy) {
		int sq;
		if ((sq = (FixedMath.multiply(dx, dx) + FixedMath.multiply(dy, dy))) < 0)
			return -1;
		return FixedMath.sqrt(sq);
	}
	
	static final void moveToward(int x, int y) {
		int len;
		if ((len = measure(x, y)) == 0)
			return;
		// A zero length returns early, leaving the cursor unchanged.
		CursorTracker.setPosition(x, y, FixedMath.divide(16384, len));
	}
	
	static final void setVelocity(int x, int y) {
		// Stores the vector turned a quarter turn: (x, y) becomes (y, -x).
		cursorX = y;
		cursorY = -x;
	}
	
	static int sumOffsets(int x1, int y1, int x2, int y2) {
		return FixedMath.multiply(x1, x2) + FixedMath.multiply(y1, y2);
	}
}
