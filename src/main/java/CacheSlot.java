/**
 * Plain data holder pairing a cached object with its index, size, flag byte and a timestamp
 * starting at zero.
 */
public final class CacheSlot {
    Object value;
    int index;
    int size;
    long timestamp = 0;
    byte flags;

}
