/*
 * Checks the mod's track library and playlist store in a temporary game folder. The game starts
 * once for the class. The music folder is then seeded with tagged mp3 and ogg copies under
 * mixed-case extensions, a silent wav, an mp3 that is not audio, a text file and an ogg renamed to
 * .flac. The tests scan that folder, read files directly through Track, and check that playlist
 * edits reach config/fenvavio.json.
 */
package com.fenvavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.client.FenvaVioClient;
import com.fenvavio.data.LibraryManager;
import com.fenvavio.data.Playlist;
import com.fenvavio.data.Track;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;

class LibraryTest {
    @TempDir
    static Path gameDir;
    static Path music;

    @BeforeAll
    static void start() throws Exception {
        // The game starts first because starting creates music/, and Files.copy needs that folder
        // to exist as the parent.
        Main.start(gameDir);
        music = gameDir.resolve("music");
        Game.copy("song.mp3", music, "b.MP3");
        Game.copy("song.ogg", music, "a.Ogg");
        Game.wav(music, "c.wav", 0.1);
        Files.writeString(music.resolve("broken.mp3"), "not audio");
        Files.writeString(music.resolve("notes.txt"), "not music");
        // This file holds ogg data under a .flac name. The scan leaves it out by its extension, as
        // it does notes.txt, yet it keeps broken.mp3.
        Game.copy("song.ogg", music, "d.flac");
    }

    @Test
    void scanTakesMp3OggWavInAnyCaseSortedByDisplayName() {
        LibraryManager library = FenvaVioClient.getLibraryManager();
        library.scanMusicFolder();
        // Capitalised display names come before lower-case ones here, so the expected order is a
        // plain code-point sort, not a case-blind one.
        assertEquals(List.of("Fenva Band - Red Song", "Vio Band - Green Song", "broken", "c"),
                library.getTracks().stream().map(Track::getDisplayName).collect(Collectors.toList()));
    }

    @Test
    void tagsAndCoverArtComeFromTheFileAndTheTitleFallsBackToItsName() {
        Track mp3 = new Track(music.resolve("b.MP3"));
        assertEquals("Red Song", mp3.getTitle());
        assertEquals("Fenva Band", mp3.getArtist());
        assertTrue(mp3.hasCoverArt());
        assertNotNull(mp3.getCoverArtData());
        Track ogg = new Track(music.resolve("a.Ogg"));
        assertEquals("Vio Band - Green Song", ogg.getDisplayName());
        assertFalse(ogg.hasCoverArt());
        // An unreadable file still gives a Track, titled by its file name without the extension.
        Track broken = new Track(music.resolve("broken.mp3"));
        assertEquals("broken", broken.getTitle());
        assertFalse(broken.hasCoverArt());
        // Ids are at least eight lowercase letters or digits, equal for the same path and
        // different for different files.
        assertTrue(mp3.getId().matches("[a-z0-9]{8,}"));
        assertEquals(mp3.getId(), new Track(music.resolve("b.MP3")).getId());
        assertFalse(mp3.getId().equals(ogg.getId()));
    }

    @Test
    void playlistsAreSavedOnEachChangeAndLoadedByANewLibrary() throws Exception {
        LibraryManager library = FenvaVioClient.getLibraryManager();
        Playlist kept = library.createPlaylist("Road");
        Playlist gone = library.createPlaylist("Gone");
        library.renamePlaylist(kept.getId(), "Road trip");
        // These track ids need not exist in the library. Removing t2 leaves t1, t3, t4, and moving
        // index 0 to 2 gives t3, t4, t1.
        for (String id : List.of("t1", "t2", "t3", "t4")) library.addTrackToPlaylist(kept.getId(), id);
        library.removeTrackFromPlaylist(kept.getId(), "t2");
        library.moveTrackInPlaylist(kept.getId(), 0, 2);
        library.deletePlaylist(gone.getId());

        // A fresh LibraryManager reads the saved file, so this shows that each change was written.
        List<Playlist> loaded = new LibraryManager().getPlaylists();
        assertEquals(1, loaded.size());
        assertEquals(kept.getId(), loaded.get(0).getId());
        assertEquals("Road trip", loaded.get(0).getName());
        assertEquals(List.of("t3", "t4", "t1"), loaded.get(0).getTrackIds());
        assertTrue(Files.exists(gameDir.resolve("config/fenvavio.json")));

        // Truncated JSON loads as no playlists rather than throwing.
        Files.writeString(gameDir.resolve("config/fenvavio.json"), "[{\"name\": \"Road\", \"trackIds\": [");
        assertTrue(new LibraryManager().getPlaylists().isEmpty());
    }
}
