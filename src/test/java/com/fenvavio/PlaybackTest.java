package com.fenvavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.client.FenvaVioClient;
import com.fenvavio.data.LibraryManager;
import com.fenvavio.data.Playlist;
import com.fenvavio.data.Track;
import com.fenvavio.player.MusicPlayer;

import java.nio.file.Path;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.main.Main;
import stubs.sound.SoundDeviceProvider;

/** Playback through MusicPlayer and AudioEngine as the mod joins them, on the sound device stand-in. */
class PlaybackTest {
    @TempDir
    static Path gameDir;
    static LibraryManager library;
    static MusicPlayer player;

    @BeforeAll
    static void start() throws Exception {
        Main.start(gameDir);
        library = FenvaVioClient.getLibraryManager();
        player = FenvaVioClient.getMusicPlayer();
        Path music = gameDir.resolve("music");
        Game.copy("song.mp3", music, "song.mp3");
        Game.copy("song.ogg", music, "song.ogg");
        Game.wav(music, "short1.wav", 0.5);
        Game.wav(music, "short2.wav", 0.5);
        Game.wav(music, "long1.wav", 4);
        Game.wav(music, "long2.wav", 4);
        // Game.track looks titles up among the scanned tracks, so this scan must come before any
        // test looks a track up.
        library.scanMusicFolder();
    }

    @AfterEach
    void stop() {
        player.stop();
        // toggleRepeat flips the flag, so it is called only when repeat is on; this leaves it off
        // whatever the test did.
        if (player.isRepeat()) player.toggleRepeat();
    }

    static Playlist playlist(String... titles) {
        // Each call makes a new playlist named by its titles, such as short1+short2.
        Playlist playlist = library.createPlaylist(String.join("+", titles));
        for (String title : titles) library.addTrackToPlaylist(playlist.getId(), Game.track(title).getId());
        return playlist;
    }

    static String current() {
        // Gives "none" when no track is current, which is what the stop check expects.
        return player.getCurrentTrack().map(Track::getTitle).orElse("none");
    }

    @Test
    void wavPlaysInRealTimeAndPauseKeepsItsPosition() throws Exception {
        player.playTrack(Game.track("long1"));
        Game.await("playing", player::isPlaying);
        // After about 0.5 s the position must lie between 0.2 and 1.2 s, which leaves room for
        // start-up delay.
        Thread.sleep(500);
        player.togglePause();
        float paused = player.getCurrentSeconds();
        assertTrue(paused > 0.2f && paused < 1.2f, "played " + paused);
        // Progress is current over total; for example, 0.7 s of a 4 s wav is 0.175.
        assertEquals(paused / 4f, player.getProgress(), 0.01f);
        assertEquals(4f, player.getTotalSeconds(), 0.01f);
        Thread.sleep(300);
        // Exact equality: a paused position must not move at all.
        assertEquals(paused, player.getCurrentSeconds());
        player.togglePause();
        Thread.sleep(400);
        assertTrue(player.isPlaying() && player.getCurrentSeconds() > paused + 0.2f);
    }

    @Test
    void mp3AndOggDecodeAndGiveTheirTotalTime() throws Exception {
        player.playTrack(Game.track("Red Song"));
        Game.await("the mp3 plays", () -> player.getCurrentSeconds() > 0.2f);
        // These totals are the lengths of the bundled test files, checked to within 0.05 s.
        assertEquals(2.09f, player.getTotalSeconds(), 0.05f);
        player.playTrack(Game.track("Green Song"));
        Game.await("the ogg plays", () -> player.getCurrentSeconds() > 0.2f);
        assertEquals(3f, player.getTotalSeconds(), 0.05f);
    }

