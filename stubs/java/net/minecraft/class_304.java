// Stand-in for the game: Minecraft's KeyBinding (intermediary class_304). See README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private final int code;
    private int timesPressed;

    /**
     * Keeps only code, while the game's KeyBinding keeps all four.
     */
    public class_304(String key, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Stand-in plumbing: KeyBindingHelper registers it, and from then on its key presses reach it. */
    public static void register(class_304 binding) { REGISTERED.add(binding); }

    /** Stand-in plumbing: a key press while no screen is open. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) binding.timesPressed++;
        }
    }

    public enum class_11900 { field_62556 }
}
