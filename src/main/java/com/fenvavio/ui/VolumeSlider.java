/*
 * Draws a horizontal volume bar whose filled part and knob reach a fraction of the widget width,
 * and turns mouse presses and drags into a new fraction between 0 and 1. A press sets the dragging
 * flag and updates the value, drags update only while that flag is set, and a release clears it.
 * Every update passes the new value to the callback.
 */
package com.fenvavio.ui;

import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_6382;

public class VolumeSlider extends class_339 {
    /**
     * Fraction of the bar that is filled, kept within 0 to 1.
     */
    private double value;
    private final Consumer<Double> onChange;
    private boolean dragging = false;

    public VolumeSlider(int x, int y, int width, int height, double value, Consumer<Double> onChange) {
        super(x, y, width, height, class_2561.method_43473());
        // Clamping here keeps the fill from drawing past the bar ends, and the callback is not
        // called for the starting value.
        this.value = class_3532.method_15350(value, 0.0, 1.0);
        this.onChange = onChange;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int lineY = method_46427() + field_22759 / 2;
        int lineX1 = method_46426();
        int lineX2 = method_46426() + field_22758;

        // Пустая линия громкости
        context.method_25294(lineX1, lineY - 1, lineX2, lineY + 1, 0xFFAAAAAA);

        // Активная линия громкости
        int fillX = (int)(lineX1 + value * field_22758);
        context.method_25294(lineX1, lineY - 1, fillX, lineY + 1, 0xFF1DB954);

        // Ромб ползунка
        int r = 5; // половина размера ромба
        // Two overlapping rectangles, one narrower and taller and one wider and shorter, form a
        // knob with cut corners.
        context.method_25294(fillX - r + 1, lineY - r, fillX + r - 1, lineY + r, 0xFF1DB954);
        context.method_25294(fillX - r, lineY - r + 1, fillX + r, lineY + r - 1, 0xFF1DB954);

        // Центр ромба для контраста
        context.method_25294(fillX - 2, lineY - 2, fillX + 2, lineY + 2, 0xFFFFFFFF);

        // Текст громкости
        String text = class_2561.method_43469("fenvavio.volume", (int)(value * 100)).getString();
        // The label starts 25 pixels left of the bar centre and 6 pixels below the widget bottom.
        context.method_25303(
                class_310.method_1551().field_1772,
                text,
                lineX1 + field_22758 / 2 - 25,
                method_46427() + field_22759 + 6,
                0xFFFFFFFF
        );
    }


    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        dragging = true;
        updateValue(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        // Drags that arrive without a prior press leave the value unchanged.
        if (dragging) updateValue(click.comp_4798());
    }

    @Override
    public void method_25357(class_11909 click) {
        dragging = false;
    }

    private void updateValue(double mouseX) {
        // For example, a bar starting at x 100 with width 200 and the mouse at 150 gives 0.25, and
        // any point left of 100 clamps to 0.
        this.value = class_3532.method_15350((mouseX - method_46426()) / field_22758, 0.0, 1.0);
        onChange.accept(this.value);
    }



    @Override
    protected void method_47399(class_6382 builder) {

    }
}
