public final class RouteBuilder implements Constants {
    // node records of 10 ints: x, y, dx, dy, terrain, length, distance at start, distance at end, angle, time
    public static final int[] nodes = new int[2560];
    private static int nodeCount;                                                   //total node count
    private static int nodeTop;                                                     //write index into nodes
    public static final int[] unitState = new int[2 * 8];                   //8 ints per unit, two units

    public static int currentUnit = 0;                   //current unit index

    public static boolean finished;
    private static boolean firstStep = true;

    private static int capacity = 256;

    static int[] pathX = new int[capacity];           //sampled X positions
    static int[] pathY = new int[capacity];           //sampled Y positions
    static int[] pathOffset = new int[capacity];          //distance of each sample
    private static int[] pathGroup = new int[capacity]; //unit of each sample
    static int pathCount;
    private static int elapsed;


    public static void addSegment(int dx, int dy, int terrain, boolean first) {

        int base = currentUnit << 3;

        if(!first) {
            dx += unitState[3 + base];
            dy += unitState[4 + base];
            elapsed++;
        }

        if (!finished) {

            int previousNode = nodeTop - 10;

            if (firstStep) {
                firstStep = false;

                //node beginning for unit
                unitState[5 + base] = nodeTop;

                //create node for track
                nodes[nodeTop] = dx;           //position X
                nodes[nodeTop + 1] = dy;           //position Y

                nodes[nodeTop + 4] = terrain;   //terrain


                nodeTop += 10;
            } else {
                //if distance between nodes is 100 pixels or more, create intermediate node/nodes
                int x = nodes[previousNode];
                int y = nodes[previousNode + 1];
                int diffx = dx - x;
                int diffy = dy - y;
                if ((diffx * diffx + diffy * diffy) >= 10000) {
                    //add a node at the middle point
                    addSegment(x + (diffx / 2), y + (diffy / 2), terrain, true);
                    //then add the current position
                    addSegment(dx, dy, terrain, true);
                    return;
                } else {
                    //length of the vector from the previous point to this one
                    int length = CursorTracker.measure(FixedMath.toFixed(diffx), FixedMath.toFixed(diffy));
                    //difference of the current and previous screen coordinates
                    nodes[nodeTop] = x + diffx;        //position X
                    nodes[nodeTop + 1] = y + diffy;    //position Y
                    nodes[nodeTop + 2] = diffx;        //delta X
                    nodes[nodeTop + 3] = diffy;        //delta Y
                    nodes[nodeTop + 4] = terrain; //terrain
                    nodes[nodeTop + 5] = length;    //length relative previous
                    nodes[nodeTop + 6] = unitState[2 + base];   //total distance before this node
                    unitState[2 + base] += length;    //increase total distance traversed
                    nodes[nodeTop + 7] = unitState[2 + base];   //total distance traversed

                    //heading of the segment
                    int angle = FixedMath.atan2(FixedMath.toFixed(diffy), FixedMath.toFixed(diffx));

                    if (angle < 0) {
                        angle = 102942 + angle; // one full turn in fixed point
                    }

                    nodes[nodeTop + 8] = angle;//direction fixed radians

                    nodes[nodeTop + 9] = elapsed;//time stamp of this node

                    unitState[6 + base] = angle;
                    nodeTop += 10;
                }
            }

            nodeCount++;
        }
    }

    public static final void buildPathTables() {
        if (!finished) {
            for (int unit = 0, j = 0; j < unitState.length; j += 8) {
                for (int time = 0; time <= unitState[2 + j]; time += 196608) {
                    interpolatePosition(unit, time, 0, Temp.point);
                    pathX[pathCount] = Temp.point[0];
                    pathY[pathCount] = Temp.point[1];
                    pathOffset[pathCount] = time;
                    pathGroup[pathCount] = unit;
                    pathCount++;
                }
                unit++;
            }
            finished = true;
        }
    }

    /**
     * Closes the path of the current unit and moves on to the next one.
     */
    public static final void advanceUnit() {
        if (!finished) {
            int base = ++currentUnit << 3;
            unitState[base - 7] = unitState[base - 6];//keep the distance reached by the closed unit
            unitState[base - 1] = nodeCount;//node count at closing
            //heading of the last node of the closed unit
            int x = FixedMath.cos(unitState[base - 2]);
            int y = FixedMath.sin(unitState[base - 2]);
            UnitDisplay.setHeading(currentUnit - 1, x, y);

            if (currentUnit != 2) {
                unitState[base] = unitState[base - 7] ;
                elapsed += (1000);
                firstStep = true;
            }
        }
    }


