// Stand-in for the sound device: these machines have no sound card. A Java Sound mixer whose
// SourceDataLine takes PCM at the format's real-time rate while it runs and nothing while it is
// stopped, with a MASTER_GAIN control. Decoding is not its work. Listed in META-INF/services. See README.
package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDeviceProvider extends MixerProvider {
    private static final SoundDevice DEVICE = new SoundDevice();

    @Override
    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { SoundDevice.INFO }; }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SoundDevice.INFO)) return DEVICE;
        throw new IllegalArgumentException("Not this provider's mixer: " + info);
    }

    private abstract static class Device implements Line {
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE events are ever sent, unlike
         * Java Sound lines, which notify them.
         */
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("Unsupported control: " + type); }
    }

    public static class SoundDevice extends Device implements Mixer {
        public static final Mixer.Info INFO = new Mixer.Info("Sound device stand-in", "stubs", "Plays nothing, in real time", "1.0") {};
        private static final Line.Info OUTPUT = new Line.Info(SourceDataLine.class);
        private final List<Line> lines = new CopyOnWriteArrayList<>();

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] { OUTPUT }; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return OUTPUT.matches(info); }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        @Override public Line[] getSourceLines() { return lines.toArray(new Line[0]); }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * The mixer counts as open from the start, and open and close do nothing, whereas a Java
         * Sound mixer is closed until opened.
         */
        @Override public void open() {}
        @Override public void close() {}
        @Override public boolean isOpen() { return true; }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("Not supported: " + info);
            return new Output(this);
        }
    }

    private static class Output extends Device implements SourceDataLine {
        private final SoundDevice device;
        /**
         * The gain value is kept but never scales any data, unlike a real line's MASTER_GAIN.
         */
        private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, 0, 0f, "dB") {};
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private volatile boolean open;
        private volatile boolean running;
        private double credit; // bytes the device may take now
        private long last;     // when the credit was counted
        private long taken;    // bytes taken since the line was opened

        Output(SoundDevice device) { this.device = device; }

        private double bytesPerSecond() { return format.getFrameRate() * format.getFrameSize(); }

        @Override
        public int write(byte[] data, int offset, int length) {
            int frameSize = format.getFrameSize();
            int done = 0;
            while (done < length && open) {
                synchronized (this) {
                    long now = System.nanoTime();
                    if (running) credit = Math.min(credit + (now - last) * bytesPerSecond() / 1e9, getBufferSize());
                    last = now;
                    int n = (int) Math.min(length - done, (long) (credit / frameSize) * frameSize);
                    credit -= n;
                    taken += n;
                    done += n;
                }
                if (done < length) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            return done;
        }

        @Override public void open(AudioFormat format, int bufferSize) { open(format); }
        @Override public void open() { open(format); }

        @Override
        public synchronized void open(AudioFormat format) {
            this.format = format;
            open = true;
            device.lines.add(this);
        }

        @Override
        public synchronized void close() {
            open = false;
            running = false;
            device.lines.remove(this);
        }

        @Override
        public synchronized void start() {
            last = System.nanoTime();
            running = true;
        }

        @Override public void stop() { running = false; }
        @Override public void drain() {} // it takes no more than real time plays, so nothing waits in it
        @Override public void flush() {}
        @Override public boolean isOpen() { return open; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return (int) (bytesPerSecond() / 10) / format.getFrameSize() * format.getFrameSize(); }
        /**
         * Credit starts at zero and grows only while running, so before start this gives 0 and
         * write blocks, whereas a Java Sound line takes up to a full buffer before it is started.
         */
        @Override public synchronized int available() { return (int) credit; }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public synchronized long getLongFramePosition() { return taken / format.getFrameSize(); }
        @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
        @Override public Control[] getControls() { return new Control[] { gain }; }
        @Override public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN; }
        @Override public Control getControl(Control.Type type) { return isControlSupported(type) ? gain : super.getControl(type); }
    }
}
