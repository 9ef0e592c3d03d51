/*
 * Holds the saved fields of a suspended call. p stores the resumed value in result, sets label's
 * sign bit, and calls f02.k again with this object, then returns COROUTINE_SUSPENDED.
 */
package unnamed;

public final class ResumableContinuation extends fu {
  public f02 savedOwner;
  public dc0 savedInput;
  public g02 savedState;
  public dp0 savedHandle;
  public Object result;
  public int label;
  public final f02 owner;

  @Override
  public final Object p(Object object) {
    this.result = object;
    this.label |= Integer.MIN_VALUE;
    f02.k(this.owner, null, this);
    return ov.COROUTINE_SUSPENDED;
  }

  public ResumableContinuation(f02 owner, eu continuation) {
    super(continuation);
    this.owner = owner;
  }
}
