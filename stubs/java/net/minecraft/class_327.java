// Stand-in for the game: Minecraft's TextRenderer (intermediary class_327). See README.
package net.minecraft;

public class class_327 {
}
