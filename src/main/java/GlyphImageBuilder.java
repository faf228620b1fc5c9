/*
 * Builds a cached set of glyph images, each drawn over a sprite sheet, for every pairing of five
 * symbol strings with nine rotation steps, and also offers a rotation helper for any ARGB buffer.
 * buildImages reads the sheet and each glyph into int buffers, rotates the glyph with
 * applyTransform when the step's angle is not zero, blends the layers with compositeLayer and
 * stores the result in images. applyTransform takes its mode and arguments from transformParams
 * and reports its output size through the shared outWidth and outHeight fields, so callers set
 * transformParams first and read the size straight after the call. The building work may be spread
 * over several calls, with each step gated by Timer.
 */
import javax.microedition.lcdui.Image;

public final class GlyphImageBuilder
        implements Handler {
    /**
     * Each string here holds one character, which serves as the glyph's index into
     * MainCanvas.images and yields one image per rotation step; with five strings imageCount is
     * 45, and the slot for string g at step a is g * 9 + a.
     */
    private static String[] symbols = {"[", ")", "\u00ac", "\u001e", "\u00a7"};
    public static final int symbolCount = symbols.length;
    private static int imageCount = symbolCount * 9;
    public static Image[] images = new Image[imageCount];
    /**
     * Side length of the square work buffers; buildImages allocates gridSize * gridStride + 1 ints
     * per buffer, so the sheet's area and every rotated output's area must fit within that or
     * indexing throws.
     */
    private static int gridSize = FixedMath.toIntFloor(0x43E18) + 1;
    private static int gridStride = gridSize;
    /**
     * Set once every step has been built; later calls to buildImages then return at once.
     */
    private static boolean built = false;
    /**
     * Slot 0 picks the applyTransform mode and slots 1 to 4 hold that mode's arguments; only the
     * first four slots are ever read.
     */
    private static int[] transformParams = new int[8];
    /**
     * Size of the most recent applyTransform output, overwritten by each call.
     */
    private static int outWidth, outHeight;

    public static void buildImages() {
        if (built)
            return;

        int area = gridSize * gridStride;
        int total = area + 1;

        // The sheet is the base layer under each glyph image; each output is width wide and height
        // + 2 tall, with the sheet placed two rows down.
        Image spriteSheet = (Image) MainCanvas.images[295].value;
        int width = spriteSheet.getWidth();
        int height = spriteSheet.getHeight();

        int[] sheetBuffer = new int[total];
        int[] glyphBuffer = new int[total];
        int[] scratchBuffer = new int[total];

        int imgIdx = 0;
        boolean completedFull = false;
        // Step counter passed to Timer.isOn; the 45 steps use the numbers 61 to 105, in order.
        int seq = 60;

        for (int g = 0; g < symbols.length; ++g) {
            String group = symbols[g];
            int angle = 0;
            // Nine angle steps, each 6433 larger than the last, running from 0 to 51464; only step
            // 0 takes the unrotated path.
            for (int angleIdx = 0; angleIdx < 9; ++angleIdx, angle += 6433) {
                ++seq;
                // A step that Timer.isOn rejects is skipped in this call, but imgIdx still
                // advances so later images keep their slots and a later call can fill this one.
                if (!Timer.isOn(seq)) {
                    imgIdx += group.length();
                    continue;
                }

                // Only the last step of the last string marks the pass as finished; the release of
                // glyphs and the built flag below depend on it.
                if (g == symbols.length - 1 && angleIdx == 8)
                    completedFull = true;

                int len = group.length();
                for (int j = 0; j < len; ++j, ++imgIdx) {
                    int ch = group.charAt(j);

                    // Clearing before getRGB leaves zeros in any buffer cells past the image area,
                    // because the buffers are larger than the sheet.
                    ByteUtils.fillInt(sheetBuffer, 0);
                    spriteSheet.getRGB(sheetBuffer, 0, width, 0, 0, width,
                            height);

                    ByteUtils.fillInt(scratchBuffer, 0);

                    // load glyph pixels
                    Image glyph = (Image) MainCanvas.images[ch].value;
                    ByteUtils.fillInt(glyphBuffer, 0);
                    // The glyph is read with its own width as stride, but the unrotated path later
                    // reads it with stride 12, so glyphs are expected to be 12 pixels wide.
                    glyph.getRGB(glyphBuffer, 0, glyph.getWidth(), 0, 0,
                            glyph.getWidth(), glyph.getHeight());

                    if (angle != 0) {
                        // rotated draw
                        transformParams[0] = 1;
                        // Mode 1 of applyTransform reads sine and cosine from slots 1 and 2, and
                        // both are shifted left by 2 before they are stored; slot 3, the fill, is
                        // left unchanged and starts at 0.
                        transformParams[1] = FixedMath.sin(angle) << 2;
                        transformParams[2] = FixedMath.cos(angle) << 2;

                        // The rotated glyph goes into scratchBuffer and outWidth and outHeight now
                        // give its size; glyphBuffer is then cleared and reused as the output
                        // image.
                        applyTransform(glyphBuffer, glyph.getWidth(),
                                glyph.getHeight(), scratchBuffer, true);
                        ByteUtils.fillInt(glyphBuffer, 0);

                        // Sheet pixels are copied into the output two rows down, and the rotated
                        // glyph is then drawn over it starting at row 0.
                        compositeLayer(0, 2, sheetBuffer, width, 0, 0, width,
                                height, glyphBuffer, width);

                        // When neither side of the rotated glyph is 12, it is cropped to the box
                        // of pixels with alpha of at least 32 and drawn at the top left; otherwise
                        // a 12 by 12 square around its centre is taken.
                        if (outWidth != 12 && outHeight != 12) {
                            int top = Integer.MAX_VALUE;
                            int left = Integer.MAX_VALUE;
                            int right = Integer.MIN_VALUE;
                            int bottom = Integer.MIN_VALUE;
                            for (int y = 0; y < outHeight; ++y) {
                                for (int x = 0; x < outWidth; ++x) {
                                    int idx = y * outWidth + x;
                                    int rgb = scratchBuffer[idx];
                                    int alpha = rgb >>> 24;
                                    // Example: a pixel 0x20FFFFFF has alpha 32 and widens the box,
                                    // while 0x1FFFFFFF is ignored.
                                    if (alpha >= 32) {
                                        if (x < left)
                                            left = x;
                                        if (x > right)
                                            right = x;
                                        if (y < top)
                                            top = y;
                                        if (y > bottom)
                                            bottom = y;
                                    }
                                }
                            }
                            compositeLayer(0, 0, scratchBuffer, outWidth, left,
                                    top, right - left + 1, bottom - top + 1,
                                    glyphBuffer, width);
                        } else {
                            // Example: a 12 by 14 output lands here because its width is 12, and
                            // the crop starts at column 12 / 2 - 6 = 0 and row 14 / 2 - 6 = 1.
                            compositeLayer(0, 0, scratchBuffer, outWidth,
                                    outWidth / 2 - 6, outHeight / 2 - 6, 12, 12,
                                    glyphBuffer, width);
                        }

                        // The image is width wide and height + 2 tall, which matches the two-row
                        // offset of the sheet.
                        images[imgIdx] = Image.createRGBImage(glyphBuffer,
                                width, height + 2, true);
                    } else {
                        // un-rotated draw

                        compositeLayer(0, 2, sheetBuffer, width, 0, 0, width,
                                height, scratchBuffer, width);

                        // The 12 by 12 glyph is blended at the top left, over the sheet copy in
                        // scratchBuffer.
                        compositeLayer(0, 0, glyphBuffer, 12, 0, 0, 12, 12,
                                scratchBuffer, width);

                        images[imgIdx] = Image.createRGBImage(scratchBuffer,
                                width, height + 2, true);
                    }
                }
            }
        }

        System.gc();

        // After a finished pass the timer is reset and the source glyph entries in
        // MainCanvas.images are set to null, so the glyph loop must not run again; the built flag
        // set here is what prevents it.
        if (completedFull) {
            Timer.reset();
            built = true;
            for (int i = 0; i < symbols.length; ++i) {
                String sym = symbols[i];
                for (int j = 0; j < sym.length(); ++j) {
                    int idx = sym.charAt(j);
                    MainCanvas.images[idx] = null;
                }
                System.gc();
            }
        }
    }

    /**
     * Copies a layerW by layerH block from src, starting at (srcX, srcY) with row stride
     * srcStride, onto the rows of argb starting at topOffset and column 0, blending each pixel
     * over what is already there. Columns at or past stride are skipped, so a wide block cannot
     * spill into the next destination row.
     */
    private static void compositeLayer(
            int mode,
            int topOffset,
            int[] src,
            int srcStride,
            int srcX,
            int srcY,
            int layerW,
            int layerH,
            int[] argb,
            int stride
    ) {

        int[] rowBuffer = new int[layerW];

        for (int row = 0; row < layerH; ++row) {
            int srcBase = (row + srcY) * srcStride + srcX;
            int dstBase = (row + topOffset) * stride;

            // arraycopy throws if the block reaches past the end of src.
            System.arraycopy(src, srcBase, rowBuffer, 0, rowBuffer.length);

            for (int col = 0; col < layerW; ++col) {
                if (col >= stride)
                    continue;

                int dstIdx = dstBase + col;

                int nc = rowBuffer[col];
                int na = nc >>> 24;
                int nr = nc >>> 16 & 0xFF;
                int ng = nc >>> 8 & 0xFF;
                int nb = nc & 0xFF;

                int oc = argb[dstIdx];
                int oa = oc >>> 24;
                int or = oc >>> 16 & 0xFF;
                int og = oc >>> 8 & 0xFF;
                int ob = oc & 0xFF;

                int composite;
                // An opaque pixel replaces the destination outright, including its alpha.
                if (na == 255) {
                    composite = nc;
                } else {
                    // Example: new red 200 at alpha 128 over old red 100 gives 200 * 128 / 255 =
                    // 100 plus 127 * 100 / 255 = 49, which is 149; the resulting alpha is the
                    // larger of the two alphas.
                    int oldWeight = 255 - na;

                    int r = nr * na / 255 + oldWeight * or / 255;
                    int g = ng * na / 255 + oldWeight * og / 255;
                    int b = nb * na / 255 + oldWeight * ob / 255;

                    int a = Math.max(na, oa);
                    composite = a << 24 | r << 16 | g << 8 | b;
                }

                argb[dstIdx] = composite;
            }
        }
    }

    /**
     * Fills dst from src according to transformParams[0]: 0 copies a rectangle, 2 scales by a
     * percentage and 1 rotates. Each of these modes sets outWidth and outHeight and writes
     * outWidth * outHeight pixels, so dst must be that large; any other mode value leaves dst and
     * the size fields unchanged.
     */
    private static void applyTransform(
            int[] src, // source ARGB pixels
            int srcW, // width of source
            int srcH, // height of source
            int[] dst, // destination ARGB array
            boolean m
    ) {

        int mode = transformParams[0];

        switch (mode) {
            case 0:
                // Crop: slots 1 and 2 give the top left corner in src and slots 3 and 4 give the
                // width and height; rows are copied one at a time using srcW as the source stride.
                int srcX = transformParams[1];
                int srcY = transformParams[2];
                int dw = transformParams[3];
                int dh = transformParams[4];

                int startOffset = srcY * srcW + srcX;
                for (int r = 0; r < dh; ++r) {
                    System.arraycopy(src, startOffset + r * srcW, dst, r * dw,
                            dw);
                }

                outWidth = dw;
                outHeight = dh;
                break;

            case 2:
                // Scale: slots 1 and 2 are percentages, and resScale is the source step per output
                // pixel in hundredths; for example, 200 gives 50, so output pixel 3 samples source
                // x 1.5. A slot value of zero throws ArithmeticException.
                int sx = transformParams[1];
                int sy = transformParams[2];
                int resScale = 10000 / sx;
                int resScaleY = 10000 / sy;

                outWidth = srcW * sx / 100;
                outHeight = srcH * sy / 100;

                // Fill colour for samples that fall outside the source; negative values are raised
                // to 0.
                int fill = transformParams[3];
                if (fill < 0)
                    fill = 0;

                for (int dy = 0; dy < outHeight; ++dy) {
                    for (int dx = 0; dx < outWidth; ++dx) {
                        int fx = dx * resScale;
                        int fy = dy * resScaleY;

                        int x0 = fx / 100;
                        int y0 = fy / 100;
                        int x1, y1;

                        // At the last row or column the neighbour is clamped to the same pixel, so
                        // the edge is never read past.
                        if (x0 >= srcW - 1) {
                            x1 = x0;
                        } else {
                            x1 = x0 + 1;
                        }
                        if (y0 >= srcH - 1) {
                            y1 = y0;
                        } else {
                            y1 = y0 + 1;
                        }

                        if (x1 < 0 || x0 >= srcW || y1 < 0 || y0 >= srcH) {
                            dst[dy * outWidth + dx] = fill;
                            continue;
                        }

                        // Weights are in hundredths, from 0 to 99, and the four corner products
                        // always sum to 100 * 100.
                        int wx = fx - x0 * 100;
                        int wy = fy - y0 * 100;
                        int invWx = 100 - wx;
                        int invWy = 100 - wy;

                        int c00 = src[y0 * srcW + x0];
                        int c10 = src[y0 * srcW + x1];
                        int c01 = src[y1 * srcW + x0];
                        int c11 = src[y1 * srcW + x1];

                        long b00 = c00 & 0xFF;
                        long g00 = c00 >> 8 & 0xFF;
                        long r00 = c00 >> 16 & 0xFF;
                        long a00 = c00 >>> 24;

                        long b10 = c10 & 0xFF;
                        long g10 = c10 >> 8 & 0xFF;
                        long r10 = c10 >> 16 & 0xFF;
                        long a10 = c10 >>> 24;

                        long b01 = c01 & 0xFF;
                        long g01 = c01 >> 8 & 0xFF;
                        long r01 = c01 >> 16 & 0xFF;
                        long a01 = c01 >>> 24;

                        long b11 = c11 & 0xFF;
                        long g11 = c11 >> 8 & 0xFF;
                        long r11 = c11 >> 16 & 0xFF;
                        long a11 = c11 >>> 24;

                        // interpolate alpha
                        long alpha = invWy * (invWx * a00 + wx * a10)
                                + wy * (invWx * a01 + wx * a11);
                        // The alpha weights sum to 10000. The colour sums below also carry each
                        // sample's alpha, and 2550000 is 10000 times 255, so each channel comes
                        // out multiplied by alpha / 255: red 200 at alpha 128 on all four corners
                        // gives 100.
                        alpha /= 10000;

                        // interpolate blue, green, red
                        int blue = (int) ((invWy * (invWx * b00 * a00 + wx * b10
                                * a10)
                                + wy * (invWx * b01 * a01 + wx * b11 * a11))
                                / 2550000L);
                        int green = (int) ((invWy * (invWx * g00 * a00 + wx * g10
                                * a10)
                                + wy * (invWx * g01 * a01 + wx * g11 * a11))
                                / 2550000L);
                        int red = (int) ((invWy * (invWx * r00 * a00 + wx * r10
                                * a10)
                                + wy * (invWx * r01 * a01 + wx * r11 * a11))
                                / 2550000L);

                        // The byte casts keep the low 8 bits of each channel before packing.
                        int packed = ((byte) alpha & 0xFF) << 24
                                | ((byte) red & 0xFF) << 16
                                | ((byte) green & 0xFF) << 8
                                | (byte) blue & 0xFF;
                        dst[dy * outWidth + dx] = packed;
                    }
                }
                break;

            case 1:
                // Rotation: slots 1 and 2 are sine and cosine in 16.16 fixed point, where 65536
                // stands for 1.0.
                int sinTheta = transformParams[1];
                int cosTheta = transformParams[2];

                // True when either value lies within 262 of plus or minus 65536; the angle is then
                // treated as an exact quarter turn, and pixels are moved without resampling.
                boolean inRange = cosTheta > 65274 && cosTheta < 65798
                        || cosTheta > -65798 && cosTheta < -65274
                        || sinTheta > 65274 && sinTheta < 65798
                        || sinTheta > -65798 && sinTheta < -65274;

                if (inRange) {
                    boolean extremeSin = sinTheta < -32768;
                    boolean extremeSinPos = sinTheta > 32768;

                    // A sine near plus or minus one is a quarter turn that swaps width and height;
                    // a cosine near minus one is a half turn; anything else is treated as no
                    // rotation, and src is copied as is.
                    if (extremeSin || extremeSinPos) {
                        outWidth = srcH; // swapped dimensions for a 90 degree rotation
                        outHeight = srcW;
                    } else if (cosTheta < -32768) {
                        outWidth = srcW;
                        outHeight = srcH;
                    } else {
                        outWidth = srcW;
                        outHeight = srcH;
                        System.arraycopy(src, 0, dst, 0, srcW * srcH);
                        return;
                    }

                    for (int y = 0; y < outHeight; ++y) {
                        for (int x = 0; x < outWidth; ++x) {
                            int rxPos;
                            int ryPos;
                            // Example with sine near +1 and a 4 wide, 3 tall source: the output is
                            // 3 wide and 4 tall, and output (0, 0) reads source (0, 2), the bottom
                            // left pixel.
                            if (extremeSinPos) {
                                rxPos = y;
                                ryPos = srcH - x - 1;
                            } else if (extremeSin) {
                                rxPos = srcW - y - 1;
                                ryPos = x;
                            } else {
                                rxPos = srcW - x - 1;
                                ryPos = srcH - y - 1;
                            }
                            dst[y * outWidth + x] = src[ryPos * srcW + rxPos];
                        }
                    }
                } else {

                    // Fill colour for output pixels that map outside the source; negative values
                    // are raised to 0.
                    int f = transformParams[3];
                    if (f < 0) {
                        f = 0;
                    }

                    // The output box must hold the rotated corners: maxX is abs(cos·W) +
                    // abs(sin·H) in 16.16, maxY is abs(sin·W) + abs(cos·H), and any fractional
                    // part rounds the size up. Example: cos = sin = 46341 with a 12 by 12 source
                    // gives maxX 1112184, which is 16 whole pixels plus a remainder, so outWidth
                    // becomes 17.
                    long s0 = (long) cosTheta * srcW;
                    long s1 = (long) cosTheta * srcH;
                    long s2 = (long) sinTheta * srcW;
                    long s3 = (long) sinTheta * srcH;
                    long maxX = Math.max(Math.max(Math.max(Math.abs(s0 + s3),
                            Math.abs(s0 - s3)), Math.abs(-s0 + s3)),
                            Math.abs(-s0 - s3));
                    long maxY = Math.max(Math.max(Math.max(Math.abs(s2 + s1),
                            Math.abs(s2 - s1)), Math.abs(-s2 + s1)),
                            Math.abs(-s2 - s1));
                    outWidth = (int) (maxX >> 16);
                    outHeight = (int) (maxY >> 16);

                    if ((maxX & 0xFFFFL) != 0L) {
                        ++outWidth;
                    }
                    if ((maxY & 0xFFFFL) != 0L) {
                        ++outHeight;
                    }

                    // These offsets centre the output box on the source, so that each output pixel
                    // can be mapped back to source coordinates u and v in 16.16.
                    int ox = outWidth * cosTheta / 2 - 65536;
                    int oy = outWidth * sinTheta / 2 - 65536;
                    int px = outHeight * cosTheta / 2 - 65536;
                    int py = outHeight * sinTheta / 2 - 65536;
                    int cx = (srcW << 16) / 2 - 65536 - 65536;
                    int cy = (srcH << 16) / 2 - 65536;

                    for (int y = 0; y < outHeight; ++y) {
                        for (int x = 0; x < outWidth; ++x) {
                            // u and v are the inverse rotation of (x, y); their whole parts pick
                            // the top left sample, and their low 16 bits become the blend weights.
                            int u = x * cosTheta - ox + y * sinTheta - py + cx;
                            int v = -x * sinTheta + oy + y * cosTheta - px + cy;
                            int ix = u >> 16;
                            int iy = v >> 16;

                            int ix1;
                            int iy1;
                            if (ix >= srcW - 1) {
                                ix1 = ix;
                            } else {
                                ix1 = ix + 1;
                            }
                            if (iy >= srcH - 1) {
                                iy1 = iy;
                            } else {
                                iy1 = iy + 1;
                            }

                            // Pixels whose sample square lies entirely outside the source take the
                            // fill colour; a square that hangs one pixel over the top or left edge
                            // is still sampled.
                            if (ix1 < 0 || ix >= srcW || iy1 < 0 || iy >= srcH) {
                                dst[y * outWidth + x] = f;
                                continue;
                            }

                            int w = u - (ix << 16); // fractional part
                            int h = v - (iy << 16);
                            int invW = 65536 - w;
                            int invH = 65536 - h;

                            // Example: v just below zero gives iy = -1 and iy1 = 0, so both rows
                            // read row 0 instead of indexing before the array.
                            if (iy < 0) {
                                iy = iy1;
                            }

                            if (ix < 0) {
                                ix = ix1;
                            }

                            int p00 = src[iy * srcW + ix];
                            int p10 = src[iy * srcW + ix1];
                            int p01 = src[iy1 * srcW + ix];
                            int p11 = src[iy1 * srcW + ix1];

                            long b00 = p00 & 0xFF;
                            long g00 = p00 >> 8 & 0xFF;
                            long r00 = p00 >> 16 & 0xFF;

                            long b10 = p10 & 0xFF;
                            long g10 = p10 >> 8 & 0xFF;
                            long r10 = p10 >> 16 & 0xFF;

                            long b01 = p01 & 0xFF;
                            long g01 = p01 >> 8 & 0xFF;
                            long r01 = p01 >> 16 & 0xFF;

                            long b11 = p11 & 0xFF;
                            long g11 = p11 >> 8 & 0xFF;
                            long r11 = p11 >> 16 & 0xFF;

                            // corner alphas; samples clamped at an edge count as transparent
                            long a;
                            // Example: with srcW 12, ix 11 also makes ix1 11, so b and d become 0
                            // and pixels fade along the right edge; c and d fade the same way at
                            // the bottom row. A square shifted in from over the top or left edge
                            // loses a as well, as does any source that is one pixel wide or tall.
                            if ((ix != 0 || ix1 != ix) && (iy != 0 || iy != iy1)) {
                                a = p00 >>> 24;
                            } else {
                                a = 0;
                            }

                            long c;
                            if ((ix != 0 || ix1 != ix) && (iy != srcH - 1 || iy != iy1)) {
                                c = p01 >>> 24;
                            } else {
                                c = 0;
                            }

                            long b;
                            if ((ix != srcW - 1 || ix1 != ix) && (iy != 0 || iy != iy1)) {
                                b = p10 >>> 24;
                            } else {
                                b = 0;
                            }

                            long d;
                            if ((ix != srcW - 1 || ix1 != ix) && (iy != srcH - 1 || iy != iy1)) {
                                d = p11 >>> 24;
                            } else {
                                d = 0;
                            }

                            // The weights are 16.16, so the four corner products sum to 2^32, and
                            // the shifts by 32 bring each sum back into 0 to 255; as in the
                            // scaling mode, colours are also weighted by alpha and divided by 255.
                            long alpha = invH * (invW * a + w * b)
                                    + h * (invW * c + w * d);

                            int blue = (int) ((invH * (invW * b00 * a + w * b10
                                    * b)
                                    + h * (invW * b01 * c + w * b11 * d))
                                    / 255L >>> 32);
                            int green = (int) ((invH * (invW * g00 * a + w * g10
                                    * b)
                                    + h * (invW * g01 * c + w * g11 * d))
                                    / 255L >>> 32);
                            int red = (int) ((invH * (invW * r00 * a + w * r10
                                    * b)
                                    + h * (invW * r01 * c + w * r11 * d))
                                    / 255L >>> 32);

                            // interpolate alpha

                            alpha >>>= 32;

                            int argb = ((byte) alpha & 0xFF) << 24
                                    | ((byte) red & 0xFF) << 16
                                    | ((byte) green & 0xFF) << 8
                                    | (byte) blue & 0xFF;

                            dst[y * outWidth + x] = argb;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Rotates a w by h ARGB buffer by angle with a fill of 0 and returns the result as an image of
     * the new size; scratch must hold the rotated area, which is larger than w * h for angles that
     * are not a quarter turn.
     */
    public static Image renderTransformed(
            int[] argb,
            int[] scratch,
            int w,
            int h,
            int angle
    ) {
        transformParams[0] = 1;
        transformParams[1] = FixedMath.sin(angle) << 2;
        transformParams[2] = FixedMath.cos(angle) << 2;
        transformParams[3] = 0;

        applyTransform(argb, w, h, scratch, true);

        return Image.createRGBImage(scratch, outWidth, outHeight, true);
    }

}
