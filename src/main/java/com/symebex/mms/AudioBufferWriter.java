/*
 * Plays a list of Playable items through a mono 16-bit AudioTrack at 44100 Hz on its own thread.
 * arm() sorts the playables into firing groups by start time and turns their start times and the
 * score's end into sample counts. run() then fills one buffer of shorts at a time, one sample per
 * step. At each step it fires a group once the running sample count reaches that group's start and
 * drops any streams that are empty, then it writes the buffer to the track. arm() must be called
 * before the thread is started by playInLoop() or start().
 */
package com.symebex.mms;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symebex.audio.WAVReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * Writes to AudioTrack the synthesis of the full score starting from time = 0
 */
public class AudioBufferWriter extends Thread {

    private Context context;
    private AssetManager manager;

    private ArrayList<Playable> playables;
    private AudioTrack audioTrack;
    private int audioDataSize;
    private short[] audioData;
    private ArrayList<Stream> streams;

    /**
     * These arrays are parallel: entry k of firingTimes, firingGroups and firingCounts all
     * describe the same group, and each group holds indices into playables.
     */
    private int[] firingTimes; // ms
    private ArrayList<ArrayList<Integer>> firingGroups;
    private int[] firingCounts; // sample-counts corresponding to firingTimes

    private int nextFiringGroup;
    private int currentCount; // nSamples written so far
    private int endCount; // value of currentCount corresponding to end of the stream
    private int endTime; // ms
    /**
     * Sample count at which the last group starts; in one-shot mode the main loop runs until
     * currentCount passes it.
     */
    private int lastFiringCount;
    /**
     * Cleared once the last group has fired, so firingCounts is never read past its end; set again
     * when a loop wraps.
     */
    private boolean canFire;
    private boolean playInLoop;

    // ===== CONSTANTS
    private static final float GAIN = 0.2f;

    // =========================================================== CONSTRUCTORS
    public AudioBufferWriter(Context context) {
        this.context = context;
        this.manager = context.getAssets();
    }

    /**
     * Must run before the thread starts, because run() and consumeStreams() use every array and
     * the track that are built here.
     */
    public void arm(ArrayList<Playable> plabs) {
        this.playables = plabs;
        this.makeFiringGroups();

        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;

        // 44100 / 1000 gives 44.1 samples per millisecond, so a group that starts at 500 ms fires
        // at sample count 22050.
        float samplesPerMsec = sampleRate / 1000.0f;
        if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) samplesPerMsec *= 2.0f;

        this.firingCounts = new int[this.firingTimes.length];
        for (int nn=0; nn<firingTimes.length; nn++)
            this.firingCounts[nn] = (int) (this.firingTimes[nn] * samplesPerMsec);

        this.endCount = (int) (this.endTime * samplesPerMsec);
        this.lastFiringCount = this.firingCounts[this.firingCounts.length-1];

