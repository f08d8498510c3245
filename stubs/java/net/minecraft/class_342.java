// Stand-in for the game: Minecraft's TextFieldWidget (intermediary class_342). See README.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private class_2561 placeholder = class_2561.method_43473();
    private int maxLength = 32;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
    public void method_1880(int maxLength) { this.maxLength = maxLength; }
    public String method_1882() { return text; }
    public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    @Override
    public void charTyped(char c) {
        // Appends at the end with no cursor, selection or character filter, unlike the game.
        if (text.length() < maxLength) text += c;
    }

    @Override
    protected String label() { return text.isEmpty() ? placeholder.getString() : text; }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {}

    @Override
    protected void method_47399(class_6382 builder) {}
}
