/*
 * Holds one decoded, interleaved stereo sample buffer and hands it to the mixer, pair by pair or
 * in bulk. Each sample goes into a reverb destination or a dry one, depending on applyReverb. A
 * positive release time scales the buffer's tail by a fade envelope once, in the constructor.
 */
package com.symebex.mms;

import com.symebex.music.ReleaseTimes;

public class Stream {
    private short[] samples;
    private int nSamples;
    private int releaseSamples;
    private float[] envelope;
    private int readAt;
    boolean isEmpty;
    private short[] out;
    public boolean applyReverb;
    int available;

    public Stream (short[] samples, int releaseTimeMsec, boolean applyReverb) {
        this.samples = samples;
        this.applyReverb = applyReverb;
        this.nSamples = samples.length;
        // The fade is applied in place on the caller's array, and left and right get the same
        // gain. For example, an envelope of 100 values scales the last 200 shorts, or the whole
        // buffer if it is shorter.
        if (releaseTimeMsec > 0) {
            envelope = ReleaseTimes.getEnvelope(releaseTimeMsec);
            releaseSamples = envelope.length;
            int read = Math.max(0, nSamples - 2 * releaseSamples);
            for (int n=0, en=0; read < nSamples; read += 2, n++, en++) {
                samples[read] *= envelope[n];
                samples[read + 1] *= envelope[en];
            }
        }
        readAt = 0;
        isEmpty = readAt >= nSamples;
        out = new short[2];
        // available counts the shorts not yet taken by consumeBulk.
        available = nSamples;
    }

    public short[] consumeSample() {
        out[0] = samples[readAt++];
        out[1] = samples[readAt++];
        isEmpty = readAt >= nSamples;
        return out;
    }

    /**
     * acc[0..1] receive the reverb pair and acc[2..3] the dry pair.
     */
    public void consumeSample_2 (float[] acc) {
        if (applyReverb) {
            acc[0] += samples[readAt++];
            acc[1] += samples[readAt++];
        } else {
            acc[2] += samples[readAt++];
            acc[3] += samples[readAt++];
        }
        isEmpty = readAt < nSamples? false : true;
    }

    /**
     * Adds samples to out or out2 over the range [start, stop); callers keep stop - start within
     * available.
     */
    void consumeBulk (float[] out, float[] out2, int start, int stop)
    {
        if (applyReverb) {
            for (int i=start; i<stop; i++)
                out[i] += samples[readAt++];
        } else {
            for (int i=start; i<stop; i++)
                out2[i] += samples[readAt++];
        }
        available -= stop-start;
    }

    public boolean isempty() { return readAt >= nSamples; }
}
