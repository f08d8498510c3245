// Stand-in for the game: Minecraft's NarrationMessageBuilder (intermediary class_6382). See README.
package net.minecraft;

/**
 * Declares none of the game's members.
 */
public interface class_6382 {
}
