/*
 * Composable lambda that holds the arguments for PanelComposables.deferredPanel and passes them
 * on, with the composer and a computed changed mask, each time it is invoked.
 */
package unnamed;

public final class DeferredContent extends LambdaBase implements Func2 {

    public final UiModifier modifier;
    public final long duration;
    public final Func2 leadingContent;
    public final Func2 trailingContent;
    public final ContentLambda footer;
    public final ContentShape shape;
    public final ContentLambda header;
    public final ContentLambda body;
    public final int spacing;
    public final long delay;

    public DeferredContent(UiModifier pr_modifier, ContentLambda pr_header, ContentLambda pr_footer, Func2 pr_leadingContent, Func2 pr_trailingContent, int pr_spacing, long pr_duration, long pr_delay, ContentShape pr_shape, ContentLambda pr_body, int pr_collapseDurationSeconds) {
        // super(2) gives the lambda its two parameters, the composer and the changed value.
        super(2);
        this.modifier = pr_modifier;
        this.header = pr_header;
        this.footer = pr_footer;
        this.leadingContent = pr_leadingContent;
        this.trailingContent = pr_trailingContent;
        this.spacing = pr_spacing;
        this.duration = pr_duration;
        this.delay = pr_delay;
        this.shape = pr_shape;
        this.body = pr_body;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        UiComposer $composer2 = (UiComposer) $composer;
        ((Number) $changed).intValue();
        // The mask comes from ChangedFlags.update on a fixed constant rather than from the
        // caller's changed argument, which is only unboxed.
        int $changedNorm = ChangedFlags.update(805306801);
        // Fields go in constructor order, followed by the composer and the mask. The result is
        // always VoidResult.
        PanelComposables.deferredPanel(this.modifier, this.header, this.footer, this.leadingContent, this.trailingContent, this.spacing, this.duration, this.delay, this.shape, this.body, $composer2, $changedNorm);
        return VoidResult.INSTANCE;
    }
}
