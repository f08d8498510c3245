/*
 * Client entry point that builds one library manager and one music player, registers the key
 * bindings, draws the HUD on every HUD render callback and checks the mod's keys at the end of
 * every client tick. The library must be created before the player, which takes it in its
 * constructor. The static getters return null until onInitializeClient has run.
 */
package com.fenvavio.client;

import com.fenvavio.data.LibraryManager;
import com.fenvavio.player.MusicPlayer;
import com.fenvavio.ui.VinylHud;
import com.fenvavio.ui.VinylScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class FenvaVioClient implements ClientModInitializer {
    /**
     * Both are assigned once in onInitializeClient and shared with other classes, such as the Mod
     * Menu factory, through the static getters below.
     */
    private static MusicPlayer musicPlayer;
    private static LibraryManager libraryManager;
    
    @Override
    public void onInitializeClient() {
        libraryManager = new LibraryManager();
        musicPlayer = new MusicPlayer(libraryManager);
        
        KeyBindings.register();
        
        // One HUD instance is created here and reused for every render callback, always reading
        // the same player.
        VinylHud hud = new VinylHud(musicPlayer);
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
            hud.render(drawContext, tickCounter);
        });
        
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each loop repeats while its binding's method_1436 returns true, and the bindings are
            // handled in this fixed order.
            while (KeyBindings.OPEN_GUI.method_1436()) {
                // The GUI key opens the screen only when client.field_1724 is non-null; the
                // playback keys below have no such check.
                if (client.field_1724 != null) {
                    client.method_1507(new VinylScreen(musicPlayer));
                }
            }
            
            while (KeyBindings.TOGGLE_PLAYBACK.method_1436()) {
                musicPlayer.togglePause();
            }
            
            while (KeyBindings.NEXT_TRACK.method_1436()) {
                musicPlayer.next();
            }
            
            while (KeyBindings.PREV_TRACK.method_1436()) {
                musicPlayer.previous();
            }
        });
    }
    
    public static MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }
    
    public static LibraryManager getLibraryManager() {
        return libraryManager;
    }
}
