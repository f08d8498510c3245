package com.fenvavio.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class KeyBindings {
    public static class_304 OPEN_GUI;
    public static class_304 TOGGLE_PLAYBACK;
    public static class_304 NEXT_TRACK;
    public static class_304 PREV_TRACK;
    
    /**
     * Must run before any field here is read, since the tick handler in the client initializer
     * polls them and they stay null until then.
     */
    public static void register() {
        // All four bindings share the same class_3675.class_307.field_1668 and
        // class_304.class_11900.field_62556 arguments and differ only in translation key and key
        // code. The value returned by KeyBindingHelper.registerKeyBinding is what gets stored and
        // later polled.
        OPEN_GUI = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.fenvavio.open_gui",
            class_3675.class_307.field_1668,
            80, // P
            class_304.class_11900.field_62556
        ));
        
        TOGGLE_PLAYBACK = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.fenvavio.toggle_playback",
            class_3675.class_307.field_1668,
            46, // .
            class_304.class_11900.field_62556
        ));
        
        NEXT_TRACK = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.fenvavio.next_track",
            class_3675.class_307.field_1668,
            93, // ]
            class_304.class_11900.field_62556
        ));
        
        PREV_TRACK = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.fenvavio.prev_track",
            class_3675.class_307.field_1668,
            91, // [
            class_304.class_11900.field_62556
        ));
    }
}
