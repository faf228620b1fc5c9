/*
 * Static helpers for binary data and canvas lifecycle events. The sequential readers and writers
 * share the cursor readPos and advance it by the bytes they touch, so a caller sets readPos before
 * a run on one buffer. The ...At and readIntN variants take an explicit position and leave readPos
 * alone. canvasShown and canvasHidden toggle MainCanvas flags and pause or resume play and sound.
 */
import java.io.InputStream;
import java.util.Random;

/** Utility methods for byte manipulation and platform operations. */
public final class ByteUtils implements Handler {
	private static Random random = new Random();
	private static int showCount = 0;
	static int readPos = 0;
	private static int[] crcTable;
	
	/**
	 * Loops because one read may return fewer bytes than asked, stopping at len, end of stream or
	 * a swallowed exception. Returns the count read, or -1 when nothing was read, including null
	 * in or buf or len above buf.length.
	 */
	public static int readFully(InputStream in, byte[] buf, int off, int len) {
		int total = 0, n;
		try {
			if(in != null && buf != null && len <= buf.length) {
				while(total < len && (n = in.read(buf, total + 0, len - total)) > 0) total += n;
			}
		} catch (Exception ex) {}
		return total > 0 ? total : -1;
	}
	
	static int nextRandom(int range) {
		// Clearing the sign bit keeps the remainder in 0..range-1; a range of 0 throws
		// ArithmeticException.
		return (random.nextInt() & 0x7FFFFFFF) % range;
	}

	public static final int readInt(byte[] v) {
		int ret = 0;
		for (int i = 0; i < 4; i++)
			ret |= (v[readPos + i] & 0xFF) << ((4 - 1 - i) << 3);
		readPos += 4;
		return ret;
	}

	public static void writeInt(byte[] v, int val) {
		for (int i = 0; i < 4; i++)
			v[readPos + i] = (byte) (val >> ((4 - 1 - i) << 3));
		readPos += 4;
	}

	public static void writeBoolean(byte[] v, boolean val) {
		v[readPos] = (byte) (val ? 1 : 0);
		readPos += 1;
	}
	
	public static final boolean readBoolean(byte[] v) {
		boolean val = v[readPos] == 1;
		readPos++;
		return val;
	}

	public static final long readLong(byte[] v) {
		long ret = 0;
		for (int i = 0; i < 8; i++)
			ret |= (v[readPos + i] & 0xFFL) << ((8 - 1 - i) << 3);
		readPos += 8;

		return ret;
	}

	public static void writeLong(byte[] v, long val) {
		for (int i = 0; i < 8; i++)
			v[readPos + i] = (byte) (val >> ((8 - 1 - i) << 3));
		readPos += 8;
	}

	/**
	 * Reads len bytes big-endian from pos; len 2 over 12 34 gives 0x1234.
	 */
	public static final int readIntN(byte[] v, int pos, int len) {
		int ret = 0;
		int i;
		for (i = 0; i < len; i++) {
			ret |= (v[pos + i] & 0xFF) << ((len - 1 - i) << 3);
		}
		return ret;
	}

	public static void writeIntAt(byte[] v, int val, int pos, int len) {
		for (int i = 0; i < len; i++)
			v[pos + i] = (byte) (val >> ((len - 1 - i) << 3));
	}

	public static final long readLongAt(byte[] v, int pos, int len) {
		long ret = 0;
		int i;
		for (i = 0; i < len; i++) {
			ret |= (v[pos + i] & 0xFFL) << ((len - 1 - i) << 3);
		}
		return ret;
	}

	/**
	 * Reflected CRC-32 with polynomial 0xEDB88320, an all-ones start and final inversion, over len
	 * bytes from pos; the table is built on the first call.
	 */
	public static final int crc32(byte[] in, int pos, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int i = 0; i <= 255; i++) {
				int reg = i;
				for (int j = 8; j > 0; j--) {
					if ((reg & 1) == 1)
						reg = (reg >>> 1) ^ 0xedb88320;
					else
						reg >>>= 1;
				}
				crcTable[i] = reg;
			}
		}

		int ret = 0xffffffff;
		int reflect = pos;
		while (len-- != 0) {
			ret = (ret >>> 8) ^ crcTable[(ret ^ in[reflect++]) & 0xff];
		}
		return ~ret;
	}

	static int adler32(byte[] buf, int off, int len) {
		int s1 = 1;
		int s2 = 0;
		int end = off + len;
		while (off < end) {
			// Reducing modulo 65521 after each byte keeps both sums small; the single byte 0x61
			// gives s1 = s2 = 98, so the result is 0x00620062.
			s1 += (buf[off++] & 0xff);
			s1 %= 65521;
			s2 += s1;
			s2 %= 65521;
		}
		return (s2 << 16) + s1;
	}

	/**
	 * Returns the index of the lowest set bit at or above ptr, or -1; for val 0b10100 and ptr 3
	 * the shifted value 0b10 yields 4.
	 */
	static int findSetBit(long val, int ptr) {
		if (ptr >= 64)
			return -1;
		val >>= ptr;
		int bit = 0;
		while (val != 0) {
			if ((val & 1) == 1)
				return ptr + bit;
			val >>= 1;
			bit++;
		}

		return -1;
	}
	
	static void canvasShown() {
		boolean resumePlay = true;
		// From the third show on, with sound enabled, sound resumes and Game.resume is skipped.
		if(showCount >= 2 && !Timer.soundOff) {
			Game.resumeSound();
			resumePlay = false;
		}
		showCount++;
		// While hidden, keys and refresh flags stay as they are; hidden is not cleared here.
		if(MainCanvas.hidden) return;
		if(resumePlay) Game.resume();
		KeyInput.clearKeys();
		MainCanvas.pendingRefresh = false;
		MainCanvas.needsClear = true;
	}
	
	static void canvasHidden() {
		MainCanvas.hidden = true;
		MainCanvas.pendingRefresh = true;
		if(Timer.soundOff) return;
		SoundPlayer.pause();
	}
	
	static void fillInt(int[] arr, int val) {
		for(int i = 0; i < arr.length; i++)
			arr[i] = val;
	}
	
	static void clearLongs(long[] arr, long unused) {
		for(int i = 0; i < arr.length; i++)
			arr[i] = 0L;
	}
	
	static void clearRefs(Object[] arr) {
		if(arr != null)
			for(int i = 0; i < arr.length; i++)
				arr[i] = null;
	}
	
	static void clearBooleans(boolean[] arr, boolean unused) {
		for(int i = 0; i < arr.length; i++)
			arr[i] = false;
	}
}
