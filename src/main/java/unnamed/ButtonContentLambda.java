/*
 * Composable body of a clickable surface. When the call can't be skipped, it chains the caller's
 * modifier with a minimum interactive size, then a surface built from the shape, resolved color,
 * border and the padding value in pixels, then a click handler with a remembered indication. It
 * then emits one layout node that uses a content-aligned box measure policy, sets its measure
 * policy, local map, key hash and modifier, and runs the content inside it before closing the
 * node.
 */
package unnamed;

import androidx.compose.material3.MinimumInteractiveModifier;

public final class ButtonContentLambda extends BaseLambda implements Function2 {
   public final UiModifier modifier;
   public final Creator shape;
   public final long color;
   public final float elevation;
   public final OutlineStyle border;
   public final ChangeHandler interactionSource;
   public final boolean enabled;
   public final Result onClick;
   public final float padding;
   public final ComposableLambda content;

   public ButtonContentLambda(
      UiModifier modifier,
      Creator shape,
      long color,
      float elevation,
      OutlineStyle border,
      ChangeHandler interactionSource,
      boolean enabled,
      Result onClick,
      float padding,
      ComposableLambda content
   ) {
      super(2);
      this.modifier = modifier;
      this.shape = shape;
      this.color = color;
      this.elevation = elevation;
      this.border = border;
      this.interactionSource = interactionSource;
      this.enabled = enabled;
      this.onClick = onClick;
      this.padding = padding;
      this.content = content;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      ComposerState composer = (ComposerState) composerArg;
      // Skips only when the low two bits of changed equal 2 and the composer is skipping. For
      // example, changed 6 gives 6 & 3 = 2 and may skip, while changed 1 gives 1 and always
      // recomposes.
      if ((((Number) changedArg).intValue() & 3) != 2 || !composer.isSkipping()) {
         EmptyModifier emptyModifier = RootModifier.EMPTY;
         MinimumInteractiveModifier minimumInteractive = MinimumInteractiveModifier.INSTANCE;
         UiModifier sizedModifier = this.modifier.then(minimumInteractive);
         long surfaceColor = SurfaceHelpers.resolveColor(this.color, this.elevation, composer);
         Object density = composer.consume(CompositionLocals.LOCAL_DENSITY);
         float padding = this.padding;
         // Density comes from the composition local, so the pixel value follows the current screen
         // density.
         float paddingPx = ((Density) density).toPx(padding);
         UiModifier surfaceModifier = SurfaceHelpers.applySurface(sizedModifier, this.shape, surfaceColor, this.border, paddingPx);
         IndicationSpec indication = Indications.remember(composer, 0, 7);
         UiModifier clickableModifier = androidx.compose.foundation.a.d(
            surfaceModifier, this.interactionSource, indication, this.enabled, null, this.onClick, 24);
         MeasurePolicy measurePolicy = BoxLayouts.measurePolicy(Alignments.CONTENT_ALIGNMENT, true);
         int keyHash = CommonHelpers.compositeKeyHash(composer);
         LocalValueMap localMap = composer.currentLocalMap();
         UiModifier materialized = ModifierMaterializer.materialize(composer, clickableModifier);
         NodeFactory factory = NodeSetters.CONSTRUCTOR;

         // Emit the layout node that hosts the content.
         composer.startReusableNode();
         // A fresh node is created while inserting; otherwise the existing node at this slot is
         // reused.
         if (composer.inserting) {
            composer.createNode(factory);
         } else {
            composer.useNode();
         }
         Updaters.set(composer, NodeSetters.SET_MEASURE_POLICY, measurePolicy);
         Updaters.set(composer, NodeSetters.SET_LOCAL_MAP, localMap);
         KeyHashSetter keyHashSetter = NodeSetters.SET_KEY_HASH;
         // The key hash is written only on insert or when the remembered value differs, which
         // avoids a redundant update on recomposition.
         if (composer.inserting || !CommonHelpers.isEqual(composer.rememberedValue(), keyHash)) {
            Outlines.applyKeyHash(keyHash, composer, keyHash, keyHashSetter);
         }
         Updaters.set(composer, NodeSetters.SET_MODIFIER, materialized);
         Integer changed = 0;
         this.content.invoke(composer, changed);
         composer.endNode(true);
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   }
}
