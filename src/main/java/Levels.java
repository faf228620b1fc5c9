/** The stages' tracks: per track its origin, then x, y and terrain of each point. */
public final class Levels implements Handler {
    static final int COUNT = 3;
    // terrain 0 ground, 3 bridge, 9 tunnel
    private static final int[][][] tracks = {
        { { 0, 0,
            -10, 20, 0, 116, 20, 0, 116, 134, 0, 12, 134, 0, 12, 42, 0, 92, 42, 0, 92, 116, 0, 38, 116, 0, 38, 64, 0 } },
        { { 4, 0,
            -14, 22, 0, 112, 22, 0, 112, 60, 0, 112, 100, 9, 112, 132, 0, 60, 132, 0, 6, 132, 3, 6, 48, 0, 84, 48, 0,
            84, 112, 0, 36, 112, 0, 36, 70, 0 } },
        { { 0, 0,
            -10, 20, 0, 118, 20, 0, 118, 58, 0, 10, 58, 0, 10, 36, 0, 92, 36, 0 },
          { 0, 0,
            138, 134, 0, 10, 134, 0, 10, 108, 0, 118, 108, 0, 118, 121, 0, 36, 121, 0 } }
    };
    /** Particle strength per stage, by kind. */
    private static final String strengths = "\u0002\u0001\u0003\u0003\u0001\u0004\u0004\u0002\u0005";
    private static int stage;

    /** Builds the tracks of a stage into RouteBuilder. */
    static void build(int id) {
        stage = id;
        RouteBuilder.reset();
        for (int t = 0; t < tracks[id].length; t++) {
            int[] track = tracks[id][t];
            RouteBuilder.setUnitOffset(track[0], track[1]);
            for (int i = 2; i < track.length; i += 3) {
                RouteBuilder.addSegment(track[i], track[i + 1], track[i + 2], false);
            }
            RouteBuilder.advanceUnit();
        }
        RouteBuilder.buildPathTables();
    }

    static int lookup(int kind) {
        return strengths.charAt(stage * 3 + kind);
    }
}
