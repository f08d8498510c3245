// Stand-in for the game: Minecraft's RenderTickCounter (intermediary class_9779). See README.
package net.minecraft;

/**
 * Declares none of the game's members.
 */
public interface class_9779 {
}
