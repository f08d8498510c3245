/*
 * Draws a horizontal seek bar whose filled part and knob follow a 0-to-1 position and lets the
 * user drag that position with the mouse. Each render frame pulls the position from
 * progressSupplier unless a drag is under way. Press starts a drag, movement updates it and
 * release ends it, and each of these steps pushes the new position to onChange.
 */
package com.fenvavio.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_6382;

/**
 * Simple draggable seek slider widget.
 */
public class SeekSlider extends class_339 {

    /**
     * Position read from progressSupplier while idle and set from the mouse while dragging.
     */
    private double value;
    private final Supplier<Double> progressSupplier;
    private final Consumer<Double>  onChange;
    /**
     * While true, render leaves value alone so the supplier cannot pull the knob back under the
     * mouse.
     */
    private boolean dragging = false;

    public SeekSlider(int x, int y, int width, int height,
                      Supplier<Double> progressSupplier,
                      Consumer<Double> onChange) {
        super(x, y, width, height, class_2561.method_43473());
        this.progressSupplier = progressSupplier;
        // Taken as given here; it only passes through method_15350 with bounds 0.0 and 1.0 at the
        // first idle render.
        this.value            = progressSupplier.get();
        this.onChange         = onChange;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!dragging) value = class_3532.method_15350(progressSupplier.get(), 0.0, 1.0);

        int lineY = method_46427() + field_22759 / 2;
        int lineX1 = method_46426();
        int lineX2 = method_46426() + field_22758;

        // Track line
        context.method_25294(lineX1, lineY - 1, lineX2, lineY + 1, 0xFF555555);

        // Progress fill
        int fillX = (int)(lineX1 + value * field_22758);
        // With lineX1 = 100, field_22758 = 200 and value 0.5, fillX is 200, so the fill covers the
        // left half.
        context.method_25294(lineX1, lineY - 1, fillX, lineY + 1, 0xFF1DB954);

        // Knob
        int r = 4;
        // This rectangle and the next overlap into a cross, leaving the knob's corners undrawn.
        context.method_25294(fillX - r + 1, lineY - r,     fillX + r - 1, lineY + r,     0xFF1DB954);
        context.method_25294(fillX - r,     lineY - r + 1, fillX + r,     lineY + r - 1, 0xFF1DB954);
        context.method_25294(fillX - 2,     lineY - 2,     fillX + 2,     lineY + 2,     0xFFFFFFFF);
    }

    @Override
    protected void method_47399(class_6382 builder) {}

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        dragging = true;
        updateValue(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        // Movement without an earlier press is ignored.
        if (dragging) updateValue(click.comp_4798());
    }

    @Override
    public void method_25357(class_11909 click) {
        // A release with no drag in progress is ignored, so onChange does not fire for it.
        if (dragging) {
            dragging = false;
            updateValue(click.comp_4798());
        }
    }

    private void updateValue(double mouseX) {
        // The mouse offset from method_46426 is divided by field_22758. At mouseX 150 with a left
        // edge of 100 and a field_22758 of 200, that gives 0.25.
        value = class_3532.method_15350((mouseX - method_46426()) / field_22758, 0.0, 1.0);
        onChange.accept(value);
    }
}
