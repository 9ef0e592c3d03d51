/*
 * Maps an input through state.a and records the result's sign in the two state flags e and f.
 */
package unnamed;

public final class StateFloatFunction implements ew1 {
  public final f00 state;

  public StateFloatFunction(f00 state) {
    super();
    this.state = state;
  }

  @Override
  public final float a(float amount) {
    float result;
    // NaN returns 0 and leaves both flags unchanged. A result of exactly 0 sets both flags to
    // false.
    if (Float.isNaN(amount)) {
      result = 0f;
    } else {
      result = ((Number)this.state.a.a(Float.valueOf(amount))).floatValue();
      this.state.e.setValue(Boolean.valueOf(result > 0f));
      this.state.f.setValue(Boolean.valueOf(result < 0f));
      return result;
    }
    return result;
  }
}