    @Test
    void queueMovesOnAtEachTrackEndAndStopsAfterTheLastUnlessRepeatIsOn() throws Exception {
        Playlist both = playlist("short1", "short2");
        player.playPlaylist(both);
        assertEquals("short1", current());
        Game.await("the second track", () -> current().equals("short2") && player.isPlaying());
        // With repeat off the queue stops at the end, and the last track stays current.
        Game.await("stopped after the last", () -> current().equals("short2") && !player.isPlaying());
        // This wait is longer than a 0.5 s track, so a restart would show up here.
        Thread.sleep(500);
        assertFalse(player.isPlaying());

        player.toggleRepeat();
        player.playPlaylist(both);
        Game.await("the second track", () -> current().equals("short2"));
        // With repeat on, the end of the playlist wraps back to the first track.
        Game.await("the first again", () -> current().equals("short1") && player.isPlaying());
        player.playTrack(Game.track("short2"));
        // This waits three times the 0.5 s length. A track started alone keeps replaying under
        // repeat instead of going back to the playlist.
        Thread.sleep(1500);
        assertTrue(player.isPlaying() && current().equals("short2"));

        player.stop();
        // Stop clears the current track as well as halting playback.
        assertEquals("none", current());
        assertFalse(player.isPlaying());
    }

    @Test
    void nowPlayingShowsTheTrackAndItsControlsDriveThePlayer() throws Exception {
        Game.run("key 80");
        Game.click("Library");
        Game.click("long1");
        Game.await("playing", player::isPlaying);
        Game.click("Now Playing");
        String frame = Game.run("frame");
        // The wav has no tags, so the artist line is empty; its 4 s total shows as 0:04.
        assertTrue(frame.contains("text \"long1\" at 167,69\ntext \"\" at 167,83\ntext \"▶ Playing\" at 167,97\ntext \"0:00 / 0:04\""), frame);
        Game.click("⏸");
        assertTrue(Game.run("frame").contains("⏸ Paused"));
        Game.click("▶");
        assertTrue(player.isPlaying());

        // The x coordinate is 95 + 290 * 3 / 4 = 312 in integer maths, three quarters along the
        // slider, which is 3 s of the 4 s track.
        Game.run("click " + (95 + 290 * 3 / 4) + " 141"); // the seek slider, at three quarters
        Game.run("release " + (95 + 290 * 3 / 4) + " 141");
        Game.await("seeked", () -> player.getCurrentSeconds() >= 3f);
        // The upper bound allows for the playback that runs between the seek and this read.
        assertTrue(player.getCurrentSeconds() < 3.5f);
        assertTrue(Game.run("frame").contains("0:03 / 0:04"));

        // The second widget with an empty label is the volume slider; its middle gives 50%.
        Game.click("", 1); // the volume slider, in its middle
        assertTrue(Game.run("frame").contains("Volume: 50%"));
        Line[] lines = AudioSystem.getMixer(SoundDeviceProvider.SoundDevice.INFO).getSourceLines();
        FloatControl gain = (FloatControl) lines[lines.length - 1].getControl(FloatControl.Type.MASTER_GAIN);
        // Half volume is expected as a master gain of 20·log10(0.5), about -6.02 dB, on the
        // device's last listed source line.
        assertEquals(20 * Math.log10(0.5), gain.getValue(), 0.01);

        Game.click("Shuffle: Off");
        Game.click("Repeat: Off");
        assertTrue(player.isShuffle() && player.isRepeat());
        assertTrue(Game.run("frame").contains("\"Shuffle: On\"") && Game.run("frame").contains("\"Repeat: On\""));
        Game.click("Shuffle: On");
        Game.click("⏮");
        // Earlier the position was past 3 s, so being under 1 s shows that ⏮ restarted the track.
        Game.await("back at the start", () -> player.isPlaying() && player.getCurrentSeconds() < 1f);
        Game.click("Repeat: On");
        Game.click("⏭");
        // With repeat off, ⏭ after a track started from the Library leaves nothing playing.
        assertFalse(player.isPlaying());
        // This key closes the screen, so the next test starts with no screen open.
        Game.run("key 256");
    }

    @Test
    void keysPauseResumeAndMoveThroughTheQueue() throws Exception {
        player.playPlaylist(playlist("long1", "long2"));
        Game.await("playing", player::isPlaying);
        Game.run("key 46");
        assertTrue(player.isPaused());
        Game.run("key 46");
        assertTrue(player.isPlaying());
        Game.run("key 93");
        assertEquals("long2", current());
        Game.run("key 91");
        assertEquals("long1", current());
        // This waits for long1 to actually start after going back, before the after-each stop.
        Game.await("playing", player::isPlaying);
    }
}
