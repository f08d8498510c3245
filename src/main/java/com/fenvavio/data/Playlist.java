/*
 * Holds a playlist's name, a random id set once at construction, and an ordered list of track ids
 * that may repeat.
 */
package com.fenvavio.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Playlist {
    private final String id;
    private String name;
    private final List<String> trackIds = new ArrayList<>();
    
    public Playlist(String name) {
        this.id = UUID.randomUUID().toString();
        this.name = name;
    }
    
    public void addTrack(String trackId) { trackIds.add(trackId); }
    /**
     * Removes only the first copy of a repeated id.
     */
    public void removeTrack(String trackId) { trackIds.remove(trackId); }
    public boolean containsTrack(String trackId) { return trackIds.contains(trackId); }
    
    public void moveTrack(int fromIndex, int toIndex) {
        // toIndex counts after the removal: [a,b,c] moving 0 to 2 gives [b,c,a].
        trackIds.add(toIndex, trackIds.remove(fromIndex));
    }
    
    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<String> getTrackIds() { return trackIds; }
}
