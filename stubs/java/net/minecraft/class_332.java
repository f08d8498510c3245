// Stand-in for the game: Minecraft's DrawContext (intermediary class_332). The console game prints
// what a person would see: each text, texture and widget drawn, with its position. See README.
package net.minecraft;

public class class_332 {
    private final StringBuilder out = new StringBuilder();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {} // fills are not printed

    /**
     * Font and colour are ignored here, while the game draws with both.
     */
    public void method_25303(class_327 font, String text, int x, int y, int color) {
        print("text \"" + text + "\" at " + x + "," + y);
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        method_25303(font, text.getString(), x, y, color);
    }

    public void method_25290(Object pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        print("texture " + texture + " at " + x + "," + y + " " + width + "x" + height);
    }

    /** Stand-in plumbing: a widget's label and box. */
    public void widget(String label, int x, int y, int width, int height) {
        print("widget \"" + label + "\" at " + x + "," + y + " " + width + "x" + height);
    }

    private void print(String line) {
        out.append(line.replaceAll("§.", "")).append('\n'); // formatting codes change colours only
    }

    /** Stand-in plumbing: all that this frame drew. */
    @Override
    public String toString() { return out.toString(); }
}
