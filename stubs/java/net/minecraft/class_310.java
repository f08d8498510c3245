// Stand-in for the game: Minecraft's MinecraftClient (intermediary class_310), only what FenvaVio calls. See README.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    /** Stand-in plumbing: the window's scaled size, as at 1920x1080 with GUI scale 4. */
    public static final int WIDTH = 480, HEIGHT = 270;

    public final class_746 field_1724 = new class_746(); // the player: the stand-in is always in a world
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    /** Stand-in plumbing: the open screen, or null. */
    public class_437 currentScreen;

    public static class_310 method_1551() { return INSTANCE; }

    public class_1060 method_1531() { return textureManager; }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) {
            screen.field_22789 = WIDTH;
            screen.field_22790 = HEIGHT;
            screen.field_22793 = field_1772;
            screen.method_25426();
        }
    }
}
