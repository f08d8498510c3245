package com.fenvavio;

import static org.junit.jupiter.api.Assertions.fail;

import com.fenvavio.client.FenvaVioClient;
import com.fenvavio.data.Track;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.main.Main;

/** Drives the stand-in game in stubs/ as a person does: the mod comes in through fabric.mod.json. */
final class Game {
    /**
     * Matches the widget lines printed by the frame: the label, then x,y, then width x height.
     */
    private static final Pattern WIDGET = Pattern.compile("widget \"(.*)\" at (\\d+),(\\d+) (\\d+)x(\\d+)");

    static String run(String command) throws Exception {
        return Main.run(command);
    }

    /** Clicks the middle of the index-th widget (from 0) that shows this label. */
    static void click(String label, int index) throws Exception {
        for (String line : run("frame").split("\n")) {
            Matcher m = WIDGET.matcher(line);
            // index-- runs only for widgets with this label, so index counts matches of the label,
            // not all widgets.
            if (m.matches() && m.group(1).equals(label) && index-- == 0) {
                // Clicks the box centre using integer halves: a widget at 95,141 sized 290x10 is
                // clicked at 240,146.
                run("click " + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2)
                        + " " + (Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(5)) / 2));
                return;
            }
        }
        fail("no widget \"" + label + "\" in\n" + run("frame"));
    }

    static void click(String label) throws Exception {
        click(label, 0);
    }

    /** A file of the test data (an mp3 with tags and cover, an ogg with tags) put into music/. */
    static Path copy(String resource, Path music, String name) throws Exception {
        // Files.copy fails if the target exists, so each name can be used once per game folder,
        // and music/ must already exist.
        try (InputStream in = Game.class.getResourceAsStream("/music/" + resource)) {
            Path file = music.resolve(name);
            Files.copy(in, file);
            return file;
        }
    }

    /** A silent wav without tags. */
    static Path wav(Path music, String name, double seconds) throws Exception {
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // 8000 frames a second at two bytes each: 0.1 s gives 800 frames, which is 1600 bytes of
        // zeros.
        byte[] pcm = new byte[(int) (seconds * 8000) * 2];
        Path file = music.resolve(name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    /** The mod's library track with this title. */
    static Track track(String title) {
        return FenvaVioClient.getLibraryManager().getTracks().stream()
                .filter(t -> t.getTitle().equals(title)).findFirst().orElseThrow();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 100 waits of 50 ms, about 5 s. The condition is checked once more before failing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        if (!condition.getAsBoolean()) fail("timed out: " + what);
    }
}
