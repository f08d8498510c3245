/*
 * Gives Mod Menu a config screen factory that ignores the parent screen and opens the vinyl screen
 * for the client's shared music player.
 */
package com.fenvavio.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.fenvavio.player.MusicPlayer;
import com.fenvavio.ui.VinylScreen;

public class ModMenuIntegration implements ModMenuApi {
    
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> {
            MusicPlayer player = FenvaVioClient.getMusicPlayer();
            return new VinylScreen(player);
        };
    }
}
