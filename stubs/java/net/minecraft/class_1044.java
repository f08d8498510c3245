// Stand-in for the game: Minecraft's AbstractTexture (intermediary class_1044). See README.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    @Override
    public void close() {}
}
