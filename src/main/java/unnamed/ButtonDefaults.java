/*
 * Composable helpers and padding constants built on a slot-based composer. Each composable opens a
 * restart group under a fixed integer key and packs a 3-bit change slot for each parameter into
 * int flag words. When every checked slot reads 'same' and the composer allows skipping, the body
 * is skipped; otherwise Toolbar feeds Surface, Surface feeds UiFunctions.dialog, Chip feeds
 * SurfaceLayout.render, and Card emits a layout node itself. A scope returned by endRestartGroup
 * gets a lambda that re-runs the composable with the same arguments.
 */
package unnamed;

public abstract class ButtonDefaults {
    public static final Padding DefaultPadding = new Padding(24.0F, 24.0F, 24.0F, 24.0F);

    public static final Padding SmallPadding;

    public static final Padding LargePadding;

    static {
        androidx.compose.foundation.layout.a.b(16.0F, 7);
        // SmallPadding and LargePadding come from the same helper call with 7 as the second
        // argument and differ only in the first value, 16 versus 24.
        SmallPadding = androidx.compose.foundation.layout.a.b(16.0F, 7);
        LargePadding = androidx.compose.foundation.layout.a.b(24.0F, 7);

    }

    public static final void Chip(ComposableBlock label, UiModifier modifier,
                        ComposableSlot leadingIcon, ComposableSlot trailingIcon, ContainerShape onClick, long textStyle, long color,
                        long shape, long elevation, long top, SlotComposer composer, int text) {
        composer.startRestartGroup(1522575799);
        // Change flags of the parameters; the group is skipped when none changed.
        int dirty = text | 0x30 | (composer.changedInstance(null) ? 256 : 128)
                | (composer.changedInstance(leadingIcon) ? 2048 : 1024)
                | (composer.changedInstance(trailingIcon) ? 16384 : 8192)
                | (composer.changed(onClick) ? 131072 : 65536) | (composer.changed(textStyle) ? 1048576 : 524288)
                | (composer.changed(0.0F) ? 8388608 : 4194304) | (composer.changed(color) ? 67108864 : 33554432)
                | (composer.changed(shape) ? 536870912 : 268435456);
        // The second flag word holds elevation in slot 0 (4 changed, 2 same) and top in slot 1 (32
        // changed, 16 same).
        int dirty1 = (composer.changed(elevation) ? 4 : 2) | (composer.changed(top) ? 32 : 16);
        UiModifier usedModifier;
        // 0x12492492 is the 'same' bit of all ten slots in the first word with bit 0 clear, and 18
        // is that pattern for dirty1's two slots. If top changed, dirty1 is 2|32 = 34, and 34 &
        // 0x13 = 2, not 18, so the body runs.
        if ((0x12492493 & dirty) == 306783378 && (dirty1 & 0x13) == 18 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            usedModifier = modifier;
        } else {
            ComposableBlock body = LambdaCache.remember(-2126308228,
                    new ChipContent(leadingIcon, trailingIcon, shape, elevation, top, color, label), composer);
            // Shifting right by 12 moves onClick's slot from bits 16-18 to bits 4-6 and
            // textStyle's from bits 19-21 to bits 7-9, their argument positions in render; dirty
            // >> 9 & 0xe000 moves the slot of 0.0F from bits 22-24 to bits 13-15.
            int shifted = dirty >> 12;
            EmptyModifier fill = EmptyModifier.INSTANCE;
            SurfaceLayout.render(fill, onClick, textStyle, 0L, 0.0F, body, composer,
                    shifted & 0x380 | (shifted & 0x70 | 0xc00006) | dirty >> 9 & 0xe000, 104);
            // The restart lambda gets the modifier used in this pass: the caller's when the body
            // was skipped, EmptyModifier when it ran.
            usedModifier = fill;
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new ChipRecompose(label, usedModifier, leadingIcon, trailingIcon, onClick, textStyle, color,
                    shape, elevation, top, text);
        }
    }

