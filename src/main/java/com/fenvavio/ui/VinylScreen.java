/*
 * Builds and draws a three-tab music screen (now playing, library, playlists) on top of a
 * MusicPlayer and the LibraryManager it exposes. Button handlers change player, library or view
 * state and then call buildWidgets, which registers the controls again for the current tab and
 * sub-view. Labels that depend on state, such as shuffle, repeat or play/pause, therefore change
 * only after a rebuild. method_25394 paints the panel and the overlay for the current view, then
 * calls the superclass. The press, drag and release handlers share draggingIndex and
 * dragHoverIndex to reorder tracks in the viewed playlist, using the same row layout as
 * buildPlaylistViewTab and renderPlaylistView.
 */
package com.fenvavio.ui;

import com.fenvavio.data.LibraryManager;
import com.fenvavio.data.Playlist;
import com.fenvavio.data.Track;
import com.fenvavio.player.MusicPlayer;

import java.util.stream.Collectors;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * All layout is anchored at px = width / 2 - 155 and py = 20, with content starting at py + 45.
 * Build, render and mouse code each compute these values again instead of storing them, so a
 * layout change must be made in every one of those places.
 */
public class VinylScreen extends class_437 {

    private final MusicPlayer player;
    /**
     * Obtained from the player rather than passed in separately, so the screen and the player both
     * work with whatever getLibrary returns.
     */
    private final LibraryManager library;

    private enum Tab { LIBRARY, PLAYLISTS, NOW_PLAYING }
    /**
     * The screen opens on NOW_PLAYING, and switchTab is the only code that assigns this field.
     */
    private Tab currentTab = Tab.NOW_PLAYING;

    /**
     * When non-null, the playlists tab shows the edit view. Both buildWidgets and method_25394
     * check it before viewingPlaylist, so it takes precedence.
     */
    private Playlist editingPlaylist = null;
    /**
     * Scroll offsets are the absolute index of the first visible row, so the visible rows are
     * offset through offset + MAX_VISIBLE - 1.
     */
    private int editScrollOffset = 0;
    private Playlist viewingPlaylist = null;
    private int viewScrollOffset = 0;
    /**
     * Absolute index into the viewed playlist's track list of the row being dragged, or -1 when no
     * drag is active. It is set on a press over a row's handle column and reset on release.
     */
    private int draggingIndex = -1;
    /**
     * Absolute index of the visible row nearest the pointer during a drag, or -1. On release it
     * becomes the target index passed to moveTrackInPlaylist.
     */
    private int dragHoverIndex = -1;
    /**
     * Unlike the edit and view offsets, trackScrollOffset and playlistScrollOffset are not reset
     * by switchTab, so returning to those tabs keeps the page that was last shown.
     */
    private int trackScrollOffset = 0;
    private int playlistScrollOffset = 0;
    /**
     * A new field is created each time the playlist list is built, so a typed name that has not
     * been created yet is not carried over when another button triggers a rebuild.
     */
    private class_342 newPlaylistField;
    /**
     * Drawn by method_25394 only while fewer than 3000 ms have passed since statusTime; the empty
     * string means nothing is shown.
     */
    private String statusMessage = "";
    private long statusTime = 0;

    /**
     * Rows per page in every list. Scroll arrows appear only when there are rows before or after
     * this window.
     */
    private static final int MAX_VISIBLE = 6;

    public VinylScreen(MusicPlayer player) {
        // The title is a translation key, so the displayed text comes from the language files.
        super(class_2561.method_43471("fenvavio.gui.title"));
        this.player = player;
        this.library = player.getLibrary();
    }

    @Override
    protected void method_25426() {
        // The folder is scanned only when the library has no tracks, so reopening the screen with
        // a filled library keeps the current list; the refresh button is the way to rescan it.
        if (library.getTracks().isEmpty()) {
            library.scanMusicFolder();
        }
        buildWidgets();
    }

