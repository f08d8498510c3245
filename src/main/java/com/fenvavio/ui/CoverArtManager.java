/*
 * Decodes a track's cover-art bytes with ImageIO, copies the pixels into a class_1011 and
 * registers it as a class_1043 with the client's texture manager under a "fenvavio" identifier.
 * The identifier is then remembered per track id. The static map is shared by all callers.
 * clearCache unregisters every cached texture and empties the map, so later calls to getOrLoad
 * decode again.
 */
package com.fenvavio.ui;

import com.fenvavio.data.Track;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Converts cover art bytes to Minecraft GPU textures and caches them.
 */
public class CoverArtManager {

    /**
     * Keyed by track id, it holds only successful loads, so a null result is worked out again on
     * every call.
     */
    private static final Map<String, class_2960> cache = new HashMap<>();

    public static class_2960 getOrLoad(Track track) {
        if (!track.hasCoverArt()) return null;
        String id = track.getId();
        if (cache.containsKey(id)) return cache.get(id);

        try {
            byte[] data = track.getCoverArtData();
            BufferedImage buffered = ImageIO.read(new ByteArrayInputStream(data));
            if (buffered == null) return null;

            int w = buffered.getWidth(), h = buffered.getHeight();
            class_1011 nativeImage = new class_1011(class_1011.class_1012.field_4997, w, h, false);

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Java ARGB → RGBA
                    int argb = buffered.getRGB(x, y);
                    nativeImage.method_61941(x, y, argb);
                }
            }

            // Register with Minecraft's texture manager
            class_2960 textureId = class_2960.method_60655("fenvavio", "cover_" + id.substring(0,8));
            class_1043 texture = new class_1043(() -> "cover_" + id, nativeImage);
            class_310.method_1551().method_1531().method_4616(textureId, texture);

            cache.put(id, textureId);
            return textureId;
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearCache() {
        cache.forEach((id, textureId) ->
            class_310.method_1551().method_1531().method_4615(textureId));
        cache.clear();
    }
}
