// Stand-in for the game: Minecraft's Screen (intermediary class_437). See README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public int field_22789; // width
    public int field_22790; // height
    protected class_327 field_22793; // textRenderer
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    /**
     * The title is dropped here, unlike the game's screen, which keeps it.
     */
    protected class_437(class_2561 title) {}

    protected void method_25426() {}

    protected void method_37067() { children.clear(); }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : children) widget.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 widget : List.copyOf(children)) {
            if (widget.method_25402(click, doubled)) {
                focused = widget;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // Needs no drag state here, unlike the game, which also requires that the earlier click
        // started a drag.
        return focused != null && click.method_74245() == 0 && focused.method_25403(click, deltaX, deltaY);
    }

    public boolean method_25406(class_11909 click) {
        return focused != null && click.method_74245() == 0 && focused.method_25406(click);
    }

    public boolean method_25421() { return true; }

    /** Stand-in plumbing: a typed character goes to the focused widget. */
    public void charTyped(char c) {
        if (focused != null) focused.charTyped(c);
    }
}
