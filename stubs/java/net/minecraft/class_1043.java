// Stand-in for the game: Minecraft's NativeImageBackedTexture (intermediary class_1043). See README.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    /** Stand-in plumbing: the texture's pixels, null once it is destroyed. */
    public class_1011 getImage() { return image; }

    @Override
    public void close() { image = null; }
}
