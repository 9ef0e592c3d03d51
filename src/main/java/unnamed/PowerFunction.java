/*
 * Transfer function that clamps negative input to 0, then raises it to 1/exponent in mode 0 or to
 * exponent in any other mode.
 */
package unnamed;

public final class PowerFunction implements TransferFunction {
    public final int mode;
    public final double exponent;

    public PowerFunction(double exponent, int mode) {
        this.mode = mode;
        this.exponent = exponent;
    }

    @Override
    public final double apply(double t) {
        double result;
        switch (this.mode) {
            case 0:
                double y = t;
                double result2 = y < 0.0d ? 0.0d : y;
                // For example, exponent 2.2, mode 0 and t 0.25 give 0.25^(1/2.2) ≈ 0.533.
                result = Math.pow(result2, 1.0d / this.exponent);
                break;
            default:
                double x = t;
                double result3 = x < 0.0d ? 0.0d : x;
                result = Math.pow(result3, this.exponent);
                break;
        }
        return result;
    }
}
