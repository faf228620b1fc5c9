/** Particles: 9 ints each, life, x, y, speed x, speed y, type, age, and the two frame params. */
public final class ObjectPool {
    static final int COUNT = 64;
    static int[] params = new int[9];
    static int[] data = new int[COUNT * 9];

    /** Copies params into a free particle; -1 when all are taken. */
    static int create() {
        for (int k = 0; k < COUNT; k++) {
            if (data[k * 9] <= 0) {
                System.arraycopy(params, 0, data, k * 9, 9);
                data[k * 9 + 6] = 0;
                return k;
            }
        }
        return -1;
    }

    static void update() {
        for (int k = 0; k < COUNT; k++) {
            int base = k * 9;
            if (data[base] > 0) {
                data[base]--;
                data[base + 6]++;
                data[base + 1] += data[base + 3];
                data[base + 2] += data[base + 4];
                int frame = SpriteTable.frameIndexFor(data[base + 5]);
                if (frame != -1) {
                    data[base + frame] = data[base + 6] >> 1;
                }
            }
        }
    }

    /** Every particle takes one more step at once. */
    static void scroll() {
        for (int k = 0; k < COUNT; k++) {
            if (data[k * 9] > 0) {
                data[k * 9 + 1] += data[k * 9 + 3];
                data[k * 9 + 2] += data[k * 9 + 4];
            }
        }
    }
}
