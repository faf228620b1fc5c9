public final class Geometry {

    /**
     * function returns true if a point x, y is contained inside the rectangle
     * defined by (i, j, width, height)
     */
    private static boolean isPointInRect(int i, int j, int width, int height, int x, int y) {
        if (x >= i && x < i + width && y >= j && y < j + height) {
            return true;
        }
        return false;
    }

    final static int intersection[] = new int[4];

    public static boolean lineIntersects(int x1, int y1, int x2, int y2,
            int x3, int y3, int x4, int y4, boolean isSegment) {
        int d = ((y4 - y3) * (x2 - x1)) - ((x4 - x3) * (y2 - y1));
        if (d == 0) {
            // parallel lines
            return false;
        }

        int yd = y1 - y3;
        int xd = x1 - x3;
        int ua = ((((x4 - x3) * yd) - ((y4 - y3) * xd)) * (100)) / d;

        int ub = ((((x2 - x1) * yd) - ((y2 - y1) * xd)) * (100)) / d;

        boolean segmentIntersects = (ua >= 0 && ua <= (100) && ub >= 0 && ub <= (100));

        // store intersection position and factor in 'intersection'
        if (isSegment && segmentIntersects) {
            intersection[0] = x1 + (ua * (x2 - x1)) / 100;
            intersection[1] = y1 + (ua * (y2 - y1)) / 100;
            intersection[2] = ua;
        }

        // true if the intersection lies within both segments
        return segmentIntersects;
    }

    /**
     * Checks whether the rectangle (i, j, width, height) and the rectangle
     * (x1, y1, x2, y2) overlap; x2 and y2 are the second rectangle's width and
     * height.
     */
    static boolean rectanglesOverlap(int i, int j,
            int width, int height,
            int x1, int y1, int x2, int y2) {

        boolean hit = ((x1 >= i && x1 <= i + width) || (i >= x1 && i <= x1 + x2)) && ((y1 >= j && y1 <= j + height) || (j >= y1 && j <= y2 + y1));
        return hit;
    }

    /**
     * Checks whether the segment (x, y)-(w, h) crosses a side of the rectangle
     * (i, j, width, height). With storeIntersectionFactor the first crossing is
     * copied to intersection[2] and intersection[3].
     */
    static boolean rectHitsLine(int i, int j, int width, int height,
            int x, int y, int w, int h, boolean pointBallOnly, boolean storeIntersectionFactor) {
        boolean hit = false;
        if (lineIntersects(x, y, w, h, i, j, i + width, j, storeIntersectionFactor)) {
            if (storeIntersectionFactor) {
                intersection[2] = intersection[0];
                intersection[3] = intersection[1];
                hit = true;
            } else {
                return true;
            }
        }
        if (lineIntersects(x, y, w, h, i, j, i, j + height, storeIntersectionFactor && !hit)) {
            if (storeIntersectionFactor && !hit) {
                intersection[2] = intersection[0];
                intersection[3] = intersection[1];
                hit = true;
            } else {
                return true;
            }
        }
        if (lineIntersects(x, y, w, h, i, j + height, i + width, j + height, storeIntersectionFactor && !hit)) {
            if (storeIntersectionFactor && !hit) {
                intersection[2] = intersection[0];
                intersection[3] = intersection[1];
                hit = true;
            } else {
                return true;
            }
        }
        if (lineIntersects(x, y, w, h, i + width, j, i + width, j + height, storeIntersectionFactor && !hit)) {
            if (storeIntersectionFactor && !hit) {
                intersection[2] = intersection[0];
                intersection[3] = intersection[1];
                hit = true;
            } else {
                return true;
            }
        }

        // with no side crossed, a hit means both end points lie inside the rectangle
        if (!hit && pointBallOnly) {
            hit = isPointInRect(i, j, width, height, x, y) && isPointInRect(i, j, width, height, w, h);
        }
        return hit;
    }
}