    public static void reset() { // variable refresh and memory cleaning
        firstStep = true;

        finished = false;
        nodeTop = 0;     //resets the write index into nodes
        nodeCount = 0;   //sets to 0 the number of nodes

        currentUnit = 0;
        elapsed = 0;
        ByteUtils.fillInt(nodes, 0);
        ByteUtils.fillInt(unitState, 0);
        ByteUtils.fillInt(pathX, 0);
        ByteUtils.fillInt(pathY, 0);
        ByteUtils.fillInt(pathOffset, 0);
        ByteUtils.fillInt(pathGroup, 0);
        pathCount = 0;

    }


    public static void interpolatePosition(int unit, int distance, int k, int[] result) {
        int offset = findSegment(unit, distance);
        computePosition(offset, distance, 0, result);

    }

    public static int findSegment(int unit, int distance) {
        //first node after the start node of the unit
        int ofs = unitState[(unit << 3) + 5] + 10;
        int i = 0;
        while (i < nodeCount && nodes[ofs + 7] < distance) {
            ofs += 10; // select the next node whose end distance is bigger or equal
            i++;
        }
        return ofs;
    }

    public static int directionIndex(int direction) {
        // normalize into one full turn (102942 in fixed point)
        direction = direction < 0 ?
                (direction + 102942) % 102942
                : direction % 102942;
        // map the angle to one of 16 sectors
        int angle = 0;
        for (int i = 0; i < 17; i++) {
            if (direction >= (angle - 3216) && direction <= (angle + 3216)) {
                return (i + 4) % 16; //sector number
            }
            angle += 6433;
        }
        return 0;
    }


    public static void computePosition(int offset, int distance, int k, int[] result) {
        interpolate(offset, distance, k, result, false);
    }

    public static void interpolate(int offset, int distance, int k, int[] result, boolean fixed) {

        int ind = FixedMath.divide(16384, 163840000);
        if (distance < 0) {
            result[0] = Integer.MIN_VALUE;
            result[1] = Integer.MIN_VALUE;
        }
        int diff = distance - nodes[offset + 6]/*distance at start*/;
        int x = FixedMath.toFixed(nodes[offset - 10]);
        int y = FixedMath.toFixed(nodes[offset - 10 + 1]);

        int length = nodes[offset + 5];// Length from previous node to this node
        if (Math.abs(diff) < ind) {
            if (!fixed) {
                result[k] = FixedMath.toIntRound(x);
                result[k + 1] = FixedMath.toIntRound(y);
            } else {
                result[k] = x;
                result[k + 1] = y;
            }
        }

        if (length != 0 && diff != 0) {
            //interpolate along the segment
            int c = FixedMath.divide(diff, length);
            int dx = FixedMath.toFixed(nodes[offset + 2]);
            int dy = FixedMath.toFixed(nodes[offset + 3]);

            CursorTracker.setPosition(dx, dy, c);

            if (!fixed) {
                result[k] = FixedMath.toIntRound(x + CursorTracker.cursorX);
                result[k + 1] = FixedMath.toIntRound(y + CursorTracker.cursorY);
            } else {
                result[k] = x + CursorTracker.cursorX;
                result[k + 1] = y + CursorTracker.cursorY;
            }
        }

    }


    public static void setUnitOffset(int offsetX, int offsetY) {
        int base = currentUnit << 3;
        unitState[base + 3] = offsetX; //pixels added to the X of each point of the unit
        unitState[base + 4] = offsetY; //pixels added to the Y of each point of the unit
    }

    public static int getUnitAnchor(int unit) {
        return unitState[(unit << 3) + 1];
    }

    public static int getSegmentType(int offset) {
        return nodes[offset + 4];//terrain
    }

    public static int getTerrainType(int slot) {
        int offset = findSegment(ChannelPool.hasFlag(slot, 512) ? 0 : 1, ChannelPool.levels[slot]);
        return nodes[offset + 4];
    }

    public static boolean isSpecialSegment(int offset) {
        return nodes[offset + 4] == 9;
    }

    public static boolean isRoadSegment(int offset) {
        return nodes[offset + 4] == 2;
    }

    public static boolean isBridgeSegment(int offset) {
        return nodes[offset + 4] == 3 || nodes[offset + 4] == 4;
    }

    public static boolean isGroundSegment(int offset) {
        return nodes[offset + 4] < 3;
    }

}
