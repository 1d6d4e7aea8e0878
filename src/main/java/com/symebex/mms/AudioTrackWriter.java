/*
 * Writes blocks of float samples from the processing chain into a streaming AudioTrack as shorts,
 * and holds back playback until enough samples are buffered. The format settings, the playing flag
 * and the buffered-sample count are static, so every instance shares them and each new writer
 * replaces them. onStop() tears the track down and notifies Synthesizer, and canBeUsed() rebuilds
 * the track when it is no longer initialized.
 */
package com.symebex.mms;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.symebex.audio.ProcessorOfBlock;
import com.symebex.utils.UtilsConversions;

public class AudioTrackWriter extends ProcessorOfBlock
{
    private AudioTrack audioTrack;
    private static boolean playing;
    private static int sampleRate;
    private static int channels;
    private static int format;
    private static int bufferSize;
    private static int pingSize;
    private static int nSamplesWritten;

    public AudioTrackWriter(int sampleRate_, int channels_, int format_, int buffsize_) {
        sampleRate = sampleRate_;
        channels = channels_;
        format = format_;
        bufferSize = buffsize_;
        // Half the buffer size; playback starts once this many samples have been written.
        pingSize = bufferSize /2;
        this.createAudioTrack();
        initStopState();
    }

    private void createAudioTrack() {
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, format, bufferSize, AudioTrack.MODE_STREAM);
    }

    static void initStopState() { // sets the variables to be consistent with a non-running audiotrack
        nSamplesWritten = 0;
        playing = false;
    }

    /**
     * Recreates the track once if it is not initialized, which is also the case after release() in
     * onStop(); returns false only when the new track also fails to initialize.
     */
    public boolean canBeUsed() {
        boolean out = true;
        if (this.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            this.createAudioTrack();
            initStopState();
            if (this.getState() != AudioTrack.STATE_INITIALIZED) {
                out = false;
            }
        }
        return out;
    }

    public int getState() {
        return this.audioTrack.getState();
    }

    // ===== INHERITED FROM ProcessorOfBlock

    protected float[] process(float[] block) { // overwritable

        long t0 = System.currentTimeMillis();
        int nSamples = block.length; // SHORTS, NOT BYTES
        Log.d("chain", "   4 - AudioTrackWriter.process() block of length = " + Integer.toString(nSamples));

        // The pre-buffer total is fed by the count that AudioTrack returns, not by the block
        // length.
        int nSamplesWritten_passed = this.audioTrack.write(UtilsConversions.floats2shorts_noRound(block), 0, nSamples);

        // got playing = true after writing pingSize samples
        if (!playing) {
            // For example, bufferSize 8192 gives pingSize 4096, so with 1024-sample blocks
            // playback starts on the fourth write.
            nSamplesWritten += nSamplesWritten_passed;
            if (nSamplesWritten >= pingSize) this.play(); // drastically switch from buffering to non-buffering behavior
        }
        long t1 = System.currentTimeMillis();
        Log.d("times", "AudioTrackWriter: " + Long.toString(t1-t0) + "ms");

        return null; // nothing to output
    }

    /**
     * Mutes the track before stopping and flushing it, then releases it; the track cannot play
     * again until canBeUsed() recreates it.
     */
    protected void onStop() {
        Log.d("chain", "AudioTrackWriter: onStop()");
        this.audioTrack.setStereoVolume(0.0f, 0.0f);
        this.audioTrack.stop();
        Log.d("chain", "AudioTrackWriter: paused");
        this.audioTrack.flush();
        Log.d("chain", "AudioTrackWriter: flushed");
        this.audioTrack.release();
        Synthesizer.onAudioTrackStop();
    }

    public void play() {
        // On an uninitialized track nothing plays and the flag stays false, so process() keeps
        // counting samples.
        if (this.getState() == AudioTrack.STATE_INITIALIZED) {
            playing = true;
            this.audioTrack.setStereoVolume(1.0f, 1.0f); // neuter the gain
            this.audioTrack.play();
            Log.d("times", "AudioTrackWriter: audioTrack started playing");
        } else {
            Log.d("chain", "AUDIO-TRACK IN UN-INITIALIZED STATE");
        }
    }
}
