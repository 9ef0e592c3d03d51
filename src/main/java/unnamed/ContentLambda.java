/*
 * A two-argument composable callback whose behaviour is picked by variant: variants 0 and 3 hand
 * content to ContentFrames.frame and ContentWrappers.wrap with fixed changed flags, variant 1
 * emits a column layout node around content, variant 2 emits a 56 by 56 box around it, and any
 * other variant just calls content. The first argument is always the UiComposer; the second is a
 * changed-flags number that variants 1, 2 and the default read to decide whether to skip.
 */
package unnamed;

public final class ContentLambda extends LambdaBase implements Callback2 {
    public final int variant;
    public final ComposableContent content;

    /**
     * The middle int is not stored, so this constructor builds the same state as the two-argument
     * one.
     */
    public ContentLambda(ComposableContent content, int unused, int variant) {
        super(2);
        this.variant = variant;
        this.content = content;
    }

    public ContentLambda(ComposableContent content, int variant) {
        super(2);
        this.variant = variant;
        this.content = content;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int variant = this.variant;
        EmptyModifier modifier = EmptyModifier.INSTANCE;
        Unit unit = Unit.INSTANCE;
        ComposableContent content = this.content;
        switch (variant) {
            case 0: {
                UiComposer composer = (UiComposer) first;
                // The value 439 goes through ChangedFlags.update before reaching
                // ContentFrames.frame; the second argument is not read in this variant.
                ContentFrames.frame(content, composer, ChangedFlags.update(439));
                return unit;
            }
            case 1: {
                UiComposer composer = (UiComposer) first;
                // Skip when nothing changed and the composer allows skipping
                if ((((Number) second).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Column layout node holding the content
                    ColumnPolicy measurePolicy = ColumnPolicies.create(ComposeUtils.topArrangement, Alignments.columnAlignment, composer, 0);
                    // Key hash, locals and the materialized modifier are gathered before the node
                    // starts, then written onto it by the setters below.
                    int keyHash = ListUtils.currentKeyHash(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ComposeUtils.materialize(composer, modifier);
                    NodeFactory factory = NodeOps.constructor;
                    // On first composition (inserting) a new node is built from
                    // NodeOps.constructor; on recomposition the existing node is reused, and the
                    // setters then update it.
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    NodeSetters.set(composer, NodeOps.setMeasurePolicy, measurePolicy);
                    NodeSetters.set(composer, NodeOps.setLocals, locals);
                    KeyHashSetter setKeyHash = NodeOps.setKeyHash;
                    // The key hash is written only when inserting or when the remembered value
                    // differs, so an unchanged recomposition skips the write.
                    if (composer.inserting || !ListUtils.areEqual(composer.rememberedValue(), keyHash)) {
                        NodeUpdates.updateKeyHash(keyHash, composer, keyHash, setKeyHash);
                    }
                    NodeSetters.set(composer, NodeOps.setModifier, materialized);
                    Integer changed = 6;
                    // Content receives the column scope and a changed value of 6 rather than the
                    // incoming flags.
                    content.invoke(ColumnScopes.INSTANCE, composer, changed);
                    // Closes the node opened by startReusableNode; each branch that starts a node
                    // ends it before returning.
                    composer.end(true);
                }
                return unit;
            }
            case 2: {
                UiComposer composer = (UiComposer) first;
                if ((((Number) second).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // 56 x 56 box holding the content
                    UiModifier sized = androidx.compose.foundation.layout.b.a(modifier, 56.0F, 56.0F);
                    BoxPolicy measurePolicy = BoxPolicies.create(Alignments.boxAlignment, false);
                    int keyHash = ListUtils.currentKeyHash(composer);
                    LocalsMap locals = composer.currentLocals();
                    UiModifier materialized = ComposeUtils.materialize(composer, sized);
                    NodeFactory factory = NodeOps.constructor;
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(factory);
                    } else {
                        composer.useNode();
                    }
                    NodeSetters.set(composer, NodeOps.setMeasurePolicy, measurePolicy);
                    NodeSetters.set(composer, NodeOps.setLocals, locals);
                    KeyHashSetter setKeyHash = NodeOps.setKeyHash;
                    if (composer.inserting || !ListUtils.areEqual(composer.rememberedValue(), keyHash)) {
                        NodeUpdates.updateKeyHash(keyHash, composer, keyHash, setKeyHash);
                    }
                    NodeSetters.set(composer, NodeOps.setModifier, materialized);
                    content.invoke(composer, 0);
                    composer.end(true);
                }
                return unit;
            }
            case 3: {
                UiComposer composer = (UiComposer) first;
                ContentWrappers.wrap(content, composer, ChangedFlags.update(7));
                return unit;
            }
            default: {
                UiComposer composer = (UiComposer) first;
                // Other variants emit no node of their own; content is called with changed value
                // 0.
                if ((((Number) second).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    content.invoke(composer, 0);
                }
                return unit;
            }
        }
    }
}
