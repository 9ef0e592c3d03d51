/*
 * Static helpers that read a double's IEEE 754 parts, its exponent and its significand, to test
 * for whole numbers and powers of two and to take a rounded base-2 logarithm. log2Ceiling relies
 * on isPowerOfTwo to decide whether the raw exponent must be raised by one.
 */
package unnamed;

import java.math.RoundingMode;

public abstract class DoubleMath {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0d);
    }

    /**
     * Finite and without fractional bits: the trailing zeros of the significand, implicit bit
     * included, must cover the bits below the exponent. For 3.0: exponent 1, 51 trailing zeros,
     * 52 - 51 = 1 <= 1, so true. For 2.5, 52 - 50 = 2, so false.
     */
    public static boolean isMathematicalInteger(double x) {
        return DoubleUtils.isFinite(x) && (x == 0.0d || 52 - Long.numberOfTrailingZeros(DoubleUtils.getSignificand(x)) <= Math.getExponent(x));
    }

    /**
     * Zero, negatives, NaN and infinities are rejected before the bit test.
     */
    public static boolean isPowerOfTwo(double x) {
        if (x <= 0.0d || !DoubleUtils.isFinite(x)) {
            return false;
        }
        long bits = DoubleUtils.getSignificand(x);
        // A power of two has exactly one set significand bit, and bits & (bits - 1) clears the
        // lowest one; 4.0 has only the implicit bit and passes, while 6.0 has a second bit and
        // fails.
        return ((bits - 1) & bits) == 0;
    }

    public static int log2Ceiling(double x) {
        // The mode is fixed to CEILING, so the result is Math.getExponent(x), plus one unless x is
        // an exact power of two: 5.0 has exponent 2 and gives 3, 8.0 has exponent 3 and gives 3,
        // and 0.75 has exponent -1 and gives 0.
        RoundingMode mode = RoundingMode.CEILING;
        boolean increment = false;
        if (x > 0.0d && DoubleUtils.isFinite(x)) {
            int exponent = Math.getExponent(x);
            // Math.getExponent returns less than -1022 only for subnormals and zero, and zero
            // cannot get here because of the x > 0 check.
            if (Math.getExponent(x) >= -1022) {
                boolean powerOfTwo;
                switch (mode) {
                    case UNNECESSARY:
                        if (!isPowerOfTwo(x)) {
                            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                        }
                        break;
                    case FLOOR:
                        break;
                    case CEILING:
                        increment = !isPowerOfTwo(x);
                        break;
                    case DOWN:
                        if (exponent < 0) {
                            increment = true;
                        }
                        powerOfTwo = isPowerOfTwo(x);
                        increment &= !powerOfTwo;
                        break;
                    case UP:
                        if (exponent >= 0) {
                            increment = true;
                        }
                        powerOfTwo = isPowerOfTwo(x);
                        increment &= !powerOfTwo;
                        break;
                    case HALF_EVEN:
                    case HALF_UP:
                    case HALF_DOWN:
                        {
                            // significand scaled into [1, 2)
                            double significand = Double.longBitsToDouble(Double.doubleToRawLongBits(x)
                                    & 0xfffffffffffffL | 0x3ff0000000000000L);
                            if (significand * significand > 2.0d) {
                                increment = true;
                            }
                            break;
                        }
                    default:
                        throw new AssertionError();
                }
                return increment ? exponent + 1 : exponent;
            }
            // subnormal: scale up by 2^52 and compensate
            return log2Ceiling(x * 4.503599627370496E15d) - 52;
        }
        // Zero, negative, NaN and infinite inputs all arrive here.
        ArgumentChecks.fail("x must be positive and finite");
        return 0;
    }
}
