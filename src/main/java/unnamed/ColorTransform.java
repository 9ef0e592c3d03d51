/*
 * Converts packed colors between color space models, optionally scaling the three intermediate
 * components per channel. The three-argument constructor adapts RGB-model endpoints and computes
 * the scale, then fills the fields through the four-argument one. transformPixel reads the
 * channels, maps them through targetSpace, applies the scale and rebuilds the color through
 * pivotSpace.
 */
package unnamed;

/**
 * Converts packed colors between color spaces, with an optional per-channel scale.
 */
public class ColorTransform {
  public final ColorSpaceModel sourceSpace;
  public final ColorSpaceModel targetSpace;
  public final ColorSpaceModel pivotSpace;
  public final float[] scale;

  private static ColorSpaceModel convertIfNeeded(ColorSpaceModel space) {
    // Spaces that match the model constant scaleFor also treats as RGB are adapted; all others are
    // returned unchanged.
    return ColorModels.sameModel(space.model, 12884901888L) ? ColorSpaceAdapters.adapt(space) : space;
  }

  // Only mode 3 with exactly one RGB endpoint gets a scale: the ratio of the two white points.
  private static float[] scaleFor(ColorSpaceModel userSource, ColorSpaceModel userTarget, int blendMode) {
    if (blendMode != 3) {
      return null;
    }
    boolean sourceRgb = ColorModels.sameModel(userSource.model, 12884901888L);
    boolean targetRgb = ColorModels.sameModel(userTarget.model, 12884901888L);
    // Both endpoints RGB, or neither, gives no scale.
    if (sourceRgb == targetRgb) {
      return null;
    }
    WhitePoint whitePoint = ((RgbSpace) (sourceRgb ? userSource : userTarget)).whitePoint;
    float[] srcWhite = sourceRgb ? whitePoint.toXyz() : KioskHelpers.d50Xyz;
    float[] dstWhite = targetRgb ? whitePoint.toXyz() : KioskHelpers.d50Xyz;
    return new float[]{srcWhite[0] / dstWhite[0], srcWhite[1] / dstWhite[1], srcWhite[2] / dstWhite[2]};
  }

  /** Adapts RGB endpoints and derives the optional white-point scale. */
  public ColorTransform(ColorSpaceModel userSource, ColorSpaceModel userTarget, int blendMode) {
    // The field roles shift here: the unadapted target becomes sourceSpace, the adapted source
    // becomes targetSpace and the adapted target becomes pivotSpace.
    this(
        userTarget,
        convertIfNeeded(userSource),
        convertIfNeeded(userTarget),
        scaleFor(userSource, userTarget, blendMode));
  }

  public ColorTransform(ColorSpaceModel sourceSpace, ColorSpaceModel targetSpace, ColorSpaceModel pivotSpace, float[] scale) {
    this.sourceSpace = sourceSpace;
    this.targetSpace = targetSpace;
    this.pivotSpace = pivotSpace;
    this.scale = scale;
  }

  /** Converts one packed color through this transform. */
  public long transformPixel(long color) {
    float r = ColorBits.red(color);
    float g = ColorBits.green(color);
    float b = ColorBits.blue(color);
    float a = ColorBits.alpha(color);
    long pivot = targetSpace.toXy(r, g, b);
    // toXy packs two floats as raw bits, high 32 bits first, and toZ supplies the third component.
    float p0 = Float.intBitsToFloat((int) (pivot >> 32));
    float p1 = Float.intBitsToFloat((int) (pivot & 4294967295L));
    float p2 = targetSpace.toZ(r, g, b);
    float rAdj, gAdj, bAdj;
    if (scale != null) {
      rAdj = p0 * scale[0];
      gAdj = p1 * scale[1];
      bAdj = p2 * scale[2];
    } else {
      rAdj = p0;
      gAdj = p1;
      bAdj = p2;
    }
    // Alpha skips the scale and goes to toColor together with sourceSpace.
    return pivotSpace.toColor(rAdj, gAdj, bAdj, a, sourceSpace);
  }
}
