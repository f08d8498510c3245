/*
 * Builds a track from an audio file path. The id comes from the file name alone. readTags, run
 * once by the constructor, then sets the artist and, when the tag's title is not blank, replaces
 * the file-name title; it also keeps any cover art bytes.
 */
package com.fenvavio.data;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Track {
    private static final Logger LOGGER = LoggerFactory.getLogger("FenvaVio");
    
    private final String id;
    private final Path filePath;
    private String title;
    private String artist = "";
    private byte[] coverArtData;
    
    public Track(Path filePath) {
        this.filePath = filePath;
        String fileName = filePath.getFileName().toString();
        // stable across rescans and restarts: playlists store it
        this.id = UUID.nameUUIDFromBytes(fileName.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name like .mp3 whole, while song.mp3 becomes song.
        this.title = dot > 0 ? fileName.substring(0, dot) : fileName;
        readTags();
    }
    
    private void readTags() {
        try {
            Tag tag = AudioFileIO.read(filePath.toFile()).getTag();
            if (tag == null) return;
            String tagTitle = tag.getFirst(FieldKey.TITLE);
            if (!tagTitle.isBlank()) title = tagTitle;
            artist = tag.getFirst(FieldKey.ARTIST);
            Artwork artwork = tag.getFirstArtwork();
            if (artwork != null) coverArtData = artwork.getBinaryData();
        } catch (Exception e) {
            LOGGER.warn("FenvaVio: cannot read tags of {}: {}", filePath.getFileName(), e.getMessage());
        }
    }
    
    public String getDisplayName() {
        return artist.isBlank() ? title : artist + " - " + title;
    }
    
    public boolean hasCoverArt() { return coverArtData != null; }
    public byte[] getCoverArtData() { return coverArtData; }
    public String getId() { return id; }
    public Path getFilePath() { return filePath; }
    public String getTitle() { return title; }
    public String getArtist() { return artist; }
}
