// Stand-in for the game: Minecraft's InputUtil (intermediary class_3675). See README.
package net.minecraft;

public class class_3675 {
    /**
     * Only KEYSYM exists here; the game's enum also has SCANCODE and MOUSE.
     */
    public enum class_307 { field_1668 } // KEYSYM: GLFW key codes
}
