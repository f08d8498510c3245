package com.fenvavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.client.FenvaVioClient;
import com.fenvavio.data.LibraryManager;
import com.fenvavio.data.Playlist;
import com.fenvavio.player.MusicPlayer;
import com.fenvavio.ui.CoverArtManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** The jobs of the player screen and the HUD, through the game's input and frames. */
class ScreenTest {
    @TempDir
    static Path gameDir;
    static Path music;
    /**
     * These names are captured at start, because the per-test reset deletes every playlist,
     * including the loaded one.
     */
    static List<String> loadedPlaylists;
    static LibraryManager library;
    static MusicPlayer player;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The file is written before Main.start because the saved playlists are read while the
        // game starts.
        Files.writeString(gameDir.resolve("config/fenvavio.json"), "[{\"id\":\"p1\",\"name\":\"Saved\",\"trackIds\":[]}]");
        Main.start(gameDir);
        library = FenvaVioClient.getLibraryManager();
        player = FenvaVioClient.getMusicPlayer();
        loadedPlaylists = library.getPlaylists().stream().map(Playlist::getName).collect(Collectors.toList());
        music = gameDir.resolve("music");
        Game.copy("song.mp3", music, "song.mp3");
        Game.copy("song.ogg", music, "song.ogg");
        for (int i = 1; i <= 6; i++) Game.wav(music, "tone" + i + ".wav", 3);
    }

    @BeforeEach
    void reset() throws Exception {
        Game.run("key 256");
        player.stop();
        // The loop walks a copy of the list, so deleting playlists cannot disturb the iteration.
        for (Playlist playlist : List.copyOf(library.getPlaylists())) library.deletePlaylist(playlist.getId());
    }

    static String id(String title) {
        return Game.track(title).getId();
    }

    static void open(String tab) throws Exception {
        // This key opens the player screen; the tab is then chosen by its label.
        Game.run("key 80");
        Game.click(tab);
    }

    @Test
    void loadMakesTheMusicFolderAndReadsTheSavedPlaylists() {
        assertTrue(Files.isDirectory(music));
        assertEquals(List.of("Saved"), loadedPlaylists);
    }

    @Test
    void keyPOpensThePlayerScreen() throws Exception {
        // A screen line appears in the frame only while a screen is open.
        assertFalse(Game.run("frame").contains("screen"));
        Game.run("key 80");
        assertTrue(Game.run("frame").contains("screen VinylScreen"));
    }

    @Test
    void modMenuOpensThePlayerScreen() throws Exception {
        // This goes through the Mod Menu entrypoint's screen factory.
        Game.run("mods");
        assertTrue(Game.run("frame").contains("screen VinylScreen\ntext \"FenvaVio\""));
    }

    @Test
    void libraryListsTracksSortedScrollsRefreshesAndPlaysAClickedOne() throws Exception {
        // The real folder is moved aside and an empty one put in its place, so the first Refresh
        // sees no tracks.
        Path away = Files.move(music, gameDir.resolve("away"));
        Files.createDirectory(music);
        open("Library");
        Game.click("Refresh");
        assertTrue(Game.run("frame").contains("No tracks in the music folder"));
        Files.delete(music);
        Files.move(away, music);
        Game.click("Refresh");
        String frame = Game.run("frame");
        // Eight is the two tagged files plus six tones.
        assertTrue(frame.contains("8 tracks"));
        assertTrue(frame.matches("(?s).*\"Fenva Band - Red Song\".*\"Vio Band - Green Song\".*\"tone1\".*\"tone4\".*\"▼\".*"), frame);
        // Six rows fit: the two tagged tracks and tone1 to tone4. Only ▼ shows at the top of the
        // list.
        assertFalse(frame.contains("tone5") || frame.contains("▲"));
        Game.click("▼");
        frame = Game.run("frame");
        // After one ▼, tone5 is in view, ▲ appears and the first row has scrolled off.
        assertTrue(frame.contains("\"tone5\"") && frame.contains("▲") && !frame.contains("Red Song"));
        Game.click("tone2");
        Game.await("tone2 plays", player::isPlaying);
        assertEquals("tone2", player.getCurrentTrack().orElseThrow().getTitle());
    }

    @Test
    void coverArtIsATextureOnNowPlayingAndHudUntilTheCacheIsCleared() throws Exception {
        open("Library");
        Game.click("Fenva Band - Red Song");
        Game.click("Now Playing");
        Game.await("the mp3 plays", player::isPlaying);
        // The cover's id is the fenvavio namespace plus cover_ and the first 8 characters of the
        // track id, which are always at least 8 long.
        class_2960 cover = class_2960.method_60655("fenvavio", "cover_" + id("Red Song").substring(0, 8));
        String frame = Game.run("frame");
        // The HUD draws the cover at 48x48, and Now Playing draws it at 64x64 at 95,65.
        assertTrue(frame.contains("texture " + cover + " at 5,5 48x48"), frame);
        assertTrue(frame.contains("texture " + cover + " at 95,65 64x64"));
        assertTrue(frame.contains("text \"Red Song\" at 167,69\ntext \"Fenva Band\" at 167,83"));
        class_1060 textures = class_310.method_1551().method_1531();
        class_1043 texture = (class_1043) textures.getTexture(cover);
        assertEquals(0xFFFF0000, texture.getImage().getArgb(0, 0)); // the picture is red
        CoverArtManager.clearCache();
        assertNull(textures.getTexture(cover));
        assertNull(texture.getImage());

        Game.click("Library");
        Game.click("Vio Band - Green Song");
        Game.click("Now Playing");
        frame = Game.run("frame");
        // The ogg has no cover, so Now Playing shows the ♫ placeholder and draws no texture at
        // all.
        assertTrue(frame.contains("text \"♫\" at 119,89") && !frame.contains("texture"), frame);
    }

    @Test
    void playlistsTabCreatesCountsDeletesPlaysEditsViewsAndScrolls() throws Exception {
        open("Playlists");
        assertTrue(Game.run("frame").contains("No playlists yet"));
        // Create with an empty name adds nothing.
        Game.click("Create");
        assertTrue(library.getPlaylists().isEmpty());
        for (String name : List.of("A", "B", "C", "D", "E", "F", "G")) {
            Game.click("Playlist name");
            Game.run("type " + name);
            Game.click("Create");
        }
        library.addTrackToPlaylist(library.getPlaylists().get(0).getId(), id("tone1"));
        // The tab is clicked again so the row counts show the track added directly through the
        // library.
        Game.click("Playlists");
        String frame = Game.run("frame");
        assertTrue(frame.contains("\"A (1)\"") && frame.contains("\"F (0)\"") && frame.contains("▼"));
        // Only six rows fit, so G is below the fold and ▲ is hidden at the top.
        assertFalse(frame.contains("\"G (0)\"") || frame.contains("▲"));
        Game.click("▼");
        assertTrue(Game.run("frame").contains("\"G (0)\""));
        // One ▼ moved the list down a row, so the first ✕ now belongs to B.
        Game.click("✕");
        assertEquals("[A, C, D, E, F, G]", library.getPlaylists().stream().map(Playlist::getName).collect(Collectors.toList()).toString());
        // The deletion is saved to disk at once.
        assertFalse(Files.readString(gameDir.resolve("config/fenvavio.json")).contains("\"B\""));
        Game.click("▲");
        // After ▲ the list is back at the top, so the first ✎ belongs to A.
        Game.click("✎");
        assertTrue(Game.run("frame").contains("Editing: A"));
        Game.click("← Back");
        Game.click("A (1)");
        assertTrue(Game.run("frame").contains("widget \"▶ A\""));
        Game.click("← Back");
        // The first ▶ plays A. The ⏮ control then on screen is one of the Now Playing controls.
        Game.click("▶");
        assertEquals("A", player.getCurrentPlaylist().getName());
        assertTrue(Game.run("frame").contains("\"⏮\""));
    }

    @Test
    void playlistViewPlaysRemovesAndReordersByDraggingTheHandle() throws Exception {
        Playlist trip = library.createPlaylist("Trip");
        for (String title : List.of("tone1", "tone2", "tone3")) library.addTrackToPlaylist(trip.getId(), id(title));
        open("Playlists");
        Game.click("Trip (3)");
        // Each ⠿ text position is turned into an "x y" pair for the click, drag and release
        // commands; here the first handle is dragged to the third.
        Matcher handle = Pattern.compile("text \"⠿\" at (\\d+,\\d+)").matcher(Game.run("frame"));
        List<String> handles = handle.results().map(m -> m.group(1).replace(',', ' ')).collect(Collectors.toList());
        Game.run("click " + handles.get(0));
        Game.run("drag " + handles.get(2));
        Game.run("release " + handles.get(2));
        // The order tone1, tone2, tone3 becomes tone2, tone3, tone1. A fresh LibraryManager shows
        // that the new order was saved.
        assertEquals(List.of(id("tone2"), id("tone3"), id("tone1")), new LibraryManager().findPlaylist(trip.getId()).orElseThrow().getTrackIds());
        assertTrue(Game.run("frame").matches("(?s).*\"1\\. tone2\".*\"2\\. tone3\".*\"3\\. tone1\".*"));
        // The third ✕ sits on the third row, tone1.
        Game.click("✕", 2);
        // The same Playlist object the test holds is changed in place.
        assertEquals(List.of(id("tone2"), id("tone3")), trip.getTrackIds());
        Game.click("2. tone3");
        assertEquals("tone3", player.getCurrentTrack().orElseThrow().getTitle());
        Game.click("Playlists");
        Game.click("Trip (2)");
        // ▶ Trip plays the whole playlist from its first track, tone2.
        Game.click("▶ Trip");
        assertEquals(trip, player.getCurrentPlaylist());
        assertEquals("tone2", player.getCurrentTrack().orElseThrow().getTitle());
        Game.click("Playlists");
        Game.click("Trip (2)");
        Game.click("← Back");
        // ← Back from the playlist view returns to the list, which still shows the count of 2.
        assertTrue(Game.run("frame").contains("\"Trip (2)\""));
    }

    @Test
    void playlistEditPutsLibraryTracksInAndTakesThemOut() throws Exception {
        Playlist mix = library.createPlaylist("Mix");
        open("Playlists");
        Game.click("✎");
        String frame = Game.run("frame");
        // Mix is the only playlist, so ✎ opens it. Its list of library tracks starts at the top,
        // with ▼ shown and ▲ hidden.
        assertTrue(frame.contains("Editing: Mix") && frame.contains("▼") && !frame.contains("▲"));
        // The first ☐ is Red Song, first in display-name order. Ticking it adds the track, and the
        // ✓ it turns into takes the track out again.
        Game.click("☐");
        assertEquals(List.of(id("Red Song")), mix.getTrackIds());
        Game.click("✓");
        assertEquals(List.of(), mix.getTrackIds());
        Game.click("▼");
        assertTrue(Game.run("frame").contains("\"tone5\""));
        Game.click("▲");
        Game.click("tone1");
        Game.click("✓ Add");
        // Picking tone1 and then ✓ Add leaves Mix with one track and goes back to the list.
        assertTrue(Game.run("frame").contains("\"Mix (1)\""));
        Game.click("✎");
        Game.click("← Back");
        // Opening the editor and leaving with ← Back changes nothing.
        assertTrue(Game.run("frame").contains("\"Mix (1)\""));
    }

    @Test
    void hudShowsThePlayingTrackButNotWhilePausedOrHidden() throws Exception {
        open("Library");
        Game.click("tone1");
        Game.run("key 256");
        Game.await("tone1 plays", player::isPlaying);
        // The wav has no cover, so the HUD shows ♫, a ▶ status, the title and an empty artist
        // line.
        assertEquals("text \"♫\" at 23,23\ntext \"▶\" at 59,9\ntext \"tone1\" at 69,9\ntext \"\" at 59,21\n", Game.run("frame"));
        player.toggleShuffle();
        player.toggleRepeat();
        // Shuffle and repeat on add ⇀ and ↺ on a third line at y 35.
        assertTrue(Game.run("frame").endsWith("text \"⇀\" at 59,35\ntext \"↺\" at 73,35\n"));
        player.toggleShuffle();
        player.toggleRepeat();
        Game.run("key 290");
        // This key hides the HUD entirely, and pressing it again brings it back.
        assertEquals("", Game.run("frame"));
        Game.run("key 290");
        Game.run("key 46");
        // A paused track draws no HUD either.
        assertEquals("", Game.run("frame"));
    }
}
