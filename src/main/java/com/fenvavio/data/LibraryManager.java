/*
 * Keeps an in-memory list of audio tracks found in a "music" folder under the game directory, and
 * a list of playlists stored as pretty-printed JSON in the config directory. The constructor
 * creates the folder and loads the playlists, but tracks stay empty until scanMusicFolder is
 * called. Every playlist change writes the whole list back to the file. Playlists hold track ids,
 * which getTracksForPlaylist resolves against the tracks from the latest scan.
 */
package com.fenvavio.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("FenvaVio");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    private final Path musicFolder;
    private final Path configFile;
    
    /**
     * Rebuilt in place by each scan and never saved to disk.
     */
    private List<Track> tracks;
    /**
     * Replaced wholesale when a saved file loads; it is the list that savePlaylists writes.
     */
    private List<Playlist> playlists;
    
    public LibraryManager() {
        this.tracks = new ArrayList<>();
        this.playlists = new ArrayList<>();
        
        this.musicFolder = FabricLoader.getInstance().getGameDir().resolve("music");
        this.configFile = FabricLoader.getInstance().getConfigDir().resolve("fenvavio.json");
        
        // Folder creation comes first, and neither step throws on I/O failure because both only
        // log.
        createMusicFolder();
        loadPlaylists();
    }
    
    private void createMusicFolder() {
        try {
            Files.createDirectories(musicFolder);
            LOGGER.info("FenvaVio: music folder at {}", musicFolder);
        } catch (IOException e) {
            LOGGER.error("FenvaVio: cannot create music folder", e);
        }
    }
    
    public void scanMusicFolder() {
        tracks.clear();
        // The glob matches mp3, ogg and wav in any letter case, for example "Song.MP3", and covers
        // direct children only, not subfolders. If the folder is missing, the error is logged and
        // tracks stay empty because they were cleared above.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(musicFolder, "*.{[mM][pP]3,[oO][gG][gG],[wW][aA][vV]}")) {
            for (Path file : stream) {
                tracks.add(new Track(file));
            }
            // Sorting by display name gives a stable order whatever order the directory listing
            // returns.
            tracks.sort(Comparator.comparing(Track::getDisplayName));
            LOGGER.info("FenvaVio: found {} tracks", tracks.size());
        } catch (IOException e) {
            LOGGER.error("FenvaVio: scan failed", e);
        }
    }
    
    public Playlist createPlaylist(String name) {
        Playlist playlist = new Playlist(name);
        playlists.add(playlist);
        savePlaylists();
        return playlist;
    }
    
    public void deletePlaylist(String playlistId) {
        // Removes every playlist with this id, and saves even when none matched.
        playlists.removeIf(p -> p.getId().equals(playlistId));
        savePlaylists();
    }
    
    public void renamePlaylist(String playlistId, String newName) {
        // An unknown id is a silent no-op, with no save.
        findPlaylist(playlistId).ifPresent(p -> {
            p.setName(newName);
            savePlaylists();
        });
    }
    
    public void addTrackToPlaylist(String playlistId, String trackId) {
        findPlaylist(playlistId).ifPresent(p -> {
            p.addTrack(trackId);
            savePlaylists();
        });
    }
    
    public void removeTrackFromPlaylist(String playlistId, String trackId) {
        findPlaylist(playlistId).ifPresent(p -> {
            p.removeTrack(trackId);
            savePlaylists();
        });
    }
    
    public void moveTrackInPlaylist(String playlistId, int fromIndex, int toIndex) {
        findPlaylist(playlistId).ifPresent(p -> {
            System.out.println("BEFORE: " + p.getTrackIds());
            p.moveTrack(fromIndex, toIndex);
            System.out.println("AFTER: " + p.getTrackIds());
            savePlaylists();
        });
    }
    
    private void savePlaylists() {
        try (Writer writer = new FileWriter(configFile.toFile())) {
            GSON.toJson(playlists, writer);
        } catch (IOException e) {
            LOGGER.error("FenvaVio: save failed", e);
        }
    }
    
    private void loadPlaylists() {
        // With no file, the empty list from the constructor stays in use.
        if (!Files.exists(configFile)) return;
        
        try (Reader reader = new FileReader(configFile.toFile())) {
            Type type = new TypeToken<List<Playlist>>(){}.getType();
            List<Playlist> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, so the existing empty list is kept.
            if (loaded != null) {
                this.playlists = loaded;
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("FenvaVio: load failed", e);
        }
    }
    
    /**
     * Both getters return the live lists, so callers' edits show up here but are not saved until
     * the next mutation.
     */
    public List<Track> getTracks() { return tracks; }
    public List<Playlist> getPlaylists() { return playlists; }
    public Path getMusicFolder() { return musicFolder; }
    
    public Optional<Track> findTrack(String id) {
        return tracks.stream().filter(t -> t.getId().equals(id)).findFirst();
    }
    
    public Optional<Playlist> findPlaylist(String id) {
        return playlists.stream().filter(p -> p.getId().equals(id)).findFirst();
    }
    
    /**
     * The result follows the playlist's id order, and ids with no scanned track are skipped, so
     * before any scan the result is empty.
     */
    public List<Track> getTracksForPlaylist(Playlist playlist) {
        return playlist.getTrackIds().stream()
            .map(this::findTrack)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());
    }
}
