/*
 * Reads one resource stored as numbered 32768-byte chunks "/0", "/1" and so on as a single
 * sequential stream, holding only one chunk in memory. position is the absolute offset, and
 * chunkEnd marks where the loaded chunk stops. A read that reaches chunkEnd copies what the chunk
 * has left, loads the next chunk and copies the rest. reset must run before reading, and reads
 * only move forward.
 */
import java.io.IOException;
import java.io.InputStream;

// Streams a resource split into numbered 32KB chunks from the JAR,
// giving sequential read access with little memory.
public final class ResourceStream implements Handler {
    private static int position = 0;
    private static int chunkIndex = 0;
    private static int chunkStart = 0;
    private static int chunkEnd = 0;
    private static byte[] chunkBuffer = new byte[32768];
    /**
     * Small reads land here and are overwritten by the next one, so callers decode them at once;
     * its 8 bytes limit copying reads to 8.
     */
    private static byte[] scratch = new byte[8];

    public static void reset() {
        chunkIndex = 0;
        position = 0;
        // Any error loading chunk 0 is ignored here.
        try { loadChunk(); } catch (Exception e) { }
    }

    private static void loadChunk() throws IOException {
        InputStream s = MainCanvas.resourceAnchor.getClass().getResourceAsStream(new StringBuffer().append("/").append(chunkIndex).toString());
        ByteUtils.readFully(s, chunkBuffer, 0, 32768);
        s.close();

        chunkStart = chunkIndex * 32768;
        chunkEnd = chunkStart + 32768;
        chunkIndex++;
        System.gc();
    }

    private static byte[] readBuffer(int n, boolean skip) throws IOException {
        int entry = position + n;
        int dstOffset = 0;
        // Example: position 32766 and n 4 give entry 32770. Two bytes come from the first chunk,
        // chunk 1 loads, and the loop ends because 32770 is below 65536, leaving 2 bytes to copy
        // from offset 0.
        for (boolean covered = false; !covered;) {
            // Reaching exactly chunkEnd also loads the next chunk; copyLen then equals n and
            // nothing remains to copy.
            if (entry >= chunkEnd) {
                int remaining = entry - chunkEnd;
                int copyLen = n - remaining;
                // position % 32768 is the offset within the loaded chunk because chunks load in
                // order.
                int srcOffset = position % 32768;
                if (!skip) {
                    System.arraycopy(chunkBuffer, srcOffset, scratch, dstOffset, copyLen);
                }
                position += copyLen;
                n -= copyLen;
                loadChunk();
                dstOffset += copyLen;
                covered = false;
            } else {
                covered = true;
            }
        }
        int srcOffset = position % 32768;
        if (!skip) {
            System.arraycopy(chunkBuffer, srcOffset, scratch, dstOffset, n);
        }
        position += n;
        return scratch;
    }

    public static void readFully(byte[] dest, int off, int len) throws IOException {
        int entry = position + len;
        for (boolean covered = false; !covered;) {
            if (entry >= chunkEnd) {
                int remaining = entry - chunkEnd;
                int copyLen = len - remaining;
                int srcOffset = position % 32768;
                System.arraycopy(chunkBuffer, srcOffset, dest, off, copyLen);
                position += copyLen;
                len -= copyLen;
                loadChunk();
                off += copyLen;
                covered = false;
            } else {
                covered = true;
            }
        }
        int srcOffset = position % 32768;
        System.arraycopy(chunkBuffer, srcOffset, dest, off, len);
        position += len;
    }

    public static int readInt() throws IOException {
        byte[] b = readBuffer(4, false);
        return ByteUtils.readIntN(b, 0, 4);
    }

    public static long readLong() throws IOException {
        byte[] b = readBuffer(8, false);
        return ByteUtils.readLongAt(b, 0, 8);
    }

    public static int readUnsignedByte() throws IOException {
        byte[] b = readBuffer(1, false);
        return ByteUtils.readIntN(b, 0, 1);
    }

    public static int readUnsignedShort() throws IOException {
        byte[] b = readBuffer(2, false);
        return ByteUtils.readIntN(b, 0, 2);
    }

    public static int skipBytes(int n) throws IOException {
        // Skipping still loads every chunk it passes but copies nothing, so n may exceed 8.
        readBuffer(n, true);
        return n;
    }
}