        // The track gets twice the minimum size in bytes, and audioDataSize is a quarter of that
        // in shorts, so each write fills half the track buffer. With a minimum of 4000 bytes,
        // buffSize is 8000 and audioDataSize is 2000 shorts, which is 4000 bytes.
        int buffSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding) * 2;
        this.audioDataSize = buffSize/4;
        this.audioData = new short[this.audioDataSize];

        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, buffSize, AudioTrack.MODE_STREAM);

        this.streams = new ArrayList<Stream>();
        this.playInLoop = false;
    }

    /**
     * The flag is set before start() so that run() already sees loop mode; as with any Thread, it
     * can be started only once.
     */
    public void playInLoop() {
        this.playInLoop = true;
        this.start();
    }

    // ===== LONG-RUNNING LOOP
    public void run() {
        this.audioTrack.play();
        this.currentCount = 0;
        this.nextFiringGroup = 0;
        this.canFire = true;
        // Runs until the last group has fired, or when looping until the thread is interrupted. The
        // loop below then plays out the streams that are still active.
        while (this.playInLoop ? !this.isInterrupted() : this.currentCount <= this.lastFiringCount) {
            this.consumeStreams();
        }
        // In one-shot mode, keeps writing buffers until every active stream is empty, so sounds
        // fired by the last group are not cut off.
        if (!this.playInLoop) {
            while (this.streams.size() > 0) {
                this.consumeStreams();
            }
        }
        // Releases the track when playback ends, so an armed writer plays only once.
        this.audioTrack.release();
    }

    private void consumeStreams() {
        for (int nBuf=0; nBuf<this.audioDataSize; nBuf++) {
            // Checked on every sample, so a group fires inside the buffer at the exact sample
            // where its count is reached.
            if (this.canFire && this.currentCount >= this.firingCounts[this.nextFiringGroup]) {
                this.fire();
            }
            // The index advances only when nothing was removed, because a removal shifts the next
            // stream into the current slot.
            int nStream = 0;
            while (nStream < this.streams.size()) {
                if (this.streams.get(nStream).isempty()) {
                    this.streams.remove(nStream);
                } else {
                    nStream++;
                }
            }
            short sum = 0;
            for (Stream st: this.streams) {
            }
            audioData[nBuf] = sum;
            this.currentCount++;
            // In loop mode, reaching the score's end wraps the count back to 0 and lets firing
            // start again from the first group.
            if (this.currentCount >= this.endCount && this.playInLoop) {
                this.currentCount = 0;
                this.nextFiringGroup = 0;
                this.canFire = true;
            }
        }
        // Writes the full buffer; in streaming mode this blocks until the track has room, which
        // keeps the loop at playback speed.
        this.audioTrack.write(audioData, 0, audioData.length);
    }

    /**
     * For each playable in the current group, opens the asset named by its rawres, has a WAVReader
     * extract its samples and closes both streams, then moves on to the next group.
     */
    private void fire() {
        for (int ix : this.firingGroups.get(this.nextFiringGroup)) {
            String rawres = this.playables.get(ix).rawres;
            InputStream ipstream = null;
            try { ipstream = this.manager.open(rawres); } catch (IOException e) { e.printStackTrace(); }
            BufferedInputStream bipstream = new BufferedInputStream(ipstream);
            WAVReader wr = new WAVReader(bipstream);
            wr.extractShorts();
            int dur = (int) ((44100/1000.0) * BeatGenerator.value_2_msec(this.playables.get(ix).ticks));
            try { ipstream.close(); } catch (IOException e) { e.printStackTrace(); }
            try { bipstream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        this.nextFiringGroup++;
        // After the last group has fired, firing stops until a loop wraps.
        if (this.nextFiringGroup >= this.firingCounts.length) {
            this.canFire = false;
        }
    }

    // ===== INIT FUNCTIONS
    private void makeFiringGroups() {
        // Walks the playables in list order. An entry opens a new group only when its absStart is
        // greater than the start of the current group, so entries with equal starts share one
        // group. For absStart values 0, 0, 1, 2, 2 the groups are [0,1], [2] and [3,4], with start
        // values 0, 1 and 2.
        this.firingGroups = new ArrayList<ArrayList<Integer>>();
        // This lies below any non-negative start, so the first entry opens the first group.
        float current = -1.0f;
        int N = this.playables.size();
        ArrayList<Integer> group = new ArrayList<Integer>();
        ArrayList<Float> firingTimesList = new ArrayList<Float>();
        for (int nn=0; nn<N; nn++) {
            if (this.playables.get(nn).absStart > current) {
                // The first entry has no group to close yet; without this check an empty group
                // would be added.
                if (nn > 0) { // from 2th entry onward
                    this.firingGroups.add(group);
                    group = new ArrayList<Integer>();
                }
                current = this.playables.get(nn).absStart;
                firingTimesList.add(current);
            }
            group.add(nn);
        }
        // The loop never closes the last open group, so it is added here.
        this.firingGroups.add(group);
        this.firingTimes = new int[this.firingGroups.size()];
        int nn = 0;
        for (float fig: firingTimesList) {
            this.firingTimes[nn++] = BeatGenerator.value_2_msec(fig);
        }
        // The end is the latest absStart + ticks over all playables; for example, one playable at
        // 4 lasting 2 and another at 5 lasting 0.5 give 6.
        float endtime = 0.0f;
        for (Playable play: playables) {
            if ((play.absStart + play.ticks) > endtime) endtime = (play.absStart + play.ticks);
        }
        this.endTime = BeatGenerator.value_2_msec(endtime);
    }
}
