/*
 * Composable lambda that captures panel colors, typography, grid size, shapes, motion, spacing,
 * four icon modifiers, a click handler, configuration, gestures, density and text style. When it
 * runs and is not skipped, it wraps these values in a remembered PanelContent lambda and passes
 * that lambda, with the composer, to the captured content lambda.
 */
package unnamed;

public final class PanelContentLambda extends LambdaBase implements Func2 {

   public final PanelDensity density;
   public final PanelTextStyle textStyle;
   public final ContentLambda content;
   public final PanelShapes shapes;
   public final PanelSpacing spacing;
   public final PanelColors colors;
   public final PanelTypography typography;
   public final PanelConfig modifier;
   public final boolean enabled;
   public final Func1 gestures;
   public final PanelMotion motion;
   public final UiModifier primaryIcon;
   public final UiModifier secondaryIcon;
   public final UiModifier tertiaryIcon;
   public final UiModifier quaternaryIcon;
   public final ClickHandler onClick;
   public final int columns;
   public final int rows;

   public PanelContentLambda(ContentLambda pr_content, PanelColors pr_colors, PanelTypography pr_typography, int pr_columns, int pr_rows, PanelShapes pr_shapes, PanelMotion pr_motion, PanelSpacing pr_spacing, UiModifier pr_primaryIcon, UiModifier pr_secondaryIcon, UiModifier pr_tertiaryIcon, UiModifier pr_quaternaryIcon, ClickHandler pr_onClick, PanelConfig pr_modifier, boolean pr_enabled, Func1 pr_gestures, PanelDensity pr_density, PanelTextStyle pr_textStyle) {
      // super(2) means the lambda takes the composer and the changed flags.
      super(2);
      this.content = pr_content;
      this.colors = pr_colors;
      this.typography = pr_typography;
      this.columns = pr_columns;
      this.rows = pr_rows;
      this.shapes = pr_shapes;
      this.motion = pr_motion;
      this.spacing = pr_spacing;
      this.primaryIcon = pr_primaryIcon;
      this.secondaryIcon = pr_secondaryIcon;
      this.tertiaryIcon = pr_tertiaryIcon;
      this.quaternaryIcon = pr_quaternaryIcon;
      this.onClick = pr_onClick;
      this.modifier = pr_modifier;
      this.enabled = pr_enabled;
      this.gestures = pr_gestures;
      this.density = pr_density;
      this.textStyle = pr_textStyle;
   }

   @Override
   public final Object invoke(Object $composer, Object $changed) {
      UiComposer $composer2 = (UiComposer) $composer;
      int $changed2 = ((Number) $changed).intValue();
      // Low two bits equal to 2 mean the inputs are reported unchanged; if the composer is also
      // skipping, neither PanelContent nor content runs. For example, 6 & 3 = 2 qualifies and 7 &
      // 3 = 3 does not.
      if (($changed2 & 3) == 2 && $composer2.getSkipping()) {
         $composer2.skipToGroupEnd();
      } else {
         {
            
            // Every field except content is copied into a local for PanelContent; content is the
            // receiver of the final call, not an argument.
            PanelDensity density = this.density;
            PanelTextStyle textStyle = this.textStyle;
            PanelColors colors = this.colors;
            PanelTypography typography = this.typography;
            int columns = this.columns;
            int rows = this.rows;
            PanelShapes shapes = this.shapes;
            PanelMotion motion = this.motion;
            PanelSpacing spacing = this.spacing;
            UiModifier primaryIcon = this.primaryIcon;
            UiModifier secondaryIcon = this.secondaryIcon;
            UiModifier tertiaryIcon = this.tertiaryIcon;
            UiModifier quaternaryIcon = this.quaternaryIcon;
            ClickHandler onClick = this.onClick;
            PanelConfig modifier = this.modifier;
            boolean enabled = this.enabled;
            Func1 gestures = this.gestures;
            // PanelContent's arguments follow its constructor, not the field order. rememberLambda
            // gets a fixed integer key and the composer.
            ContentLambda panel = ComposableLambdas.rememberLambda(
                  2032502107,
                  new PanelContent(colors, typography, columns, rows, shapes, motion, spacing,
                    primaryIcon, secondaryIcon, tertiaryIcon, quaternaryIcon, onClick,
                    modifier, enabled, gestures, density, textStyle),
                  $composer2);
            
            // The changed value 6 handed to content has low bits 2, the same pattern the skip test
            // above reads as unchanged.
            Integer integer = 6;
            this.content.invoke(panel, $composer2, integer);
         }
      }
      return VoidResult.INSTANCE;
   }
}
