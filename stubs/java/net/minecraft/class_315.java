// Stand-in for the game: Minecraft's GameOptions (intermediary class_315). See README.
package net.minecraft;

public class class_315 {
    public boolean field_1842; // hudHidden, F1
}
