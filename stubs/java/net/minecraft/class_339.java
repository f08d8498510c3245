// Stand-in for the game: Minecraft's ClickableWidget (intermediary class_339). See README.
package net.minecraft;

public abstract class class_339 {
    private final int x;
    private final int y;
    protected int field_22758; // width
    protected int field_22759; // height
    private final class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);
    protected abstract void method_47399(class_6382 builder);

    public void method_25348(class_11909 click, boolean doubled) {}
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {}
    public void method_25357(class_11909 click) {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.widget(label(), x, y, field_22758, field_22759);
        method_48579(context, mouseX, mouseY, delta);
    }

    /**
     * There is no active or visible check and no click sound here, unlike the game.
     */
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != 0 || click.comp_4798() < x || click.comp_4799() < y
                || click.comp_4798() >= x + field_22758 || click.comp_4799() >= y + field_22759) return false;
        method_25348(click, doubled);
        return true;
    }

    /**
     * Unlike the game, there is no button check: it always forwards and returns true.
     */
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        method_25349(click, offsetX, offsetY);
        return true;
    }

    public boolean method_25406(class_11909 click) {
        method_25357(click);
        return true;
    }

    /** Stand-in plumbing: a typed character, when this widget has the focus. */
    public void charTyped(char c) {}

    /** Stand-in plumbing: what the widget shows as its label. */
    protected String label() { return message.getString(); }
}
