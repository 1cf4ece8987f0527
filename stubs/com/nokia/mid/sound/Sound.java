package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound device, which no registry serves. It makes no sound: it
 * keeps the data, the gain and whether it is playing.
 */
public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private int gain = 255;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getState() {
        return state;
    }

    /**
     * This stays playing until stop is called; a real Nokia Sound stops once playback ends.
     */
    public void play(int loop) {
        if (data != null && gain > 0) {
            state = SOUND_PLAYING;
        }
    }

    public void stop() {
        state = SOUND_STOPPED;
    }
}
