// Stand-in for the game: Minecraft's ClientPlayerEntity (intermediary class_746). See README.
package net.minecraft;

/**
 * Declares none of the game's members.
 */
public class class_746 {
}
