/**
 * Fixed-point arithmetic with 14 fraction bits (16384 is 1.0).
 * Angles are in radians: 25735 is pi/2, 51471 is pi and 102942 is 2*pi.
 */
public final class FixedMath {
    static {
        // The result is discarded.
        divide(2949120, 51471);
    }

    static final int toFixed(int value) {
        return value << 14;
    }

    /**
     * Rounds half away from zero by rounding the magnitude of negatives. For example, 24576 (1.5)
     * has fraction 8192 and gives 2, while -24576 has low bits 8192, which become 16384-8192=8192,
     * so it gives -1-1=-2.
     */
    static final int toIntRound(int value) {
        int fraction = value & 16383;
        if (value > 0) {
            if (fraction >= 8192) {
                value = (value >> 14) + 1;
            } else {
                value >>= 14;
            }

            return value;
        } else {
            if (fraction > 0) {
                fraction = 16384 - fraction;
            }

            if (fraction >= 8192) {
                value = -(-value >> 14) - 1;
            } else {
                value = -(-value >> 14);
            }

            return value;
        }
    }

    /**
     * Truncates toward zero, so -24576 (-1.5) gives -1, and 24576 gives 1.
     */
    static final int toIntFloor(int value) {
        if (value >= 0) {
            value >>= 14;
        } else {
            value = -(-value >> 14);
        }

        return value;
    }

    /**
     * The 64-bit product is shifted back by 14 and clamped to the int range instead of wrapping.
     * For example, multiply(32768, 24576) gives 49152, which is 2.0*1.5=3.0.
     */
    static final int multiply(int a, int b) {
        long c;
        if (Math.abs(c = (long) a * (long) b >> 14) > 2147483647L) {
            if (c >= 0) {
                c = Integer.MAX_VALUE;
            } else {
                c = Integer.MIN_VALUE;
            }
        }

        return (int) c;
    }

    /**
     * Shifting by 28 and then back by 14 leaves 14 fraction bits. For example, divide(16384, 8192)
     * gives 32768 (2.0). An out-of-range quotient throws, and b of 0 throws from the long
     * division.
     */
    static final int divide(int a, int b) {
        long c;
        if (Math.abs(c = ((long) a << 28) / (long) b >> 14) > 2147483647L) {
            throw new RuntimeException();
        } else {
            return (int) c;
        }
    }

    // Newton iteration with a fixed count of 8 steps.
    static final int sqrt(int value) {
        if (value == 0) {
            return 0;
        } else {
            // The start guess is (value+1.0)/2.
            int guess = value + 16384 >> 1;

            for (int i = 0; i < 8; ++i) {
                guess = guess + divide(value, guess) >> 1;
            }

            return guess;
        }
    }

    static final int sin(int degree) {
        int sign = 1;
        if (degree < 0) {
            degree = -degree;
            sign = -1;
        }

        int quadrantSign = 1;
        // Magnitudes above 2*pi are reduced modulo 2*pi.
        if (degree > 102942) {
            degree %= 102942;
        }

        // Folds the angle into [0, pi/2]: the second quadrant mirrors about pi/2, the third shifts
        // by pi and the fourth mirrors about 2*pi. The last two negate the result.
        if (degree > 25735 && degree <= 51471) {
            degree = 51471 - degree;
        } else if (degree > 51471 && degree <= 77206) {
            degree -= 51471;
            quadrantSign = -1;
        } else if (degree > 77206) {
            degree = 102942 - degree;
            quadrantSign = -1;
        }

        // Polynomial approximation on [0, pi/2].
        int squared = multiply(degree, degree);
        // Horner form of x*(1 + x^2*(c1 + c2*x^2)), built on the squared value.
        int poly = multiply(124, squared);
        poly -= 2720;
        poly = multiply(poly, squared);
        poly += 16384;
        return sign * quadrantSign * multiply(poly, degree);
    }

    static int cos(int value) {
        // Uses cos(x) = sin(pi/2 - x).
        return sin(25735 - value);
    }

    static int atan2(int a, int b) {
        // A zero b gives +pi/2 or -pi/2 from the sign of a alone.
        if (b == 0) {
            if (a >= 0) {
                return 25735;
            } else {
                return -25735;
            }
        }
        int sign = 1;
        if (a < 0) {
            sign = -1;
            a = -a;
        }

        int ratio = divide(a, b);
        int octant = 0;
        // Ratios above 1.0 in magnitude are inverted, so the polynomial only sees [-1, 1]. The
        // octant records the later correction.
        if (ratio > 16384) {
            ratio = divide(16384, ratio);
            octant = 1;
        } else if (ratio < -16384) {
            ratio = divide(16384, ratio);
            octant = 2;
        }

        // Here scaled is ratio/sqrt(1+ratio^2). The angle then comes as pi/2 minus sqrt(1-scaled)
        // times a cubic in scaled.
        int scaled = divide(ratio, sqrt(16384 + multiply(ratio, ratio)));
        int root = sqrt(16384 - scaled);
        int poly = multiply(-307, scaled);
        poly += 1216;
        poly = multiply(poly, scaled);
        poly -= 3475;
        poly = multiply(poly, scaled);
        poly += 25734;
        int angle = 25735 - multiply(root, poly);
        if (octant == 1) {
            angle = 25735 - angle;
        } else if (octant == 2) {
            angle = -25735 - angle;
        }

        int abs = Math.abs(angle);
        // A positive b keeps |angle| with the sign of a, and a negative b uses pi minus it.
        if (b > 0) {
            return sign * abs;
        }
        return sign * (51471 - abs);
    }

}
