/** A new ball at the back of the chain grows in. */
public final class SpawnEffect {
    static void start(int slot) {
        ChannelPool.counters[slot] = 6;
    }
}
