/*
 * Lazily creates and caches one edge effect per side, each with the holder's color and, once a
 * non-zero size is stored, that size. API 31 and later get their effects from EdgeEffectApi31,
 * older levels a GlowEdgeEffect. The static helpers treat a null effect as finished and as having
 * no distance.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.EdgeEffect;

public final class EdgeEffectHolder {
   public final Context context;
   public final int color;
   public long size;

   public EdgeEffect leftEffect;
   public EdgeEffect topEffect;
   public EdgeEffect rightEffect;
   public EdgeEffect bottomEffect;

   public EdgeEffect leftAnimator;
   public EdgeEffect topAnimator;
   public EdgeEffect rightAnimator;
   public EdgeEffect bottomAnimator;

   public EdgeEffectHolder(Context context, int color) {
      this.context = context;
      this.color = color;
      this.size = 0L;
   }

   public static boolean isActive(EdgeEffect edgeEffect) {
      return edgeEffect == null ? false : !edgeEffect.isFinished();
   }

   public static boolean hasDistance(EdgeEffect edgeEffect) {
      // Below API 31 this is always false.
      return edgeEffect == null ? false
         : (Build.VERSION.SDK_INT >= 31 ? EdgeEffectApi31.INSTANCE.getDistance(edgeEffect) : 0.0F) != 0.0F;
   }

   public final EdgeEffect createEdgeEffect() {
      EdgeEffect edgeEffect;
      if (Build.VERSION.SDK_INT >= 31) {
         edgeEffect = EdgeEffectApi31.INSTANCE.create(this.context, null);
      } else {
         edgeEffect = new GlowEdgeEffect(this.context);
      }

      edgeEffect.setColor(this.color);
      // A zero size is skipped, so effects made before a size is set keep their default size; size
      // is read only at creation, so changing it here does not resize cached effects.
      if (!PackedIntSize.sameValue(this.size, 0L)) {
         // Width is packed in the high 32 bits, height in the low 32 bits.
         long packedSize = this.size;
         // For a 1080 by 1920 size the packed value is (1080 << 32) | 1920; shifting right by 32
         // gives 1080, and masking the low 32 bits gives 1920.
         int width = (int)(packedSize >> 32);
         int height = (int)(packedSize & 4294967295L);
         edgeEffect.setSize(width, height);
      }

      return edgeEffect;
   }

   /**
    * Each side getter creates its effect on the first call and returns the same instance
    * afterward.
    */
   public final EdgeEffect getLeftEffect() {
      EdgeEffect current = this.leftEffect;
      EdgeEffect effect = current;
      if (current == null) {
         effect = this.createEdgeEffect();
         this.leftEffect = effect;
      }

      return effect;
   }

   public final EdgeEffect getBottomEffect() {
      EdgeEffect current = this.bottomEffect;
      EdgeEffect effect = current;
      if (current == null) {
         effect = this.createEdgeEffect();
         this.bottomEffect = effect;
      }

      return effect;
   }

   public final EdgeEffect getRightEffect() {
      EdgeEffect current = this.rightEffect;
      EdgeEffect effect = current;
      if (current == null) {
         effect = this.createEdgeEffect();
         this.rightEffect = effect;
      }

      return effect;
   }

   public final EdgeEffect getTopEffect() {
      EdgeEffect current = this.topEffect;
      EdgeEffect effect = current;
      if (current == null) {
         effect = this.createEdgeEffect();
         this.topEffect = effect;
      }

      return effect;
   }
}
