import java.io.InputStream;

public final class PngImageDeriver implements Handler {
    private static byte[] fillPixel = new byte[3];
    private static byte[] workBuffer;
    private static byte[] outputBuffer;
    private static int bufferLength;
    private static byte[] resourceData;
    private static short[] filterOffsets;
    static final int[] skipIds = new int[384];
    static int skipCount = 0;
    private static int[] palette = new int[256];
    private static int[] defaultPalette = new int[256];
    private static int imageIndex = 0;
    private static byte[] groupData = null;
    private static int groupLength = 0;

    public static void addSkipId(int id) {
        if (id < 0 || id > 333) {
            return;
        }
        for (int i = 0; i < skipCount; i++) {
            if (skipIds[i] == id) {
                return;
            }
        }
        if (skipCount < 384) {
            skipIds[skipCount++] = id;
        }
    }

    public static final byte[] transformImage(byte[] imageData, int offset, int length, int ops, int filterId, int tintId) {
        int chunkType;
        int chunkLength;
        if (ops == 0 && filterId < 0 && tintId < 0) {
            return imageData;
        }
        int srcPos = offset;
        int dstPos = 0;
        if (workBuffer == null) {
            workBuffer = new byte[8968];
        }
        System.arraycopy(imageData, offset, workBuffer, 0, 8);
        boolean flipHorizontal = (ops & 1) != 0;
        boolean flipVertical = (ops & 2) != 0;
        boolean invertColors = (ops & 4) != 0;
        boolean grayscale = (ops & 8) != 0;
        boolean colorSwap = (ops & 112) != 0;
        boolean applyFilter = filterId >= 0;
        boolean needsPixelProcessing = invertColors || grayscale || colorSwap || applyFilter;
        srcPos += 8;
        dstPos += 8;
        int imageWidth = 0;
        int imageHeight = 0;
        byte bitDepth = 0;
        int sampleMask = 0;
        int bytesPerRow = 0;
        int pixelsPerByte = 0;
        int channels = 1;
        byte colorType = 0;
        while (srcPos < offset + length - 8) {
            // Nothing left to change: copy the remaining chunks unchanged
            if (!needsPixelProcessing && !flipHorizontal && !flipVertical) {
                System.arraycopy(imageData, srcPos, workBuffer, dstPos, offset + length - srcPos);
                break;
            }
            chunkLength = ByteUtils.readIntN(imageData, srcPos, 4);
            chunkType = ByteUtils.readIntN(imageData, srcPos + 4, 4);
            System.arraycopy(imageData, srcPos, workBuffer, dstPos, chunkLength + 12);
            if (chunkType == 1229472850) {
                imageWidth = ByteUtils.readIntN(imageData, srcPos + 8, 4);
                imageHeight = ByteUtils.readIntN(imageData, srcPos + 12, 4);
                bitDepth = imageData[srcPos + 16];
                colorType = imageData[srcPos + 17];
                if (colorType != 3 && (colorType & 2) != 0) {
                    channels = 3;
                }
                if ((colorType & 4) != 0) {
                    channels++;
                }
                // Bytes per pixel (at least one)
                channels = (bitDepth - 1) * channels / 8 + 1;
                pixelsPerByte = 8 / bitDepth;
                if (pixelsPerByte == 0) {
                    pixelsPerByte = 1;
                }
                sampleMask = (1 << bitDepth) - 1;
                bytesPerRow = imageWidth * bitDepth / 8 * channels + 1;
                if (((imageWidth * bitDepth) % 8) != 0) {
                    bytesPerRow++;
                }
            } else if (colorType == 3 && needsPixelProcessing && chunkType == 1347179589) {
                boolean isPLTEChunkModified = false;

                // Replace palette colors
                if (applyFilter) {
                    int filterOffset = filterOffsets[filterId];
                    int pos = filterOffset + 1;
                    int alphaShift = resourceData[filterOffset] & 255;
                    int alphaCount = ByteUtils.readIntN(resourceData, pos, 2);
                    pos += 2;
                    int colorCount = ByteUtils.readIntN(resourceData, pos, 2);
                    pos += 2;
                    int colorAlphaCount = ByteUtils.readIntN(resourceData, pos, 2);
                    pos += 2;
                    int replaceCount = ByteUtils.readIntN(resourceData, pos, 2);
                    pos += 2;

                    if (colorCount > 0) {
                        int reading = pos + (alphaCount << 1);
                        for (int i = 0; i < colorCount; ++i) {
                            int entryPos = dstPos + 8 + (255 & resourceData[reading++]) * 3;
                            workBuffer[entryPos++] = resourceData[reading++];
                            workBuffer[entryPos++] = resourceData[reading++];
                            workBuffer[entryPos] = resourceData[reading++];
                        }
                        isPLTEChunkModified = true;
                    }
                    if (colorAlphaCount > 0) {
                        int reading = pos + (alphaCount << 1) + (colorCount << 2);
                        for (int i = 0; i < colorAlphaCount; ++i) {
                            int entryPos = dstPos + 8 + (255 & resourceData[reading++]) * 3;
                            workBuffer[entryPos++] = resourceData[reading++];
                            workBuffer[entryPos++] = resourceData[reading++];
                            workBuffer[entryPos] = resourceData[reading++];
                            ++reading;
                        }
                        isPLTEChunkModified = true;
                    }
                    if (replaceCount > 0) {
                        int reading = pos + (alphaCount << 1) + (colorCount << 2) + colorAlphaCount * 5;
                        for (int i = 0; i < replaceCount; ++i) {
                            byte oldRed = resourceData[reading++];
                            byte oldGreen = resourceData[reading++];
                            byte oldBlue = resourceData[reading++];

                            int palettePos = dstPos + 8;
                            for (int entry = 0; entry < chunkLength / 3; ++entry) {
                                if (oldRed == workBuffer[palettePos] && oldGreen == workBuffer[palettePos + 1] && oldBlue == workBuffer[palettePos + 2]) {
                                    workBuffer[palettePos] = resourceData[reading];
                                    workBuffer[palettePos + 1] = resourceData[reading + 1];
                                    workBuffer[palettePos + 2] = resourceData[reading + 2];
                                    isPLTEChunkModified = true;
                                }
                                palettePos += 3;
                            }
                            reading += 3;
                        }
                    }
                    if (alphaShift == 0 && alphaCount == 0 && colorAlphaCount == 0) {
                        applyFilter = false;
                    }
                }

                // Swap channels, gray out or invert each palette entry
                if (colorSwap || grayscale || invertColors) {
                    int palettePos = dstPos + 8;
                    int swapMode = ops & 112;
                    for (int j = 0; j < chunkLength / 3; ++j) {
                        if (colorSwap) {
                            if (swapMode == 80) {
                                byte temp = workBuffer[palettePos];
                                workBuffer[palettePos] = workBuffer[palettePos + 2];
                                workBuffer[palettePos + 2] = temp;
                            } else if (swapMode == 64) {
                                byte temp = workBuffer[palettePos];
                                workBuffer[palettePos] = workBuffer[palettePos + 2];
                                workBuffer[palettePos + 2] = workBuffer[palettePos + 1];
                                workBuffer[palettePos + 1] = temp;
                            } else if (swapMode == 48) {
                                byte temp = workBuffer[palettePos];
                                workBuffer[palettePos] = workBuffer[palettePos + 1];
                                workBuffer[palettePos + 1] = workBuffer[palettePos + 2];
                                workBuffer[palettePos + 2] = temp;
                            } else if (swapMode == 32) {
                                byte temp = workBuffer[palettePos];
                                workBuffer[palettePos] = workBuffer[palettePos + 1];
                                workBuffer[palettePos + 1] = temp;
                            } else if (swapMode == 16) {
                                byte temp = workBuffer[palettePos + 1];
                                workBuffer[palettePos + 1] = workBuffer[palettePos + 2];
                                workBuffer[palettePos + 2] = temp;
                            }
                            isPLTEChunkModified = true;
                        }
                        if (grayscale) {
                            int gray = ((workBuffer[palettePos] & 0xFF) + (workBuffer[palettePos + 1] & 0xFF) + (workBuffer[palettePos + 2] & 0xFF)) / 3;
                            workBuffer[palettePos] = (byte)gray;
                            workBuffer[palettePos + 1] = (byte)gray;
                            workBuffer[palettePos + 2] = (byte)gray;
                            isPLTEChunkModified = true;
                        }
                        if (invertColors) {
                            workBuffer[palettePos] = (byte)(255 - workBuffer[palettePos]);
                            workBuffer[palettePos + 1] = (byte)(255 - workBuffer[palettePos + 1]);
                            workBuffer[palettePos + 2] = (byte)(255 - workBuffer[palettePos + 2]);
                            isPLTEChunkModified = true;
                        }
                        palettePos += 3;
                    }
                    needsPixelProcessing = false;
                }
                if (isPLTEChunkModified) {
                    int crcValue = ByteUtils.crc32(workBuffer, dstPos + 4, chunkLength + 4);
                    ByteUtils.writeIntAt(workBuffer, crcValue, dstPos + chunkLength + 8, 4);
                }
            } else if (colorType == 3 && applyFilter && chunkType == 1951551059) {
                int filterOffset = filterOffsets[filterId];
                int pos = filterOffset + 1;

                int alphaShift = resourceData[filterOffset] & 0xFF;
                int alphaCount = ByteUtils.readIntN(resourceData, pos, 2);
                pos += 2;
                int colorCount = ByteUtils.readIntN(resourceData, pos, 2);
                pos += 2;
                int colorAlphaCount = ByteUtils.readIntN(resourceData, pos, 2);
                pos += 2;
                pos += 2;

                // Shift every transparency value, clamped to 0..255
                if (alphaShift != 0) {
                    for (int i = 0; i < chunkLength; i++) {
                        int alpha = (workBuffer[dstPos + 8 + i] & 0xFF) + alphaShift;
                        if (alpha < 0) {
                            alpha = 0;
                        } else if (alpha > 255) {
                            alpha = 255;
                        }
                        workBuffer[dstPos + 8 + i] = (byte)alpha;
                    }
                }

                // Per-index transparency values
                for (int i = 0; i < alphaCount; i++) {
                    workBuffer[dstPos + 8 + (resourceData[pos] & 0xFF)] = resourceData[pos + 1];
                    pos += 2;
                }
                int reading = pos + colorCount * 4;
                // Transparency part of the color and alpha entries
                for (int i = 0; i < colorAlphaCount; i++) {
                    workBuffer[dstPos + 8 + (resourceData[reading] & 0xFF)] = resourceData[reading + 4];
                    reading += 5;
                }

                if (alphaCount > 0 || colorAlphaCount > 0 || alphaShift != 0) {
                    int crcValue = ByteUtils.crc32(workBuffer, dstPos + 4, chunkLength + 4);
                    ByteUtils.writeIntAt(workBuffer, crcValue, dstPos + chunkLength + 8, 4);
                }
                applyFilter = false;
            } else if ((flipHorizontal || flipVertical) && chunkType == 1229209940) {
                int fillPixelOffset = dstPos + 15;
                int i;
                int j;
                if (flipHorizontal) {
                    i = imageWidth / 2 + imageWidth % 2;
                    j = imageHeight;
                } else {
                    i = imageWidth;
                    j = imageHeight / 2 + imageHeight % 2;
                }
                boolean oddMiddleColumn = flipHorizontal && flipVertical && imageWidth % 2 != 0;
                for (int x = 0; x < i; x++) {
                    if (oddMiddleColumn && x == i - 1) {
                        j /= 2;
                    }
                    for (int l = 0; l < j && (!oddMiddleColumn || x != i - 1 || l <= imageHeight / 2); l++) {
                        int k = l * bytesPerRow + 1 + x / pixelsPerByte * channels;
                        int srcSubPixel = x % pixelsPerByte;
                        int dstOffset;
                        int dstSubPixel;
                        if (flipHorizontal && flipVertical) {
                            dstOffset = (imageHeight - l - 1) * bytesPerRow + 1 + (imageWidth - x - 1) / pixelsPerByte * channels;
                            dstSubPixel = (imageWidth - x - 1) % pixelsPerByte;
                        } else if (flipHorizontal) {
                            dstOffset = l * bytesPerRow + 1 + (imageWidth - x - 1) / pixelsPerByte * channels;
                            dstSubPixel = (imageWidth - x - 1) % pixelsPerByte;
                        } else {
                            dstOffset = (imageHeight - l - 1) * bytesPerRow + 1 + x / pixelsPerByte * channels;
                            dstSubPixel = x % pixelsPerByte;
                        }
                        int srcShift = (pixelsPerByte - srcSubPixel - 1) * bitDepth;
                        int dstShift = (pixelsPerByte - dstSubPixel - 1) * bitDepth;
                        int srcIndex = k + fillPixelOffset;
                        int dstIndex = dstOffset + fillPixelOffset;
                        for (int c = 0; c < channels; c++) {
                            int srcSample = workBuffer[srcIndex + c] >> srcShift & sampleMask;
                            int dstSample = workBuffer[dstIndex + c] >> dstShift & sampleMask;
                            workBuffer[srcIndex + c] &= ~(sampleMask << srcShift);
                            workBuffer[dstIndex + c] &= ~(sampleMask << dstShift);
                            workBuffer[srcIndex + c] |= dstSample << srcShift;
                            workBuffer[dstIndex + c] |= srcSample << dstShift;
                        }
                    }
                }
                int checksum = ByteUtils.adler32(workBuffer, fillPixelOffset, chunkLength - 11);
                ByteUtils.writeIntAt(workBuffer, checksum, dstPos + chunkLength + 4, 4);
                int crcValue = ByteUtils.crc32(workBuffer, dstPos + 4, chunkLength + 4);
                ByteUtils.writeIntAt(workBuffer, crcValue, dstPos + chunkLength + 8, 4);
                flipHorizontal = false;
                flipVertical = false;
            }
            srcPos += chunkLength + 12;
            dstPos += chunkLength + 12;
        }
        return workBuffer;
    }

