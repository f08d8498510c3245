// Stand-in for the game: Minecraft's NativeImage (intermediary class_1011), pixels kept as ARGB. See README.
package net.minecraft;

public class class_1011 {
    private final int width;
    private final int[] pixels;

    /**
     * Format and useStb are ignored here, while NativeImage uses both.
     */
    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void method_61941(int x, int y, int argb) { pixels[y * width + x] = argb; }

    /** Stand-in plumbing: what a person sees at that pixel. */
    public int getArgb(int x, int y) { return pixels[y * width + x]; }

    public enum class_1012 { field_4997 }
}
