/*
 * Draws a now-playing panel in the top-left corner for the MusicPlayer's current track: a
 * translucent background with a green left bar, then the cover texture from CoverArtManager or a
 * drawn placeholder. Beside the art, a text column shows the play state, title, artist and
 * shuffle/repeat marks. render draws nothing unless client.field_1690.field_1842 is false, the
 * player is playing and a current track exists.
 */
package com.fenvavio.ui;

import com.fenvavio.data.Track;
import com.fenvavio.player.MusicPlayer;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD Renderer – draws a minimal now-playing overlay on screen.
 * Shows cover art thumbnail + track title + play/pause indicator.
 */
public class VinylHud {

    private final MusicPlayer player;

    public VinylHud(MusicPlayer player) {
        this.player = player;
    }

    public void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842) return;
        if (!player.isPlaying()) return;

        Track track = player.getCurrentTrack().orElse(null);
        if (track == null) return;

        class_327 font = client.field_1772;
        int x = 5, y = 5;
        int artSize = 48;
        int panelWidth = 200;
        // With x = y = 5, the background spans (3,3) to (205,57), two pixels around the 48-pixel
        // art.
        int panelHeight = artSize + 4;

        // Background panel
        context.method_25294(x - 2, y - 2, x + panelWidth, y + panelHeight, 0xAA000000);
        context.method_25294(x - 2, y - 2, x - 1, y + panelHeight, 0xFF1DB954); // left accent bar

        // Cover art
        class_2960 cover = CoverArtManager.getOrLoad(track);
        if (cover != null) {
            context.method_25290(class_10799.field_56883, cover, x, y, 0.0F, 0.0F, artSize, artSize, artSize, artSize);
        } else {
            // Placeholder
            context.method_25294(x, y, x + artSize, y + artSize, 0xFF1A1A1A);
            context.method_25294(x + 1, y + 1, x + artSize - 1, y + artSize - 1, 0xFF222222);
            context.method_25303(font, "♫", x + 18, y + 18, 0xFF1DB954);
        }

        // The text column starts six pixels right of the art, at x = 59 and y = 9.
        int textX = x + artSize + 6;
        int textY = y + 4;

        // Play/pause icon
        String state = player.isPlaying() ? "▶" : "⏸";
        context.method_25303(font, state, textX, textY, 0xFF1DB954);

        // Track title (truncated)
        String title = truncate(track.getTitle(), 16);
        context.method_25303(font, title, textX + 10, textY, 0xFFFFFFFF);

        // Artist
        String artist = truncate(track.getArtist(), 18);
        context.method_25303(font, artist, textX, textY + 12, 0xFFAAAAAA);

        // Shuffle / Repeat indicators
        int indY = textY + 26;
        if (player.isShuffle()) context.method_25303(font, "⇀", textX, indY, 0xFF1DB954);
        if (player.isRepeat())  context.method_25303(font, "↺", textX + 14, indY, 0xFF1DB954);
    }

    /**
     * Keeps strings to at most maxLen characters: a 20-character title with maxLen 16 becomes its
     * first 15 characters plus "…", 16 in all, and null becomes an empty string.
     */
    private String truncate(String text, int maxLen) {
        if (text == null) return "";
        return text.length() <= maxLen ? text : text.substring(0, maxLen - 1) + "…";
    }
}
