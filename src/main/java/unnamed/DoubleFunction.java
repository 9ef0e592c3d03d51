package unnamed;

/** Maps one double value to another. */
public interface DoubleFunction {

    /**
     * Returns the value that t maps to.
     */
    public double apply(double t);

}
