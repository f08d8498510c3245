/*
 * Keeps a play queue of tracks and drives an AudioEngine through it. playPlaylist and playTrack
 * build the queue, playCurrentTrack passes the track at currentIndex to the engine with onTrackEnd
 * as the finish callback, and next and previous move the index. The shuffle and repeat flags set
 * queue order and what happens at the end of the queue, while pause, volume and seeking go
 * straight to the engine.
 */
package com.fenvavio.player;

import com.fenvavio.data.LibraryManager;
import com.fenvavio.data.Playlist;
import com.fenvavio.data.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class MusicPlayer {
    private final LibraryManager library;
    private final AudioEngine engine;
    
    private Playlist currentPlaylist;
    private List<Track> queue;
    /**
     * -1 means no track is selected; when a non-empty queue runs out without repeat, the index
     * stays on the last track instead.
     */
    private int currentIndex;
    private boolean shuffle;
    private boolean repeat;
    
    public MusicPlayer(LibraryManager library) {
        this.library = library;
        this.engine = new AudioEngine();
        this.queue = new ArrayList<>();
        this.currentIndex = -1;
        this.shuffle = false;
        this.repeat = false;
    }
    
    public void playPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
        // Copied into a new list, so shuffling never reorders the list the library returned.
        queue = new ArrayList<>(library.getTracksForPlaylist(playlist));
        
        if (shuffle) Collections.shuffle(queue);
        
        // Set to 0 even for an empty playlist; playCurrentTrack then returns without playing
        // anything.
        currentIndex = 0;
        playCurrentTrack();
    }
    
    public void playTrack(Track track) {
        currentPlaylist = null;
        queue = new ArrayList<>();
        queue.add(track);
        currentIndex = 0;
        
        playCurrentTrack();
    }
    
    private void playCurrentTrack() {
        if (queue.isEmpty() || currentIndex < 0 || currentIndex >= queue.size()) return;
        
        Track track = queue.get(currentIndex);
        engine.play(track, this::onTrackEnd);
    }
    
    private void onTrackEnd() {
        // With repeat on, a one-track queue replays that track; a longer queue goes to next, which
        // wraps around to index 0.
        if (repeat && queue.size() == 1) {
            playCurrentTrack();
            return;
        }
        
        next();
    }
    
    public void next() {
        if (queue.isEmpty()) return;
        
        // Example: in a queue of 3 at index 2, the index becomes 3; with repeat it wraps to 0,
        // otherwise the engine stops and the index is set back to 2, so a later previous plays
        // index 1.
        currentIndex++;
        if (currentIndex >= queue.size()) {
            if (repeat) {
                currentIndex = 0;
            } else {
                engine.stop();
                currentIndex = queue.size() - 1;
                return;
            }
        }
        
        playCurrentTrack();
    }
    
    public void previous() {
        if (queue.isEmpty()) return;
        
        currentIndex--;
        // Clamped, so previous on the first track restarts that track.
        if (currentIndex < 0) currentIndex = 0;
        
        playCurrentTrack();
    }
    
    public void togglePause() {
        engine.togglePause();
    }
    
    public void stop() {
        engine.stop();
        // With the queue cleared, getCurrentTrack returns empty and next and previous do nothing
        // until a new queue is built.
        currentIndex = -1;
        queue.clear();
        currentPlaylist = null;
    }
    
    public void setVolume(float volume) {
        engine.setVolume(volume);
    }
    
    public void toggleShuffle() {
        shuffle = !shuffle;
        // Turning shuffle off keeps the shuffled order. Turning it on reshuffles the queue and
        // moves currentIndex to the current track's new position without restarting that track;
        // with duplicate tracks, indexOf picks the first match.
        if (shuffle && !queue.isEmpty()) {
            Track current = getCurrentTrack().orElse(null);
            
            Collections.shuffle(queue);
            
            if (current != null) {
                int idx = queue.indexOf(current);
                if (idx >= 0) {
                    currentIndex = idx;
                }
            }
        }
    }
    
    public void toggleRepeat() {
        repeat = !repeat;
    }
    
    public Optional<Track> getCurrentTrack() {
        if (queue.isEmpty() || currentIndex < 0 || currentIndex >= queue.size()) {
            return Optional.empty();
        }
        return Optional.of(queue.get(currentIndex));
    }
    
    public boolean isPlaying() { return engine.isPlaying() && !engine.isPaused(); }
    public boolean isPaused() { return engine.isPaused(); }
    public boolean isShuffle() { return shuffle; }
    public boolean isRepeat() { return repeat; }
    public Playlist getCurrentPlaylist() { return currentPlaylist; }
    public LibraryManager getLibrary() { return library; }
    public float getVolume() { return engine.getVolume(); }
    
    public void seekTo(float progress) { engine.seekTo(progress); }
    public float getProgress() { return engine.getProgress(); }
    public float getCurrentSeconds() { return engine.getCurrentSeconds(); }
    public float getTotalSeconds() { return engine.getTotalSeconds(); }
}
