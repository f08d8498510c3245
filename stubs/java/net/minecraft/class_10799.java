// Stand-in for the game: Minecraft's RenderPipelines (intermediary class_10799). See README.
package net.minecraft;

public class class_10799 {
    public static final Object field_56883 = "GUI_TEXTURED";
}
