public final class SpriteTable implements Constants, Handler, Renderable {

    // fills the creation parameters for the given type and creates the object
    static int encodeSprite(int type, int x, int y, int flags, int animReset) {
        int len = (short) "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".charAt(type);
        char kind = "\u0000\u0000\u0000\u0000\u0000\u0001\u0001\u0001\u0001\u0001\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002".charAt(type);
        int n = 0;
        short factor = (short) "\u0004\u0003\u0002".charAt(kind);
        int v = Levels.lookup(kind);
        switch ("\u0001\u0002\u0002".charAt(kind)) {
            case 1:
                n = factor * v - 1;
                break;
            case 2:
                n = factor * Scaling.curve(v);
                break;

        }

        ObjectPool.params[0] = len * n;
        ObjectPool.params[1] = x << 14;
        ObjectPool.params[2] = y << 14;
        ObjectPool.params[5] = type;
        ObjectPool.params[3] = flags;
        ObjectPool.params[4] = animReset;
        ObjectPool.params[7] = (short) "\u0000\u0000\u0000\u0000\u0000\u0002\u0002\u0002\u0002\u0002\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000".charAt(type);
        ObjectPool.params[8] = (short) "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(type);


        return ObjectPool.create();
    }

    static int frameIndexFor(int type) {
        if ("\u0000\u0000\u0000\u0000\u0000\u0002\u0002\u0002\u0002\u0002\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000".charAt(type) == 2) {
            return 7;
        }
        if ("\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff".charAt(type) == 2) {
            return 8;
        }
        return -1;
    }

    static int getSpriteType(int k) {
        return (short) "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".charAt(ObjectPool.data[(k * 9) + 5]);
    }
}