    public static final int[] decodeIndexedPixels(byte[] imageData, int pos, int bodyLength, int[] outputInfo) {
        boolean hasTransparency = false;
        boolean packedNibbles = false;
        int chunkPos = pos;
        chunkPos += 8;
        int width = 0;
        int height = 0;
        byte bitDepth = 0;
        byte colorType = 0;
        int[] pixels = null;
        int chunkLength;
        while (chunkPos < pos + bodyLength - 8) {
            chunkLength = ByteUtils.readIntN(imageData, chunkPos, 4);
            int chunkType = ByteUtils.readIntN(imageData, chunkPos + 4, 4);
            if (chunkType == 1229472850) {
                width = ByteUtils.readIntN(imageData, chunkPos + 8, 4);
                height = ByteUtils.readIntN(imageData, chunkPos + 12, 4);
                bitDepth = imageData[chunkPos + 16];
                colorType = imageData[chunkPos + 17];
            } else if (colorType == 3 && chunkType == 1347179589) {
                int entryPos = chunkPos + 8;
                int colorCount = chunkLength / 3;
                System.arraycopy(defaultPalette, 0, palette, 0, defaultPalette.length);

                if (colorCount <= 16 && bitDepth == 4) {
                    packedNibbles = true;
                }
                for (int i = 0; i < colorCount; i++) {
                    palette[i] = 0xFF000000;
                    palette[i] |= imageData[entryPos + 2] & 0xFF;
                    palette[i] |= (imageData[entryPos + 1] & 0xFF) << 8;
                    palette[i] |= (imageData[entryPos] & 0xFF) << 16;
                    entryPos += 3;
                }
            } else if (colorType == 3 && chunkType == 1951551059) {
                int alphaPos = chunkPos + 8;
                for (int i = 0; i < chunkLength; i++) {
                    palette[i] &= 0xFFFFFF;
                    palette[i] |= imageData[alphaPos] << 24;
                    alphaPos++;
                }
                hasTransparency = true;
            } else if (colorType == 3 && chunkType == 1229209940) {
                if (!hasTransparency) {
                    return null;
                }
                int dataPos = chunkPos + 8;
                if ((imageData[dataPos + 1] & 0xE0) != 0) {
                    return null;
                }

                pixels = new int[width * height];
                int blockPos = dataPos + 6;
                int outPos = 0;
                int rowPos = blockPos + 1;
                try {
                    if (packedNibbles) {
                        for (int y = 0; y < height; ++y) {
                            for (int x = 1; x < width + 1; ++x) {
                                pixels[x - 1 + outPos] = palette[(255 & imageData[(x + 1) / 2 + rowPos]) >>> (x % 2 << 2) & 15];
                            }
                            outPos += width;
                            rowPos += (width + 1) / 2 + 1;
                        }
                    } else {
                        for (int y = 0; y < height; ++y) {
                            for (int x = 1; x < width + 1; ++x) {
                                pixels[x - 1 + outPos] = palette[255 & imageData[x + rowPos]];
                            }
                            outPos += width;
                            rowPos += width + 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            chunkPos += chunkLength + 12;
        }
        outputInfo[0] = width;
        outputInfo[1] = height;
        return pixels;
    }

    private static void copyRotatedRegion(int src, int dst, int width, int height, int rotation, int channels) {
        int rotatedWidth;
        int rotatedHeight;
        if (rotation != 0) {
            rotatedWidth = height;
            rotatedHeight = width;
        } else {
            rotatedWidth = width;
            rotatedHeight = height;
        }
        int rotatedRowLength = rotatedWidth * channels + 1;
        int srcRowLength = width * channels + 1;
        for (int y = 0; y < rotatedHeight; y++) {
            int rowStart = dst + y * rotatedRowLength;
            outputBuffer[rowStart] = 0;
            for (int x = 0; x < rotatedWidth; x++) {
                int srcY;
                int srcX;

                if (rotation < 0) {
                    srcX = y;
                    srcY = height - x - 1;
                } else if (rotation > 0) {
                    srcX = width - y - 1;
                    srcY = x;
                } else {
                    srcX = width - x - 1;
                    srcY = height - y - 1;
                }

                for (int i = 0; i < channels; i++) {
                    outputBuffer[rowStart + x * channels + 1 + i] = workBuffer[15 + srcY * srcRowLength + srcX * channels + 1 + i];
                }
            }
        }
    }

    public static void loadFilterTable() {
        if (resourceData != null) {
            return;
        }
        InputStream stream = MainCanvas.resourceAnchor.getClass().getResourceAsStream("/f");
        resourceData = new byte[11517];
        ByteUtils.readFully(stream, resourceData, 0, 11517);
        int filterCount = resourceData[0] & 255;
        short entryOffset = 1;
        filterOffsets = new short[filterCount];

        for (int i = 0; i < filterCount; ++i) {
            filterOffsets[i] = entryOffset;
            entryOffset += 9
                    + (ByteUtils.readIntN(resourceData, entryOffset + 1, 2) << 1)
                    + (ByteUtils.readIntN(resourceData, entryOffset + 3, 2) << 2)
                    + ByteUtils.readIntN(resourceData, entryOffset + 5, 2) * 5
                    + ByteUtils.readIntN(resourceData, entryOffset + 7, 2) * 6;
        }

    }

    public static void resetState() {
        imageIndex = 0;
        ResourceStream.reset();
        groupData = new byte[8968];
        groupLength = 0;
    }

    public static void releaseBuffers() {
        groupData = null;
        workBuffer = null;
        outputBuffer = null;
    }

    public static void loadImageGroups(long mask, boolean count) {
        int loadedCount = 1;
        try {
            do {
                if (imageIndex >= 333) {
                    Timer.finish();
                    return;
                }
                Timer.setProgress(imageIndex);
                long groupFlags = ResourceStream.readLong();
                boolean loadGroup = skipCount > 0 || (groupFlags & mask) != 0;

                int dataLength = ResourceStream.readInt();
                if (loadGroup) {
                    ++loadedCount;

                    groupLength = dataLength;
                    ResourceStream.readFully(groupData, 0, dataLength);

                    int imageCount = ResourceStream.readUnsignedShort();
                    int baseIndex = imageIndex;
                    for (int i = 0; i < imageCount; ++i) {
                        long flags = ResourceStream.readLong();
                        boolean selected = (flags & mask) != 0;
                        if (!selected) {
                            for (int d = 0; d < skipCount; ++d) {
                                if (imageIndex == skipIds[d]) {
                                    selected = true;
                                    break;
                                }
                            }
                        }
                        if (selected) {
                            int imageKind = ResourceStream.readUnsignedByte();
                            int extraValue = ResourceStream.readUnsignedShort();
                            if (extraValue >= '\uffff') {
                                extraValue = -1;
                            }
                            int id = ResourceStream.readUnsignedByte();
                            if (id >= 255) {
                                id = -1;
                            }

                            if (MainCanvas.images[imageIndex] == null) {
                                MainCanvas.loadImage(imageIndex, groupData, 0, groupLength, baseIndex, imageKind, extraValue, id, flags);
                            }
                        } else {
                            ResourceStream.skipBytes(4);
                        }
                        ++imageIndex;
                    }

                    int derivedCount = ResourceStream.readUnsignedShort();
                    for (int i = 0; i < derivedCount; ++i) {
                        long derivedFlags = ResourceStream.readLong();
                        boolean derive = skipCount > 0 || (derivedFlags & mask) != 0;
                        if (derive) {
                            byte[] source = groupData;
                            int sourceLength = groupLength;
                            if (workBuffer == null) {
                                workBuffer = new byte[8968];
                            }
                            if (outputBuffer == null) {
                                outputBuffer = new byte[32768];
                            }
                            bufferLength = sourceLength;
                            int srcPos = 0;
                            int dstPos = 0;
                            System.arraycopy(source, 0, outputBuffer, 0, 8);
                            srcPos += 8;
                            dstPos += 8;

                            boolean processChunks = true;
                            int width = 0;
                            int height = 0;
                            int ihdrPos = 0;
                            int ihdrLength = 0;
                            int trnsPos = -1;
                            int trnsLength = 0;
                            byte transparentIndex = -1;
                            int bytesPerPixel = 1;
                            byte colorType = 0;
                            while (srcPos < sourceLength - 8) {
                                if (!processChunks) {
                                    System.arraycopy(source, srcPos, outputBuffer, dstPos, sourceLength - srcPos);
                                    dstPos += sourceLength - srcPos;
                                    break;
                                }
                                int chunkLength = ByteUtils.readIntN(source, srcPos, 4);
                                int chunkType = ByteUtils.readIntN(source, srcPos + 4, 4);
                                if (chunkType == 1229472850) {
                                    width = ByteUtils.readIntN(source, srcPos + 8, 4);
                                    height = ByteUtils.readIntN(source, srcPos + 12, 4);
                                    byte bitDepth = source[srcPos + 16];
                                    if (bitDepth != 8) {
                                        throw new RuntimeException("DeriveImage error, Unsupported Color Depth!");
                                    }

                                    colorType = source[srcPos + 17];
                                    if (colorType != 3) {
                                        transparentIndex = 0;
                                    }
                                    if (colorType != 3 && (colorType & 2) != 0) {
                                        bytesPerPixel = 3;
                                    }
                                    if ((colorType & 4) != 0) {
                                        ++bytesPerPixel;
                                    }

                                    System.arraycopy(source, srcPos, outputBuffer, dstPos, chunkLength + 12);
                                    ihdrPos = dstPos;
                                    ihdrLength = chunkLength;
                                    srcPos += chunkLength + 12;
                                    dstPos += chunkLength + 12;
                                } else if (chunkType == 1951551059) {
                                    System.arraycopy(source, srcPos, outputBuffer, dstPos, chunkLength + 12);
                                    trnsPos = dstPos;
                                    trnsLength = chunkLength;
                                    transparentIndex = -1;
                                    srcPos += chunkLength + 12;
                                    dstPos += chunkLength + 12;
                                } else if (chunkType == 1229209940) {
                                    System.arraycopy(source, srcPos, workBuffer, 0, chunkLength + 12);
                                    System.arraycopy(source, srcPos, outputBuffer, dstPos, 15);
                                    int dataStart = dstPos + 15;
                                    int idatLength = chunkLength;
                                    int opCount = ResourceStream.readUnsignedByte();

                                    for (int op = 0; op < opCount; ++op) {
                                        int opType = ResourceStream.readUnsignedByte();
                                        switch (opType) {
                                            case 1: {
                                                int sine = ResourceStream.readInt();
                                                int cosine = ResourceStream.readInt();
                                                if (cosine != 65536 && cosine != -65536 && sine != 65536 && sine != -65536) {
                                                    // Background palette index for pixels outside the source
                                                    if (transparentIndex < 0) {
                                                        transparentIndex = 0;
                                                        if (trnsPos >= 0) {
                                                            int lowestAlpha = 255;
                                                            for (int k = 0; k < trnsLength; ++k) {
                                                                int alpha = outputBuffer[trnsPos + 8 + k] & 0xFF;
                                                                if (alpha < lowestAlpha) {
                                                                    lowestAlpha = alpha;
                                                                    transparentIndex = (byte) k;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    long cosWidth = (long) cosine * width;
                                                    long cosHeight = (long) cosine * height;
                                                    long sinWidth = (long) sine * width;
                                                    long sinHeight = (long) sine * height;
                                                    int newWidth = (int) (Math.max(Math.max(Math.max(Math.abs(cosWidth + sinHeight),
                                                            Math.abs(cosWidth - sinHeight)), Math.abs(-cosWidth + sinHeight)),
                                                            Math.abs(-cosWidth - sinHeight)) >> 16);
                                                    int newHeight = (int) (Math.max(Math.max(Math.max(Math.abs(sinWidth + cosHeight),
                                                            Math.abs(sinWidth - cosHeight)), Math.abs(-sinWidth + cosHeight)),
                                                            Math.abs(-sinWidth - cosHeight)) >> 16);
                                                    int srcRowLength = width * bytesPerPixel + 1;
                                                    int dstRowLength = newWidth * bytesPerPixel + 1;
                                                    int halfHeight = newHeight / 2;
                                                    int shiftX = width - newWidth << 15;
                                                    int shiftY = height - newHeight << 15;
                                                    int startX = (newWidth << 15) - cosine * (newWidth - 1 >> 1);
                                                    int startY = (newHeight << 15) - sine * (newWidth - 1 >> 1);
                                                    int maxX = (width << 16) - 1;
                                                    int maxY = (height << 16) - 1;

                                                    for (int row = 0; row < newHeight; ++row) {
                                                        int srcX = startX + sine * (halfHeight - row) + shiftX;
                                                        int srcY = startY - cosine * (halfHeight - row) + shiftY;
                                                        outputBuffer[dataStart + row * dstRowLength] = 0;

                                                        for (int col = 0; col < newWidth; ++col) {
                                                            if (srcX >= 0 && srcY >= 0 && srcX <= maxX && srcY <= maxY) {
                                                                for (int c = 0; c < bytesPerPixel; ++c) {
                                                                    outputBuffer[dataStart + row * dstRowLength + col * bytesPerPixel + 1 + c] = workBuffer[15
                                                                            + (srcY >> 16) * srcRowLength + (srcX >> 16) * bytesPerPixel + 1 + c];
                                                                }
                                                            } else if (colorType != 3) {
                                                                for (int c = 0; c < bytesPerPixel; ++c) {
                                                                    if (c == fillPixel.length) {
                                                                        outputBuffer[dataStart + row * dstRowLength + col * bytesPerPixel + 1 + c] = 0;
                                                                    } else {
                                                                        outputBuffer[dataStart + row * dstRowLength + col * bytesPerPixel + 1 + c] = fillPixel[c];
                                                                    }
                                                                }
                                                            } else {
                                                                outputBuffer[dataStart + row * dstRowLength + col * bytesPerPixel + 1] = transparentIndex;
                                                            }

                                                            srcX += cosine;
                                                            srcY += sine;
                                                        }
                                                    }

                                                    idatLength += dstRowLength * newHeight - srcRowLength * height;
                                                    width = newWidth;
                                                    height = newHeight;
                                                    break;
                                                }
                                                // Right-angle rotation or half turn
                                                copyRotatedRegion(15, dataStart, width, height, sine, bytesPerPixel);
                                                if (sine != 0) {
                                                    int rotatedWidth = height;
                                                    int rotatedHeight = width;
                                                    idatLength += (rotatedWidth * bytesPerPixel + 1) * rotatedHeight - (width * bytesPerPixel + 1) * height;
                                                    width = rotatedWidth;
                                                    height = rotatedHeight;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                int scaleX = ResourceStream.readUnsignedShort();
                                                int scaleY = ResourceStream.readUnsignedShort();
                                                int newWidth = width * scaleX / 100;
                                                int newHeight = height * scaleY / 100;
                                                int srcRow = 15;
                                                int dstRow = dataStart;
                                                int srcRowLength = width * bytesPerPixel + 1;
                                                int dstRowLength = newWidth * bytesPerPixel + 1;
                                                int stepX = newWidth << 1;
                                                int stepY = newHeight << 1;
                                                int spanX = width << 1;
                                                int spanY = height << 1;
                                                int errorY = spanY - stepY;

                                                for (int row = 0; row < newHeight; ++row) {
                                                    int src = srcRow + 1;
                                                    int dst = dstRow + 1;
                                                    outputBuffer[dataStart + row * dstRowLength] = 0;
                                                    int errorX = spanX - stepX;

                                                    for (int col = 0; col < newWidth; ++col) {
                                                        for (int c = 0; c < bytesPerPixel; ++c) {
                                                            outputBuffer[dst + c] = workBuffer[src + c];
                                                        }
                                                        dst += bytesPerPixel;
                                                        for (; errorX >= 0; errorX -= stepX) {
                                                            src += bytesPerPixel;
                                                        }
                                                        errorX += spanX;
                                                    }

                                                    for (; errorY >= 0; errorY -= stepY) {
                                                        srcRow += srcRowLength;
                                                    }
                                                    dstRow += dstRowLength;
                                                    errorY += spanY;
                                                }

                                                idatLength += dstRowLength * newHeight - srcRowLength * height;
                                                width = newWidth;
                                                height = newHeight;
                                                break;
                                            }
                                            case 0: {
                                                int cropX = ResourceStream.readUnsignedShort();
                                                int cropY = ResourceStream.readUnsignedShort();
                                                int cropWidth = ResourceStream.readUnsignedShort();
                                                int cropHeight = ResourceStream.readUnsignedShort();
                                                if (cropWidth <= width && cropHeight <= height) {
                                                    if (width == cropWidth && height == cropHeight) {
                                                        if (op == opCount - 1) {
                                                            System.arraycopy(workBuffer, 15, outputBuffer, dataStart, idatLength - 3);
                                                        }
                                                        continue;
                                                    }

                                                    for (int row = 0, srcRow = cropY; row < cropHeight; ++row, ++srcRow) {
                                                        outputBuffer[dataStart + row * (cropWidth * bytesPerPixel + 1)] = workBuffer[15 + srcRow * (width * bytesPerPixel + 1)];
                                                        System.arraycopy(workBuffer, 15 + srcRow * (width * bytesPerPixel + 1) + 1 + cropX * bytesPerPixel, outputBuffer,
                                                                dataStart + row * (cropWidth * bytesPerPixel + 1) + 1, cropWidth * bytesPerPixel);
                                                    }

                                                    idatLength += (cropWidth * bytesPerPixel + 1) * cropHeight - (width * bytesPerPixel + 1) * height;
                                                    width = cropWidth;
                                                    height = cropHeight;
                                                } else {
                                                    throw new RuntimeException("Crop error, cropped image bigger than original!");
                                                }
                                                break;
                                            }
                                            default:
                                                throw new RuntimeException(new StringBuffer()
                                                        .append("Unknown derived operation type: ").append(opType)
                                                        .toString());
                                        }

                                        if (op < opCount - 1) {
                                            System.arraycopy(outputBuffer, dstPos, workBuffer, 0, idatLength + 12);
                                        }
                                    }

                                    ByteUtils.writeIntAt(outputBuffer, idatLength, dstPos, 4);

                                    // Stored deflate block length and its complement
                                    int rawLength = (width * bytesPerPixel + 1) * height;
                                    outputBuffer[dstPos + 11] = (byte) rawLength;
                                    outputBuffer[dstPos + 12] = (byte) (rawLength >> 8);
                                    outputBuffer[dstPos + 13] = (byte) ~rawLength;
                                    outputBuffer[dstPos + 14] = (byte) (~rawLength >> 8);

                                    // Adler32 checker.
                                    int checksum = ByteUtils.adler32(outputBuffer, dataStart, idatLength - 11);
                                    ByteUtils.writeIntAt(outputBuffer, checksum, dstPos + idatLength + 4, 4);

                                    // Update the IDAT chunk's CRC32 checksum.
                                    int crcValue = ByteUtils.crc32(outputBuffer, dstPos + 4, idatLength + 4);
                                    ByteUtils.writeIntAt(outputBuffer, crcValue, dstPos + idatLength + 8, 4);
                                    processChunks = false;

                                    ByteUtils.writeIntAt(outputBuffer, width, ihdrPos + 8, 4);
                                    ByteUtils.writeIntAt(outputBuffer, height, ihdrPos + 12, 4);
                                    int headerCrc = ByteUtils.crc32(outputBuffer, ihdrPos + 4, ihdrLength + 4);
                                    ByteUtils.writeIntAt(outputBuffer, headerCrc, ihdrPos + ihdrLength + 8, 4);
                                    srcPos += chunkLength + 12;
                                    dstPos += idatLength + 12;
                                } else {
                                    System.arraycopy(source, srcPos, outputBuffer, dstPos, chunkLength + 12);
                                    srcPos += chunkLength + 12;
                                    dstPos += chunkLength + 12;
                                }
                            }

                            bufferLength = dstPos;
                            int derivedImageCount = ResourceStream.readUnsignedShort();
                            int derivedBaseIndex = imageIndex;

                            for (int j = 0; j < derivedImageCount; ++j) {
                                long flags = ResourceStream.readLong();
                                boolean selected = (flags & mask) != 0;
                                if (!selected) {
                                    for (int d = 0; d < skipCount; ++d) {
                                        if (imageIndex == skipIds[d]) {
                                            selected = true;
                                            break;
                                        }
                                    }
                                }
                                if (selected) {
                                    int imageKind = ResourceStream.readUnsignedByte();
                                    int extraValue = ResourceStream.readUnsignedShort();
                                    if (extraValue >= '\uffff') {
                                        extraValue = -1;
                                    }

                                    int id = ResourceStream.readUnsignedByte();
                                    if (id >= 255) {
                                        id = -1;
                                    }

                                    if (MainCanvas.images[imageIndex] == null) {
                                        MainCanvas.loadImage(imageIndex, outputBuffer, 0, bufferLength, derivedBaseIndex, imageKind, extraValue, id, flags);
                                    }
                                } else {
                                    ResourceStream.skipBytes(4);
                                }
                                ++imageIndex;
                            }
                        } else {
                            int opCount = ResourceStream.readUnsignedByte();

                            for (int j = 0; j < opCount; ++j) {
                                ResourceStream.skipBytes("\u0008\u0008\u0004".charAt(ResourceStream.readUnsignedByte()));
                            }

                            int skippedCount = ResourceStream.readUnsignedShort();
                            ResourceStream.skipBytes(skippedCount * 12);
                            imageIndex += skippedCount;
                        }
                    }
                } else {
                    ResourceStream.skipBytes(dataLength);
                    int imageCount = ResourceStream.readUnsignedShort();
                    ResourceStream.skipBytes(imageCount * 12);
                    imageIndex += imageCount;

                    int derivedCount = ResourceStream.readUnsignedShort();
                    for (int i = 0; i < derivedCount; ++i) {
                        ResourceStream.skipBytes(8);
                        int opCount = ResourceStream.readUnsignedByte();

                        for (int j = 0; j < opCount; ++j) {
                            ResourceStream.skipBytes("\u0008\u0008\u0004".charAt(ResourceStream.readUnsignedByte()));
                        }

                        int skippedCount = ResourceStream.readUnsignedShort();
                        ResourceStream.skipBytes(skippedCount * 12);
                        imageIndex += skippedCount;
                    }
                }
            } while (loadedCount <= 10);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

}
