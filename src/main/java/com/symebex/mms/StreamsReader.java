/*
 * A playback thread that mixes sample streams into fixed-size float blocks and passes each pair of
 * blocks to a receiver. arm() groups playables that share a start into firing groups and converts
 * the start times and the song's end into sample-frame counts. run() then builds block after
 * block, opening each group's WAV files when the frame counter reaches its firing count, and mixes
 * every live Stream into a reverb block and a dry block. The expected order is constructor, arm(),
 * sendsTo(), then start() or playInLoop(); stopPlaying() ends the loop.
 */
package com.symebex.mms;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.symebex.audio.WAVReader;
import com.symebex.interfaces.ReceiverOfFloatsMI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StreamsReader extends Thread {

    static final String CONTENT_URI = "content://com.symebex.soundpacks.";
    static final String PROVIDER = ".provider";
    static final String SOUNDPACKS_PACKAGE_PREFIX = "com.symebex.soundpacks.";

    private ArrayList<Playable> playables;
    private Synthesizer synthesizer;
    /**
     * Each group lists indexes into playables that share one absStart, and group k fires when
     * currentCount reaches firingCounts[k].
     */
    private ArrayList<ArrayList<Integer>> firingGroups;
    private ArrayList<Stream> streams, recentStreams;
    private boolean playInLoop;
    /**
     * outSize counts floats with left and right interleaved, so one block covers outSize / 2
     * frames, and currentCount advances once per frame.
     */
    private int sampleRate, outSize, nFlushBuffers, endCount;
    private int currentCount, endTime, lastFiringCount, nextFiringGroup;
    private boolean canFire, enabled;
    private float[] outBlock, outBlock2;
    private int[] firingTimes, firingCounts;
    private ReceiverOfFloatsMI nextBlock;
    private AssetManager manager;
    /**
     * These are static, so every instance shares them and the latest constructor call overwrites
     * them.
     */
    private static Context ctx;
    private static int nStreams;
    private int cnt_1, cnt_2, cnt_3;
    private static long elapsed_1, elapsed_2;
    private static long totElapsed_1, totElapsed_2, totElapsed_3;

    public StreamsReader (Context ctx, int sampleRate, int outSize, int nFlushBuffers) {
        this.sampleRate = sampleRate;
        this.outSize = outSize;
        this.nFlushBuffers = nFlushBuffers;
        this.enabled = true;
        this.manager = ctx.getAssets();
        this.outBlock = new float[outSize];
        this.outBlock2 = new float[outSize];
        this.streams = new ArrayList<Stream>();
        this.playInLoop = false;
        StreamsReader.ctx = ctx;
        nStreams = 0;
        cnt_1 = cnt_2 = cnt_3 = 0;
        totElapsed_1 = totElapsed_2 = totElapsed_3 = 0;
    }

    /**
     * Must run before the thread starts. It converts millisecond times to frames at sampleRate;
     * for example, 1500 ms at 44100 Hz is 66150 frames.
     */
    public void arm (ArrayList<Playable> playables) {
        this.playables = playables;
        makeFiringGroups();
        float samplesPerMsec = (float) sampleRate / 1000;
        firingCounts = new int[firingTimes.length];
        for (int i=0; i<firingTimes.length; i++)
            firingCounts[i] = (int) (firingTimes[i] * samplesPerMsec);
        endCount = (int) (endTime * samplesPerMsec);
        // run() uses this to know when a non-looping pass has fired its last group.
        lastFiringCount = firingCounts[firingCounts.length - 1];
    }

    public void playInLoop() {
        playInLoop = true;
        start();
    }

    public void sendsTo (ReceiverOfFloatsMI receivers) {
        this.nextBlock = receivers;
    }

    @Override
    public void run() {
        currentCount = 0;
        nextFiringGroup = 0;
        canFire = true;
        // Without looping, blocks are produced until the counter passes the last firing count;
        // with looping, they continue until stopPlaying clears enabled.
        while (enabled && (currentCount <= lastFiringCount || playInLoop)) {
            consumeStreams_bulk();
        }
        if (enabled) {
            // Without looping, mixing continues until every stream has drained, so the final notes
            // play out.
            if (!playInLoop)
                while (streams.size() > 0)
                    consumeStreams_bulk();
            // Sends nFlushBuffers blocks of silence after the audio, since newly allocated arrays
            // are all zeros.
            for (int i=0; i<nFlushBuffers; i++) {
                outBlock = new float[outSize];
                outBlock2 = new float[outSize];
                nextBlocksProcessing(outBlock, outBlock2);
            }
        }
        // The receiver is stopped on both a normal end and an early stop.
        nextBlock.stop();
        // Math.max(cnt, 1) avoids dividing by zero when nothing was measured.
        Log.d("times", "StreamsReader: Average time to consume streams: " + Long.toString(totElapsed_3 / Math.max(cnt_3, 1)) + "ms");
        Log.d("times", "StreamsReader: Average time to open streams: " + Long.toString(totElapsed_2 / Math.max(cnt_2, 1)) + "ms");
        Log.d("times", "StreamsReader: Average time to read wav files: " + Long.toString(totElapsed_1 / Math.max(cnt_1, 1)) + "ms");
    }

    /**
     * A per-frame mixer. On each pass it checks for firing, drops emptied streams and sums every
     * stream's next pair into acc. i advances twice per pass, once in the body and once in the
     * loop header, so each pass writes one stereo frame.
     */
    private void consumeStreams()
    {
        long t0 = System.currentTimeMillis();
        for (int i=0; i<outSize; i++) {
            if (canFire)
                if (currentCount >= firingCounts[nextFiringGroup])
                    fire();
            int n=0;
            int streamsSize = streams.size();
            while (n<streamsSize) {
                if (streams.get(n).isEmpty) {
                    streams.remove(n);
                    streamsSize--;
                } else {
                    n++;
                }
            }
            // A fresh acc each frame holds the reverb left and right in [0] and [1] and the dry
            // left and right in [2] and [3].
            float[] acc = new float[4];
            for (Stream stream : streams)
                stream.consumeSample_2(acc);
            outBlock[i] = acc[0];
            outBlock2[i] = acc[2];
            i++;
            outBlock[i] = acc[1];
            outBlock2[i] = acc[3];
            currentCount++;
            // With looping, the counter wraps at endCount and group 0 is rearmed; streams still
            // sounding keep playing into the restart.
            if (currentCount >= endCount && playInLoop) {
                currentCount = 0;
                nextFiringGroup = 0;
                canFire = true;
            }
        }
        long et = System.currentTimeMillis() - t0;
        totElapsed_3 += et;
        cnt_3++;
        Log.d("chain", "1 - StreamsReader: produced a block of " + Integer.toString(outSize));
        Log.d("times", "StreamsReader: " + Long.toString(et) + "ms (" + Long.toString(elapsed_1) + ", " + Long.toString(elapsed_2) + ")");
        elapsed_1 = elapsed_2 = 0;
        if (enabled) nextBlocksProcessing(outBlock, outBlock2);
    }

    /**
     * A block mixer. It first copies up to a block's worth from each stream already sounding,
     * starting at index 0. It then scans the block frame by frame only to fire groups: a new
     * group's streams are mixed in from the firing position to the block's end, and those with
     * samples left join streams for later blocks.
     */
    private void consumeStreams_bulk()
    {
        int i=0;
        long t0 = System.currentTimeMillis();
        // These locals shadow the fields, so every block sent is a new zeroed pair that this
        // method never writes to again.
        float[] outBlock = new float[outSize];
        float[] outBlock2 = new float[outSize];
        int size = streams.size();
        for (int n=0; n<size; n++) {
            int available = streams.get(n).available;
            if (available > 0) {
                // For example, a stream with 300 shorts left and outSize 1024 fills indices
                // 0..299, reaches 0 available, and is removed below.
                int bulk = Math.min(available, outSize);
                streams.get(n).consumeBulk(outBlock, outBlock2, 0, bulk);  // From RESERVOIR to LEFT or RIGHT
            }
        }
        int n=0;
        while (n<size) {  // POSSIBLE OPTIMIZATION
            if (streams.get(n).available == 0) {
                streams.remove(n);
                size--;
            } else {
                n++;
            }
        }
        while (i<outSize) {
            if (canFire)
                if (currentCount >= firingCounts[nextFiringGroup]) {
                    fire();
                    size = recentStreams.size();
                    for (n=0; n<size; n++) {
                        int available = recentStreams.get(n).available;
                        if (available > 0) {
                            int bulk = Math.min(available, outSize - i);
                            recentStreams.get(n).consumeBulk(outBlock, outBlock2, i, i + bulk);  // From RESERVOIR to LEFT or RIGHT
                        }
                    }
                    // Streams that were fully used inside this block are not kept.
                    for (n=0; n<size; n++)
                        if (recentStreams.get(n).available > 0)
                            streams.add(recentStreams.get(n));
                }
            // The two increments make up one interleaved stereo frame for each step of
            // currentCount.
            i++;
            i++;
            currentCount++;
            if (currentCount >= endCount && playInLoop) {
                currentCount = 0;
                nextFiringGroup = 0;
                canFire = true;
            }
        }
        long et = System.currentTimeMillis() - t0;
        totElapsed_3 += et;
        cnt_3++;
        Log.d("chain", "1 - StreamsReader: produced a block of " + Integer.toString(outSize));
        Log.d("times", "StreamsReader: " + Long.toString(et) + "ms (" + Long.toString(elapsed_1) + ", " + Long.toString(elapsed_2) + ")");
        elapsed_1 = elapsed_2 = 0;
        if (enabled) nextBlocksProcessing(outBlock, outBlock2);
    }

    /**
     * Opens and decodes the WAV of each playable in the next group, wraps each one in a Stream
     * inside a new recentStreams list, and then moves on to the following group.
     */
    private void fire() {
        recentStreams = new ArrayList<Stream>();
        for (int ix : firingGroups.get(nextFiringGroup)) {
            String rawres = playables.get(ix).rawres;
            InputStream is = null;
            try {
                long t0 = System.currentTimeMillis();
                // A file named "n0.wav" comes from the drums soundpack provider, in a folder named
                // after the timbre. Any other file comes from the provider named CONTENT_URI +
                // timbre + PROVIDER, under "/assets/".
                Uri uri = playables.get(ix).filename.equals("n0.wav") == true? Uri.parse("content://" + SOUNDPACKS_PACKAGE_PREFIX + "drums" + PROVIDER + "/assets/" + playables.get(ix).timbro + "/" + playables.get(ix).filename) : Uri.parse(CONTENT_URI + playables.get(ix).timbro + PROVIDER + "/assets/" + playables.get(ix).filename);
                is = ctx.getContentResolver().openInputStream(uri);
                elapsed_2 = System.currentTimeMillis() - t0;
                totElapsed_2 += elapsed_2;
                cnt_2++;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file that fails to open is skipped, and its group still counts as fired.
            if (is == null) continue;
            // 2 channels x 44.1 samples per msec
            int readStop = (int) (0.002 * 44100 * BeatGenerator.ticks_2_msec(playables.get(ix).ticks));
            long t1 = System.currentTimeMillis();
            WAVReader reader = new WAVReader(is);
            // A readStop of zero or less reads the whole file.
            short[] samples = readStop > 0? reader.extractShorts(readStop) : reader.extractShorts();
            elapsed_1 = System.currentTimeMillis() - t1;
            totElapsed_1 += elapsed_1;
            cnt_1++;
            recentStreams.add(new Stream(samples, playables.get(ix).releaseTimeMsec, playables.get(ix).applyReverb));
            nStreams++;
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        nextFiringGroup++;
        // Clearing canFire stops the per-frame checks from reading past firingCounts; looping sets
        // it again at endCount.
        if (nextFiringGroup >= firingCounts.length) canFire = false;
    }

    /**
     * Walks playables in list order and starts a new group whenever absStart rises above the
     * previous start, so equal starts share a group. For example, starts 0, 0, 96 give groups
     * [0,1] and [2] at ticks 0 and 96. An empty list still yields one empty group at time 0.
     */
    private void makeFiringGroups() {
        firingGroups = new ArrayList<ArrayList<Integer>>();
        int current = -1;
        int size = playables.size();
        ArrayList<Integer> group = new ArrayList<Integer>();
        ArrayList<Integer> firingTimeList = new ArrayList<Integer>();
        for (int i=0; i<size; i++) {
            if (playables.get(i).absStart > current) {
                if (i>0) {
                    firingGroups.add(group);
                    group = new ArrayList<Integer>();
                }
                current = playables.get(i).absStart;
                firingTimeList.add(current);
            }
            group.add(i);
        }
        firingGroups.add(group);
        firingTimes = new int[firingGroups.size()];
        int n=0;
        for (Integer instant : firingTimeList)
            firingTimes[n++] = BeatGenerator.ticks_2_msec(instant);
        // The end is the largest absStart + ticks over all playables, converted to milliseconds by
        // value_2_msec.
        float finale = 0;
        for (Playable playable : playables)
            if (playable.absStart + playable.ticks > finale) finale = playable.absStart + playable.ticks;
        endTime = BeatGenerator.value_2_msec(finale);
    }

    void stopPlaying() {
        enabled = false;
    }

    /**
     * Passes the blocks to the receiver in one call, in the order given, which is reverb block
     * first and dry block second.
     */
    private float[] nextBlocksProcessing(float[]... out) {
        return nextBlock.receives(out);
    }
}