    public static final void Card(ComposableBlock content, SlotComposer composer, int i) {
        composer.startRestartGroup(586821353);
        // Card computes no flags of its own, so it skips only when the caller's word i has bit 0
        // clear and bits 2, 16 and 128 all set.
        if ((i & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The policy is created only while the slot holds the EMPTY marker, so the first
            // composition stores it and later passes reuse that instance.
            Object remembered = composer.rememberedValue();
            if (remembered == SlotMarkers.EMPTY) {
                remembered = new PolicyLambda(6);
                composer.updateRememberedValue(remembered);
            }
            LayoutPolicy policy = (LayoutPolicy) remembered;
            int keyHash = CoreKt.currentKeyHash(composer);
            LocalsMap locals = composer.currentLocals();
            UiModifier materialized = UiFunctions.materialize(composer, EmptyModifier.INSTANCE);
            NodeFactory factory = NodeOps.CONSTRUCTOR;
            // Emit the layout node, creating it on first composition.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            Updaters.set(composer, NodeOps.SET_MEASURE_POLICY, policy);
            Updaters.set(composer, NodeOps.SET_LOCALS, locals);
            KeyHashSetter setKeyHash = NodeOps.SET_KEY_HASH;
            // The key hash is written on insertion or when the remembered value differs from the
            // current hash, so an unchanged node gets no write.
            if (composer.inserting || !CoreKt.isEqual(composer.rememberedValue(), keyHash)) {
                NodeKeys.update(keyHash, composer, keyHash, setKeyHash);
            }
            Updaters.set(composer, NodeOps.SET_MODIFIER, materialized);
            content.invoke(composer, 6);
            composer.endGroup(true);
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new ContentLambda(content, i, 0);
        }
    }

    public static final void Surface(Callback onClick, UiModifier modifier,
                        AnimationOptions enabled, ComposableBlock content, SlotComposer composer,
                        int changed) {
        composer.startRestartGroup(-1922902937);
        int dirty;
        // When the caller left a slot as zero the composer compares the argument here; a non-zero
        // slot from the caller is kept as given.
        if ((changed & 6) == 0) {
            dirty = (composer.changedInstance(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(modifier) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changed(enabled) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changedInstance(content) ? 2048 : 1024;
        }
        // With all four slots unchanged dirty is 2|16|128|1024 = 1170, which the 0x493 mask keeps,
        // so the group is skipped; a changed onClick gives 1172, and 1172 & 0x493 = 1168, so the
        // body runs.
        if ((dirty & 0x493) == 1170 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The flags keep onClick's slot in place and move enabled's slot from bits 7-9 to bits
            // 4-6, its position as dialog's second argument; 0x180 is a fixed value for the third.
            UiFunctions.dialog(onClick, enabled,
                    LambdaCache.remember(905289008, new SurfaceContent(modifier, content), composer), composer,
                    dirty >> 3 & 0x70 | (dirty & 0xe | 0x180));
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new SurfaceRecompose(onClick, modifier, enabled, content, changed, 0);
        }

    }

    public static final void Toolbar(Callback content, ComposableBlock modifier,
                        UiModifier navigationIcon, ComposableSlot actions, ComposableSlot title, ComposableSlot containerColor,
                        ContainerShape contentColor, long tonalElevation, long color, long shadowElevation, long windowInsets,
                        AnimationOptions options, SlotComposer composer, int changed, int changed1) {
        composer.startRestartGroup(-919826268);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changedInstance(content) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(modifier) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changed(navigationIcon) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changedInstance(actions) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.changedInstance(null) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composer.changedInstance(title) ? 131072 : 65536;
        }
        if ((changed & 0x180000) == 0) {
            dirty |= composer.changedInstance(containerColor) ? 1048576 : 524288;
        }
        if ((changed & 0xc00000) == 0) {
            dirty |= composer.changed(contentColor) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            dirty |= composer.changed(tonalElevation) ? 67108864 : 33554432;
        }
        if ((changed & 0x30000000) == 0) {
            dirty |= composer.changed(color) ? 536870912 : 268435456;
        }
        int dirty1;
        if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (composer.changed(shadowElevation) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        if ((changed1 & 0x30) == 0) {
            dirty1 |= composer.changed(windowInsets) ? 32 : 16;
        }
        if ((changed1 & 0x180) == 0) {
            dirty1 |= composer.changed(0.0F) ? 256 : 128;
        }
        int dirty2 = (changed1 & 0xc00) == 0 ? dirty1 | (composer.changed(options) ? 2048 : 1024) : dirty1;
        // Skipping needs all ten slots of dirty and the four of dirty2 to read 'same'.
        if ((dirty & 0x12492493) == 306783378 && (dirty2 & 0x493) == 1170 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Surface receives content as onClick, navigationIcon as modifier and options as
            // enabled, so the flags move navigationIcon's slot from bits 7-9 to bits 4-6 and
            // options' slot from dirty2's bits 10-12 to bits 7-9; 0xc00 is a fixed value for the
            // body's slot.
            Surface(content, navigationIcon, options,
                    LambdaCache.remember(-1852840226, new ToolbarContent(title, containerColor, contentColor,
                            tonalElevation, color, shadowElevation, windowInsets, actions, modifier), composer),
                    composer, dirty & 0xe | 0xc00 | dirty >> 3 & 0x70 | dirty2 >> 3 & 0x380);
        }
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new ToolbarRecompose(content, modifier, navigationIcon, actions, title, containerColor,
                    contentColor, tonalElevation, color, shadowElevation, windowInsets, options, changed, changed1, 0);
        }
    }
}