    private void buildWidgets() {
        method_37067();
        // px = cx - 155 puts the panel's fill, drawn from px - 5 to px + 315 in method_25394, at
        // cx - 160 to cx + 160, which is symmetric about the centre.
        int cx = this.field_22789 / 2;
        int px = cx - 155;
        int py = 20;

        // The three tab buttons are each 95 wide and placed 100 apart, leaving 5-pixel gaps and
        // ending at px + 295.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("fenvavio.tab.now_playing"),
                        b -> switchTab(Tab.NOW_PLAYING))
                .method_46434(px, py + 20, 95, 18).method_46431());

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("fenvavio.tab.library"),
                        b -> switchTab(Tab.LIBRARY))
                .method_46434(px + 100, py + 20, 95, 18).method_46431());

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("fenvavio.tab.playlists"),
                        b -> switchTab(Tab.PLAYLISTS))
                .method_46434(px + 200, py + 20, 95, 18).method_46431());

        // Every view's content starts at py + 45 = 65, just below the tab row at py + 20 to py +
        // 38. The same dispatch is repeated in method_25394 so that overlays match the widgets.
        switch (currentTab) {
            case LIBRARY -> buildLibraryTab(px, py + 45);
            case PLAYLISTS -> {
                if (editingPlaylist != null) {
                    buildPlaylistEditTab(px, py + 45);
                } else if (viewingPlaylist != null) {
                    buildPlaylistViewTab(px, py + 45);
                } else {
                    buildPlaylistsTab(px, py + 45);
                }
            }
            case NOW_PLAYING -> buildNowPlayingTab(px, py + 45);
        }
    }

    /**
     * Changing tab drops any open playlist view or edit and any drag in progress, then rebuilds;
     * the library and playlist list scroll positions are kept.
     */
    private void switchTab(Tab tab) {
        this.currentTab = tab;
        this.editingPlaylist = null;
        this.viewingPlaylist = null;
        this.editScrollOffset = 0;
        this.viewScrollOffset = 0;
        this.draggingIndex = -1;
        this.dragHoverIndex = -1;
        buildWidgets();
    }

    // =========================================================
    // NOW PLAYING
    // =========================================================

    private void buildNowPlayingTab(int x, int y) {
        // Seek bar
        this.method_37063(new SeekSlider(x + 10, y + 70, 290, 12,
                () -> (double) player.getProgress(),
                value -> player.seekTo(value.floatValue())));

        // Each transport button acts on the player and then rebuilds, because labels such as the
        // play/pause glyph are read from player state only when widgets are built.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("\u23ee"),
                b -> { player.previous(); buildWidgets(); })
                .method_46434(x + 40, y + 88, 30, 20).method_46431());

        // The glyph is chosen from isPlaying at build time, so it stays correct only because the
        // toggle handler rebuilds afterwards.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470(player.isPlaying() ? "\u23f8" : "\u25b6"),
                        b -> { player.togglePause(); buildWidgets(); })
                .method_46434(x + 75, y + 88, 40, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("\u23ed"),
                b -> { player.next(); buildWidgets(); })
                .method_46434(x + 120, y + 88, 30, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                        player.isShuffle()
                                ? class_2561.method_43471("fenvavio.shuffle.on")
                                : class_2561.method_43471("fenvavio.shuffle.off"),
                        b -> { player.toggleShuffle(); buildWidgets(); })
                .method_46434(x + 30, y + 116, 85, 18).method_46431());

        this.method_37063(class_4185.method_46430(
                        player.isRepeat()
                                ? class_2561.method_43471("fenvavio.repeat.on")
                                : class_2561.method_43471("fenvavio.repeat.off"),
                        b -> { player.toggleRepeat(); buildWidgets(); })
                .method_46434(x + 120, y + 116, 80, 18).method_46431());

        // The slider receives the current volume once at build time. After that, the player only
        // learns of changes through the callback, which converts the value to float.
        this.method_37063(new VolumeSlider(x + 30, y + 141, 140, 18,
                player.getVolume(),
                value -> player.setVolume(value.floatValue())));
    }

    // =========================================================
    // LIBRARY
    // =========================================================

    private void buildLibraryTab(int x, int y) {
        // Rows bind to tracks by list position plus trackScrollOffset, so after a rescan the rows
        // reflect the new list order on the next build.
        var tracks = library.getTracks();

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("fenvavio.button.refresh"),
                        b -> { library.scanMusicFolder(); buildWidgets(); })
                .method_46434(x + 215, y, 90, 16).method_46431());

        // The loop stops at MAX_VISIBLE rows or at the end of the list, whichever comes first. For
        // example, with 8 tracks and offset 4, only indexes 4 through 7 are shown, and an offset
        // past the end simply shows no rows.
        for (int i = 0; i < MAX_VISIBLE && i + trackScrollOffset < tracks.size(); i++) {
            var track = tracks.get(i + trackScrollOffset);
            int btnY = y + 22 + i * 22;
            // Each lambda captures its own Track object, so a click plays that track even if the
            // list changes before the next rebuild.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470(truncate(track.getDisplayName(), 30)),
                            b -> {
                                // Playing a single track does not rebuild or change tab, so the
                                // library page stays open and only the status line confirms the
                                // action.
                                player.playTrack(track);
                                showStatus("▶ " + track.getTitle());
                            })
                    .method_46434(x, btnY, 280, 18).method_46431());
        }

        // The up arrow lines up with the first row at y + 22 and exists only when earlier tracks
        // are hidden.
        if (trackScrollOffset > 0) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25b2"),
                    b -> { trackScrollOffset--; buildWidgets(); })
                    .method_46434(x + 285, y + 22, 20, 18).method_46431());
        }
        // The down arrow shows only when tracks remain past the window. For example, with 10
        // tracks and offset 4, 4 + 6 is not less than 10, so it is hidden. Its y of y + 22 + 110 =
        // y + 132 lines up with the sixth row.
        if (trackScrollOffset + MAX_VISIBLE < tracks.size()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25bc"),
                    b -> { trackScrollOffset++; buildWidgets(); })
                    .method_46434(x + 285, y + 22 + 110, 20, 18).method_46431());
        }
    }

    // =========================================================
    // PLAYLISTS
    // =========================================================

    private void buildPlaylistsTab(int x, int y) {
        var playlists = library.getPlaylists();

        // The name field sits at the top of the list at y, and the playlist rows start 25 pixels
        // below it.
        newPlaylistField = new class_342(this.field_22793, x, y,
                180, 18, class_2561.method_43471("fenvavio.playlist.new"));
        newPlaylistField.method_47404(
                class_2561.method_43471("fenvavio.playlist.name_hint"));
        // Limits typed names to 32 characters.
        newPlaylistField.method_1880(32);
        this.method_37063(newPlaylistField);

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("fenvavio.button.create"),
                        b -> {
                            // Whitespace is trimmed, and a blank or all-space name is ignored
                            // without any status message.
                            String name = newPlaylistField.method_1882().trim();
                            if (!name.isEmpty()) {
                                library.createPlaylist(name);
                                newPlaylistField.method_1852("");
                                showStatus("Created: " + name);
                                buildWidgets();
                            }
                        })
                .method_46434(x + 185, y, 80, 18).method_46431());

        for (int i = 0; i < MAX_VISIBLE && i + playlistScrollOffset < playlists.size(); i++) {
            var playlist = playlists.get(i + playlistScrollOffset);
            // Playlist rows are 20 high at 24-pixel spacing, unlike the 22-pixel spacing of the
            // track lists.
            int btnY = y + 25 + i * 24;

            // The row label shows the name cut to 18 characters plus the playlist's current track
            // count, which is fetched through getTracksForPlaylist for every visible row on each
            // build.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470(truncate(playlist.getName(), 18) +
                                    " §7(" + library.getTracksForPlaylist(playlist).size() + ")"),
                            b -> {
                                // Opening a playlist always starts its view at the top, and
                                // buildWidgets then dispatches to buildPlaylistViewTab.
                                this.viewingPlaylist = playlist;
                                this.viewScrollOffset = 0;
                                buildWidgets();
                            })
                    .method_46434(x, btnY, 150, 20).method_46431());

            // The edit view also starts at the top of the library.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("\u270e"),
                            b -> { this.editingPlaylist = playlist; this.editScrollOffset = 0; buildWidgets(); })
                    .method_46434(x + 155, btnY, 20, 20).method_46431());

            // Playing a whole playlist goes through switchTab, which also rebuilds, so the screen
            // jumps to the now-playing view.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("\u25b6"),
                            b -> { player.playPlaylist(playlist); showStatus("▶ " + playlist.getName()); switchTab(Tab.NOW_PLAYING); })
                    .method_46434(x + 180, btnY, 20, 20).method_46431());

            // Deletion is by id. The status uses the captured playlist object's name, which is
            // still available after removal.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("§c\u2715"),
                            b -> { library.deletePlaylist(playlist.getId()); showStatus("Deleted: " + playlist.getName()); buildWidgets(); })
                    .method_46434(x + 205, btnY, 20, 20).method_46431());
        }

        // Up and down arrows sit at x + 245, beside the row buttons, at the first row (y + 25) and
        // the sixth row (y + 25 + 120).
        if (playlistScrollOffset > 0) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25b2"),
                    b -> { playlistScrollOffset--; buildWidgets(); })
                    .method_46434(x + 245, y + 25, 20, 20).method_46431());
        }
        if (playlistScrollOffset + MAX_VISIBLE < playlists.size()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25bc"),
                    b -> { playlistScrollOffset++; buildWidgets(); })
                    .method_46434(x + 245, y + 25 + 120, 20, 20).method_46431());
        }
    }

    // =========================================================
    // PLAYLIST VIEW — PLAY + DELETE
    // =========================================================

    private void buildPlaylistViewTab(int x, int y) {
        // The track list is fetched again on every build, so its order reflects any reordering
        // done by the drag handlers.
        var tracks = library.getTracksForPlaylist(viewingPlaylist);

        // Back also clears the drag fields, so a drag state cannot carry over into another view.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("§7\u2190 " + class_2561.method_43471("fenvavio.button.back").getString()),
                        b -> { this.viewingPlaylist = null; this.viewScrollOffset = 0; this.draggingIndex = -1; this.dragHoverIndex = -1; buildWidgets(); })
                .method_46434(x, y, 90, 16).method_46431());

        // Starts the whole viewed playlist and moves to the now-playing tab.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("\u25b6 " + truncate(viewingPlaylist.getName(), 18)),
                        b -> { player.playPlaylist(viewingPlaylist); showStatus("\u25b6 " + viewingPlaylist.getName()); switchTab(Tab.NOW_PLAYING); })
                .method_46434(x + 95, y, 210, 16).method_46431());

        for (int i = 0; i < MAX_VISIBLE && i + viewScrollOffset < tracks.size(); i++) {
            var track = tracks.get(i + viewScrollOffset);
            // Rows are identified by their absolute index so that numbering and drag targets stay
            // correct on later pages.
            int absoluteIndex = i + viewScrollOffset;
            int btnY = y + 22 + i * 22;

            // Numbering is 1-based from the absolute index; for example, with offset 6 the first
            // visible row reads "7.". The button starts at x + 20, which leaves x to x + 18 free
            // for the drag handle.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("§7" + (absoluteIndex + 1) + ". §f" + truncate(track.getDisplayName(), 28)),
                            b -> { player.playTrack(track); showStatus("\u25b6 " + track.getTitle()); switchTab(Tab.NOW_PLAYING); })
                    .method_46434(x + 20, btnY, 255, 20).method_46431());

            // Removal is by playlist id and track id, then a rebuild renumbers the remaining rows.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470("§c\u2715"),
                            b -> {
                                library.removeTrackFromPlaylist(viewingPlaylist.getId(), track.getId());
                                showStatus("Removed: " + track.getTitle());
                                buildWidgets();
                            })
                    .method_46434(x + 280, btnY, 20, 20).method_46431());
        }

        // Paging here uses a horizontal pair of arrows below the list at y + 155, not the vertical
        // arrows used by the other lists.
        if (viewScrollOffset > 0) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25c0"),
                            b -> { viewScrollOffset--; buildWidgets(); })
                    .method_46434(x + 130, y + 155, 20, 16).method_46431());
        }
        if (viewScrollOffset + MAX_VISIBLE < tracks.size()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25b6"),
                            b -> { viewScrollOffset++; buildWidgets(); })
                    .method_46434(x + 155, y + 155, 20, 16).method_46431());
        }
    }

    // =========================================================
    // PLAYLIST EDIT
    // =========================================================

    private void buildPlaylistEditTab(int x, int y) {
        // The edit view lists the whole library rather than the playlist, so every track can be
        // ticked in or out.
        var tracks = library.getTracks();

        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("§7\u2190 " + class_2561.method_43471("fenvavio.button.back").getString()),
                        b -> { this.editingPlaylist = null; this.editScrollOffset = 0; buildWidgets(); })
                .method_46434(x, y, 90, 16).method_46431());

        // Membership changes are applied immediately by each toggle, so this button only reports
        // the playlist name and leaves edit mode. The name is read before editingPlaylist is set
        // to null.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43470("§a\u2713 " + class_2561.method_43471("fenvavio.button.add").getString()),
                        b -> { showStatus("\u2713 " + editingPlaylist.getName()); editingPlaylist = null; editScrollOffset = 0; buildWidgets(); })
                .method_46434(x + 95, y, 210, 16).method_46431());

        for (int i = 0; i < MAX_VISIBLE && i + editScrollOffset < tracks.size(); i++) {
            var track = tracks.get(i + editScrollOffset);
            int btnY = y + 22 + i * 22;
            // Membership is captured when the row is built. Each toggle rebuilds, so the captured
            // value is read again before the next click.
            boolean inPlaylist = editingPlaylist.containsTrack(track.getId());

            // The check box and the title button run the same toggle, so either one adds or
            // removes the track.
            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470(inPlaylist ? "§a\u2713" : "§7\u2610"),
                            b -> {
                                if (inPlaylist) {
                                    library.removeTrackFromPlaylist(editingPlaylist.getId(), track.getId());
                                } else {
                                    library.addTrackToPlaylist(editingPlaylist.getId(), track.getId());
                                }
                                buildWidgets();
                            })
                    .method_46434(x, btnY, 20, 18).method_46431());

            this.method_37063(class_4185.method_46430(
                            class_2561.method_43470(truncate(track.getDisplayName(), 32)),
                            b -> {
                                if (inPlaylist) {
                                    library.removeTrackFromPlaylist(editingPlaylist.getId(), track.getId());
                                } else {
                                    library.addTrackToPlaylist(editingPlaylist.getId(), track.getId());
                                }
                                buildWidgets();
                            })
                    .method_46434(x + 25, btnY, 260, 18).method_46431());
        }

        // These arrows use the same positions as in the library tab: the first row and y + 22 +
        // 110 for the sixth.
        if (editScrollOffset > 0) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25b2"),
                    b -> { editScrollOffset--; buildWidgets(); })
                    .method_46434(x + 285, y + 22, 20, 18).method_46431());
        }
        if (editScrollOffset + MAX_VISIBLE < tracks.size()) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("\u25bc"),
                    b -> { editScrollOffset++; buildWidgets(); })
                    .method_46434(x + 285, y + 22 + 110, 20, 18).method_46431());
        }
    }

    // =========================================================
    // RENDER
    // =========================================================

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        // These values are computed again here and must match buildWidgets, so that overlays line
        // up with the buttons.
        int cx = field_22789 / 2;
        int px = cx - 155;
        int py = 20;

        // Panel
        context.method_25294(px - 5, py, px + 315, py + 220, 0xCC0A0A0A);
        // Accent line
        context.method_25294(px - 5, py, px + 315, py + 1, 0xFF1DB954);

        // Title text
        context.method_27535(field_22793,
                class_2561.method_43471("fenvavio.gui.title"),
                px, py + 7, 0xFF1DB954);

        // Tab-specific overlays
        switch (currentTab) {
            // The overlay methods draw only text, highlights and art; the clickable rows come from
            // the matching build method.
            case LIBRARY -> renderLibrary(context, px, py + 45);
            case PLAYLISTS -> {
                if (editingPlaylist != null) renderPlaylistEdit(context, px, py + 45);
                else if (viewingPlaylist != null) renderPlaylistView(context, px, py + 45);
                else renderPlaylists(context, px, py + 45);
            }
            case NOW_PLAYING -> renderNowPlaying(context, px, py + 45);
        }

        // Status
        if (!statusMessage.isEmpty() &&
                System.currentTimeMillis() - statusTime < 3000) {
            // The status line sits near the bottom of the panel at py + 210, inside its py + 220
            // edge.
            context.method_25303(field_22793, statusMessage,
                    px, py + 210, 0xFF1DB954);
        }

        // Widgets
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * When no track is current, it draws a single message and returns before touching cover art or
     * timing.
     */
    private void renderNowPlaying(class_332 context, int x, int y) {
        // getCurrentTrack returns an Optional; it is unwrapped to null so that one check covers
        // the empty case.
        Track track = player.getCurrentTrack().orElse(null);

        if (track == null) {
            context.method_27535(field_22793,
                    class_2561.method_43471("fenvavio.now_playing.nothing"),
                    x + 80, y + 30, 0xFF888888);
            return;
        }

        // Cover art
        class_2960 coverId = CoverArtManager.getOrLoad(track);
        // A non-null texture id is drawn as a 64 by 64 image whose source size equals the drawn
        // size, so the whole texture is scaled to fit.
        if (coverId != null) {
            int artX = x + 10;
            int artY = y;
            int artSize = 64;
            context.method_25290(
                    class_10799.field_56883,
                    coverId,
                    artX, artY,
                    0, 0,
                    artSize, artSize,
                    artSize, artSize
            );
        } else {
            // Without art, two nested fills and a glyph take up the same 64-pixel square from x +
            // 10 to x + 74, so the text at x + 82 keeps an 8-pixel gap in both cases.
            context.method_25294(x + 10, y, x + 74, y + 64, 0xFF1A1A1A);
            context.method_25294(x + 11, y + 1, x + 73, y + 63, 0xFF222222);
            context.method_25303(field_22793, "\u266b", x + 34, y + 24, 0xFF1DB954);
        }

        // Title
        context.method_25303(field_22793,
                "§f" + truncate(track.getTitle(), 22),
                x + 82, y + 4, 0xFFFFFFFF);

        // Artist
        context.method_25303(field_22793,
                "§7" + truncate(track.getArtist(), 26),
                x + 82, y + 18, 0xFFAAAAAA);

        // Status
        String status = player.isPlaying()
                ? "§a\u25b6 " + class_2561.method_43471("fenvavio.status.playing").getString()
                : "§7\u23f8 " + class_2561.method_43471("fenvavio.status.paused").getString();
        context.method_25303(field_22793, status, x + 82, y + 32, 0xFFFFFFFF);

        // Time
        int curSec = (int) player.getCurrentSeconds();
        // Both values are truncated to whole seconds by the int cast before formatting.
        int totalSec = (int) player.getTotalSeconds();
        // For example, 125 s gives 125 / 60 = 2 and 125 % 60 = 5, which prints "2:05"; %02d pads
        // the seconds to two digits.
        String time = String.format("%d:%02d / %d:%02d",
                curSec / 60, curSec % 60,
                totalSec / 60, totalSec % 60);
        context.method_25303(field_22793, time, x + 82, y + 46, 0xFF888888);
    }

    /**
     * Only the empty message or a track count is drawn here; the track rows themselves are
     * widgets.
     */
    private void renderLibrary(class_332 context, int x, int y) {
        var tracks = library.getTracks();

        if (tracks.isEmpty()) {
            context.method_27535(field_22793,
                    class_2561.method_43471("fenvavio.library.empty"),
                    x + 60, y + 60, 0xFF888888);
            return;
        }

        // The track count is passed as a format argument to the translated text.
        context.method_27535(field_22793,
                class_2561.method_43469("fenvavio.library.count", tracks.size()),
                x, y + 5, 0xFF666666);
    }

    /**
     * Only the empty state is drawn; rows, counts and controls all come from buildPlaylistsTab.
     */
    private void renderPlaylists(class_332 context, int x, int y) {
        var playlists = library.getPlaylists();
        if (playlists.isEmpty()) {
            context.method_27535(field_22793,
                    class_2561.method_43471("fenvavio.playlists.empty"),
                    x + 60, y + 60, 0xFF888888);
        }
    }

    private void renderPlaylistView(class_332 context, int x, int y) {
        // The empty check returns early, so the drag overlays below run only when rows exist.
        var tracks = library.getTracksForPlaylist(viewingPlaylist);

        if (tracks.isEmpty()) {
            context.method_27535(field_22793,
                    class_2561.method_43470("§7Плейлист порожній"), x + 80, y + 60, 0xFF888888);
            return;
        }

        // Drag indicator overlays
        for (int i = 0; i < MAX_VISIBLE && i + viewScrollOffset < tracks.size(); i++) {
            // The same row geometry as buildPlaylistViewTab: y + 22 + i * 22 with 20-pixel rows.
            int absoluteIndex = i + viewScrollOffset;
            int btnY = y + 22 + i * 22;

            // Highlight dragged item
            if (absoluteIndex == draggingIndex) {
                // The dragged row is highlighted only while it falls in the visible page.
                context.method_25294(x, btnY, x + 300, btnY + 20, 0x881DB954);
            }

            // Drop line
            if (absoluteIndex == dragHoverIndex && draggingIndex != -1 && draggingIndex != dragHoverIndex) {
                // A thin line is drawn across the top edge of the hover row, from btnY - 1 to btnY
                // + 1. It appears only during a drag and only when the target differs from the
                // source.
                context.method_25294(x, btnY - 1, x + 300, btnY + 1, 0xFFFFFFFF);
            }


            // This glyph at x + 4 marks the x to x + 18 column that method_25402 treats as the
            // drag handle.
            context.method_25303(field_22793,
                    "§7\u283f",
                    x + 4, btnY + 6, 0xFFAAAAAA);
        }
    }

    /**
     * The edit view's only overlay is a translated caption with the playlist name, placed at y +
     * 155.
     */
    private void renderPlaylistEdit(class_332 context, int x, int y) {
        context.method_25303(field_22793,
                "§7" + class_2561.method_43469("fenvavio.playlist.editing",
                        editingPlaylist.getName()).getString(),
                x, y + 155, 0xFF666666);
    }

    // =========================================================
    // DRAG & DROP
    // =========================================================

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // A drag can start only in the playlist view and only for button index 0; other presses go
        // to the superclass.
        if (currentTab == Tab.PLAYLISTS && viewingPlaylist != null && click.method_74245() == 0) {
            int cx = this.field_22789 / 2;
            int px = cx - 155;
            int py = 20;
            int y = py + 45;

            var tracks = library.getTracksForPlaylist(viewingPlaylist);

            for (int i = 0; i < MAX_VISIBLE && i + viewScrollOffset < tracks.size(); i++) {
                int absoluteIndex = i + viewScrollOffset;
                int btnY = y + 22 + i * 22;

                // The hit test covers the handle column px to px + 18 and the 20-pixel row height,
                // both bounds inclusive. Because this column lies left of the row buttons at px +
                // 20, pressing a title still plays the track.
                if (click.comp_4798() >= px && click.comp_4798() <= px + 18 &&
                        click.comp_4799() >= btnY && click.comp_4799() <= btnY + 20) {
                    draggingIndex = absoluteIndex;
                    System.out.println("DRAG START: " + draggingIndex);
                    // Returning true consumes the press, so the superclass does not also handle
                    // it.
                    return true;
                }
            }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        // dragHoverIndex is updated only while a drag started in the playlist view is active;
        // other drags go to the superclass.
        if (draggingIndex != -1 && currentTab == Tab.PLAYLISTS && viewingPlaylist != null) {
            int py = 20;
            int y = py + 45;

            var tracks = library.getTracksForPlaylist(viewingPlaylist);

            // The search starts from the dragged row, so that value is kept if no rows are
            // visible.
            int closest = draggingIndex;
            double closestDist = Double.MAX_VALUE;

            for (int i = 0; i < MAX_VISIBLE && i + viewScrollOffset < tracks.size(); i++) {
                int absoluteIndex = i + viewScrollOffset;
                int btnY = y + 22 + i * 22;
                // Distance is measured only vertically, to each row's centre at btnY + 10. For
                // example, with y = 65, row 0's centre is 97 and row 1's is 119; a pointer at 108
                // is 11 from both, and the strict < keeps row 0.
                double dist = Math.abs(click.comp_4799() - (btnY + 10));
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = absoluteIndex;
                }
            }

            // The target is always a visible row, so a drag can move a track only within the
            // current page.
            dragHoverIndex = closest;
            return true;
        }

        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Release ends any active drag for button index 0, wherever the pointer is.
        if (click.method_74245() == 0 && draggingIndex != -1) {

            // The move is made only when there is a target that differs from the source, so
            // releasing on the same row changes nothing.
            if (dragHoverIndex != -1 && draggingIndex != dragHoverIndex) {
                library.moveTrackInPlaylist(
                        viewingPlaylist.getId(),
                        draggingIndex,
                        dragHoverIndex
                );
            }

            // Both indexes are reset before the rebuild so that the highlight and drop line
            // disappear.
            draggingIndex = -1;
            dragHoverIndex = -1;

            System.out.println("buildWidgets called, viewingPlaylist=" + viewingPlaylist.getName());
            System.out.println("tracks after move: " +
                library.getTracksForPlaylist(viewingPlaylist).stream()
                .map(t -> t.getTitle()).collect(Collectors.toList()));
            // The rebuild binds each row button to the track now at that position, matching the
            // new order.
            buildWidgets();
            return true;
        }
        return super.method_25406(click);
    }

    /**
     * Records the message and its start time; method_25394 hides it 3000 ms later.
     */
    private void showStatus(String msg) {
        this.statusMessage = msg;
        this.statusTime = System.currentTimeMillis();
    }

    /**
     * Null becomes an empty string, and text of at most maxLen characters is returned unchanged.
     */
    private String truncate(String text, int maxLen) {
        if (text == null) return "";
        if (text.length() <= maxLen) return text;
        // Longer text keeps maxLen - 1 characters plus one marker character, so the result is
        // exactly maxLen long. For example, "Hello World" with maxLen 5 becomes "Hell" plus the
        // marker. Callers pass 18 to 32, so maxLen - 1 stays positive.
        return text.substring(0, maxLen - 1) + "\u2026";
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
