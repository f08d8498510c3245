/*
 * Plays one track at a time on a background daemon thread, which decodes the file through Java
 * Sound into 16-bit signed little-endian PCM and writes it to a SourceDataLine in 4096-byte
 * chunks. Position is counted in PCM bytes written, and that count drives progress, the seconds
 * readouts and seeking. A seek restarts the thread, which reads and discards bytes up to the
 * target. Pause stops the line and parks the write loop, while stop or a new play sets
 * stopRequested, closes the line and waits up to 500 ms for the thread. The volatile fields are
 * shared between caller threads and the audio thread.
 */
package com.fenvavio.player;

import com.fenvavio.data.Track;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("FenvaVio");
    
    /**
     * The one thread that counts as live; stopped() compares against it.
     */
    private volatile Thread playThread;
    private volatile boolean playing = false;
    private volatile boolean paused = false;
    private volatile boolean stopRequested = false;
    private volatile float volume = 1.0f;
    private Track currentTrack;
    private Runnable onTrackEnd;
    
    /**
     * Offset a new thread starts from when resuming after the line was closed while paused.
     */
    private volatile long pausedBytePosition = 0;
    /**
     * Absolute PCM bytes written, counted from the track start including bytes skipped for a seek.
     */
    private volatile long currentBytePosition = 0;
    /**
     * Estimated total PCM length; zero means unknown, which disables seeking and makes progress
     * zero.
     */
    private volatile long totalPcmBytes = 0;
    private volatile SourceDataLine currentLine;
    private volatile AudioFormat currentPcmFormat;
    
    public void play(Track track, Runnable onEnd) {
        // A matching file path while paused resumes instead of restarting.
        if (paused && currentTrack != null && 
            currentTrack.getFilePath().equals(track.getFilePath())) {
            resume();
            return;
        }
        
        // Stops and joins the previous thread before the new track's fields are set.
        stopInternal();
        
        currentTrack = track;
        pausedBytePosition = 0;
        currentBytePosition = 0;
        totalPcmBytes = 0;
        onTrackEnd = onEnd;
        
        startPlayback(0);
    }
    
    public void pause() {
        if (playing && !paused) {
            // The thread keeps running, and the write loop notices this flag and sleeps in 50 ms
            // steps.
            paused = true;
            if (currentLine != null) {
                currentLine.stop();
            }
        }
    }
    
    public void resume() {
        if (paused && currentTrack != null) {
            paused = false;
            
            // After a seek made while paused there is no line, so a fresh thread starts at
            // pausedBytePosition.
            if (currentLine != null && currentLine.isOpen()) {
                currentLine.start();
                playing = true;
            } else {
                startPlayback(pausedBytePosition);
            }
        }
    }
    
    public void togglePause() {
        if (paused) {
            resume();
        } else if (playing) {
            pause();
        }
    }
    
    /**
     * Progress is a fraction of totalPcmBytes. For example, 0.5 of 1,764,000 gives 882,000, and
     * rounding down to a 4-byte frame keeps reads from starting mid-sample.
     */
    public void seekTo(float progress) {
        if (currentTrack == null || totalPcmBytes <= 0) return;
        
        long targetByte = (long) (progress * totalPcmBytes);
        
        if (currentPcmFormat != null) {
            int frameSize = currentPcmFormat.getFrameSize();
            if (frameSize > 0) {
                targetByte = (targetByte / frameSize) * frameSize;
            }
        }
        
        boolean wasPaused = paused;
        
        // These are captured before the old thread is stopped and written back after the join, so
        // the restart uses the values from when the seek began.
        long savedTotalPcmBytes = totalPcmBytes;
        AudioFormat savedFormat = currentPcmFormat;
        Track savedTrack = currentTrack;
        Runnable savedOnEnd = onTrackEnd;
        
        // Unlike stopInternal, this keeps the track, callback and length.
        stopRequested = true;
        playing = false;
        paused = false;
        
        if (currentLine != null) {
            currentLine.stop();
            currentLine.close();
            currentLine = null;
        }
        
        if (playThread != null) {
            try {
                playThread.join(500);
            } catch (InterruptedException e) {
                // игнорируем
            }
            playThread = null;
        }
        
        currentTrack = savedTrack;
        onTrackEnd = savedOnEnd;
        totalPcmBytes = savedTotalPcmBytes;
        currentPcmFormat = savedFormat;
        // Both are set so progress shows the target right away and a later resume starts there.
        currentBytePosition = targetByte;
        pausedBytePosition = targetByte;
        
        if (!wasPaused) {
            startPlayback(targetByte);
        } else {
            // A paused seek leaves no thread running until resume.
            paused = true;
        }
    }
    
    public float getProgress() {
        if (totalPcmBytes <= 0) return 0.0f;
        return (float) currentBytePosition / totalPcmBytes;
    }
    
    /**
     * For example, 882,000 bytes / 4-byte frames = 220,500 frames / 44100 Hz = 5.0 s; a partial
     * frame is dropped by integer division.
     */
    public float getCurrentSeconds() {
        if (currentPcmFormat == null || currentPcmFormat.getFrameRate() <= 0) return 0.0f;
        int frameSize = currentPcmFormat.getFrameSize();
        if (frameSize <= 0) return 0.0f;
        long frames = currentBytePosition / frameSize;
        return frames / currentPcmFormat.getFrameRate();
    }
    
    public float getTotalSeconds() {
        if (currentPcmFormat == null || currentPcmFormat.getFrameRate() <= 0) return 0.0f;
        int frameSize = currentPcmFormat.getFrameSize();
        if (frameSize <= 0) return 0.0f;
        long frames = totalPcmBytes / frameSize;
        return frames / currentPcmFormat.getFrameRate();
    }
    
    private void startPlayback(long startBytePos) {
        // Cleared before the new thread exists, so only the identity check in stopped() holds back
        // older threads.
        stopRequested = false;
        
        playThread = new Thread(() -> {
            try {
                InputStream fileStream = new BufferedInputStream(Files.newInputStream(currentTrack.getFilePath()));
                AudioInputStream rawStream = AudioSystem.getAudioInputStream(fileStream);
                
                AudioFormat baseFormat = rawStream.getFormat();
                // Same rate and channels, 16 bits, little-endian; a frame is channels*2 bytes, so
                // 4 for stereo.
                AudioFormat pcmFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    baseFormat.getSampleRate(),
                    16,
                    baseFormat.getChannels(),
                    baseFormat.getChannels() * 2,
                    baseFormat.getSampleRate(),
                    false
                );
                
                // Formats with no installed converter throw here and end in the catch below.
                AudioInputStream pcmStream = AudioSystem.getAudioInputStream(pcmFormat, rawStream);
                currentPcmFormat = pcmFormat;
                
                // The length is worked out once per track; a seek keeps it, so the file is not
                // probed again.
                if (totalPcmBytes <= 0) {
                    try {
                        AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(currentTrack.getFilePath().toFile());
                        Map<String, Object> props = fileFormat.properties();
                        // Present only for some file readers, in microseconds. For example,
                        // 10,000,000 µs is 10 s, times 44100 gives 441,000 frames, times 4 gives
                        // 1,764,000 bytes.
                        Long durationMicros = (Long) props.get("duration");
                        if (durationMicros != null) {
                            float durationSecs = durationMicros / 1_000_000f;
                            totalPcmBytes = (long) (durationSecs * pcmFormat.getFrameRate()) * pcmFormat.getFrameSize();
                        }
                    } catch (Exception e) {
                        // игнорируем
                    }
                    
                    if (totalPcmBytes <= 0) {
                        // AudioSystem.NOT_SPECIFIED is -1, hence the check for a positive value.
                        long frameLength = pcmStream.getFrameLength();
                        if (frameLength > 0) {
                            totalPcmBytes = frameLength * pcmFormat.getFrameSize();
                        }
                    }
                }
                
                // Seeking decodes from the start and throws data away, so the cost grows with the
                // target, and a stop is checked after each chunk.
                if (startBytePos > 0) {
                    byte[] skipBuf = new byte[4096];
                    long skipped = 0;
                    while (skipped < startBytePos && !stopped()) {
                        int toRead = (int) Math.min(skipBuf.length, startBytePos - skipped);
                        int read = pcmStream.read(skipBuf, 0, toRead);
                        if (read == -1) break;
                        skipped += read;
                    }
                }
                
                if (stopped()) {
                    pcmStream.close();
                    return;
                }
                
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, pcmFormat);
                SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
                line.open(pcmFormat);
                
                applyVolumeToLine(line);
                
                line.start();
                // Published only after start, so a pause before this point finds no line to stop
                // but is still seen by the loop.
                currentLine = line;
                playing = true;
                paused = false;
                
                byte[] buffer = new byte[4096];
                int bytesRead;
                long totalBytes = startBytePos;
                
                // The read comes before the stop check, so one chunk may be read and dropped when
                // stopping.
                while ((bytesRead = pcmStream.read(buffer, 0, buffer.length)) != -1 && !stopped()) {
                    if (paused) {
                        // The chunk just read is not counted yet, so a restart from this offset
                        // plays it again.
                        pausedBytePosition = totalBytes;
                        currentBytePosition = totalBytes;
                        while (paused && !stopped()) {
                            Thread.sleep(50);
                        }
                        if (stopped()) break;
                    }
                    // This blocks while the line buffer is full, which paces the loop to playback
                    // speed.
                    line.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                    currentBytePosition = totalBytes;
                }
                
                line.drain();
                line.close();
                currentLine = null;
                pcmStream.close();
                
                // Only a natural end resets the position and runs the callback, on this audio
                // thread.
                if (!stopped()) {
                    playing = false;
                    pausedBytePosition = 0;
                    currentBytePosition = 0;
                    
                    if (onTrackEnd != null) {
                        onTrackEnd.run();
                    }
                }
                
            } catch (Exception e) {
                // Errors after a stop, such as writing to a line closed by another thread, are not
                // logged.
                if (!stopped()) {
                    LOGGER.error("FenvaVio: playback error", e);
                }
                playing = false;
            }
        }, "FenvaVio-Audio");
        
        // Daemon, so it does not keep the JVM alive.
        playThread.setDaemon(true);
        playThread.start();
    }
    
    // a thread that outlives the join of a stop or seek stays stopped when the next one clears the flag
    private boolean stopped() {
        return stopRequested || playThread != Thread.currentThread();
    }
    
    private void stopInternal() {
        // Flags are set first so the loop exits, the line is closed so a blocked write returns,
        // and then the thread is joined.
        stopRequested = true;
        playing = false;
        paused = false;
        pausedBytePosition = 0;
        
        if (currentLine != null) {
            currentLine.stop();
            currentLine.close();
            currentLine = null;
        }
        
        if (playThread != null) {
            try {
                // The wait is bounded; a thread still running is dropped by clearing playThread.
                playThread.join(500);
            } catch (InterruptedException e) {
                // игнорируем
            }
            playThread = null;
        }
    }
    
    /**
     * Unlike stopInternal, this also forgets the track, callback and length.
     */
    public void stop() {
        stopInternal();
        currentTrack = null;
        onTrackEnd = null;
        currentBytePosition = 0;
        totalPcmBytes = 0;
        currentPcmFormat = null;
    }
    
    public void setVolume(float volume) {
        // Clamped, so 1.5 becomes 1.0.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        if (currentLine != null) {
            applyVolumeToLine(currentLine);
        }
    }
    
    private void applyVolumeToLine(SourceDataLine line) {
        if (line == null) return;
        try {
            if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                // Linear volume becomes decibels: 1.0 is 0 dB and 0.5 is about -6.02 dB; zero uses
                // the minimum because log10(0) is negative infinity.
                float dB = (volume == 0) ? control.getMinimum() : 
                    (20f * (float) Math.log10(volume));
                dB = Math.max(control.getMinimum(), Math.min(control.getMaximum(), dB));
                control.setValue(dB);
            }
        } catch (Exception e) {
            // Lines without MASTER_GAIN just keep their default level.
            LOGGER.warn("FenvaVio: cannot set volume", e);
        }
    }
    
    /**
     * playing stays true during a pause, so the pause flag is excluded here.
     */
    public boolean isPlaying() { return playing && !paused; }
    public boolean isPaused() { return paused; }
    public float getVolume() { return volume; }
    public Track getCurrentTrack() { return currentTrack; }
}
