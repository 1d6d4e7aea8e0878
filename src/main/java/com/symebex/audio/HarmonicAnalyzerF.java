/*
 * Decides whether a spectrum's peaks form a harmonic series and, if they do, estimates its
 * fundamental frequency. One of the set overloads must run first, because it builds the
 * interpolator that analyzeBlock, detectF0 and loop all use to extract peaks. Those methods pass
 * the peaks to harmonicTest, which reports its verdict only through static fields such as
 * isHarmonic, f0 and peaksDBr. loop walks a recording block by block and collects each block's
 * verdict into graphs, along with an averaged spectrum of squares. All state is static, so every
 * caller shares a single analysis at a time.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.GraficoL;
import com.symebex.graphics.Slicer;
import com.symebex.utils.NumArrayL;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;

/**
 * This class detects harmony and pitch for a signal.
 */
public class HarmonicAnalyzerF {
    /**
     * Number of peaks requested from the interpolator; harmonicTest overwrites it with the number
     * of peaks it was given, so later blocks request that many.
     */
    private static int nPeaks = 4;
    private static int nPartialsNeeded = 2;
    private static boolean isHarmonic;
    private static float fsamp = 44100;
    private static int fftPoints = 4096;
    private static int interpolatorPrecision = 50;
    private static HanningInterpolator interp;
    /**
     * A peak joins a harmonic bin only when its distance from the bin centre is strictly less than
     * this value.
     */
    private static float binHalfWidth = 20;         // Hz

    private static Grafico squares;
    private static NumArrayL partialsOrders;
    private static GraficoL peaks, peaksDB, peaksDBr;
    private static GraficoL peakScatter;
    private static GraficoL dropsDBScatter;
    private static float f0;
    private static float ratio;
    private static boolean ratioOk;
    private static float powerShare;

    /**
     * The best candidate's score must be strictly greater than this for the spectrum to count as
     * harmonic.
     */
    private static float reqMatch = 0.15f;

    private static int notEnoughPowerInPartialsRate;
    private static int notEnoughPartialsFoundRate;
    private static int detectionRate;
    private static GraficoL nPartials;
    private static GraficoL f0s;
    private static GraficoL powerShares;
    private static GraficoL isHarmonicGraph;
    private static GraficoL f0sVoice;
    private static Grafico squaresAvg;

    
    static {
        Log.d("Flow", "End of static in HarmonicAnalyzer()");
    }
    /**
     * Keeps the current peak count, bin width and match threshold, and rebuilds the interpolator
     * for the new sampling rate and FFT size.
     */
    public static void set(float fsamp, int fftPoints, boolean inputIsReal) {
        Log.d("Flow", "HarmonicAnalyzer.set()");
        HarmonicAnalyzerF.fsamp = fsamp;
        HarmonicAnalyzerF.fftPoints = fftPoints;
        interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
    }
    public static void set(int nPeaks, int binHalfWidth, float reqMatch,
                    float fsamp, int fftPoints, int interpolatorPrecision, boolean inputIsReal) {
        HarmonicAnalyzerF.nPeaks = nPeaks;
        HarmonicAnalyzerF.binHalfWidth = binHalfWidth;
        HarmonicAnalyzerF.reqMatch = reqMatch;
        HarmonicAnalyzerF.fsamp = fsamp;
        HarmonicAnalyzerF.fftPoints = fftPoints;
        HarmonicAnalyzerF.interpolatorPrecision = interpolatorPrecision;
        interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
    }
    /**
     * Candidate fundamentals are the two strongest peaks, plus half of each one at or above
     * minCutFreqHP. For each candidate, the method builds bins at integer multiples of it, gives
     * every peak to its nearest bin, and keeps only the loudest peak per bin. The score adds the
     * values of taken peaks and subtracts the rest. The best-scoring candidate that passes the
     * filling checks and exceeds reqMatch becomes f0; otherwise f0 stays -1.
     */
    private static void harmonicTest(GraficoL peaks) { 
        int nMainPeaks = 2;
        int nPeaks, nn, pp, bb, minIx, nn0;
        float peakX, peakY, dist, minDist;
        boolean ok;

        // Candidates at or above this frequency also get a candidate at half their frequency
        float minCutFreqHP = 64;

        isHarmonic = false;
        powerShare = 0;
        partialsOrders = new NumArrayL();
        Log.d("pitch", "peaks.size() = " + Integer.toString(peaks.size()));
        if (peaks.size() < 2) {
            f0 = -1;
            peaksDB = new GraficoL();
            peaksDBr = new GraficoL();
            return ;
        }
        peaksDB = (GraficoL) peaks.copy().Log_x10();
        // loop gathers these level-relative values into dropsDBScatter.
        peaksDBr = (GraficoL) peaksDB.copy().subMax();

        f0 = -1;
        ArrayList<Integer> reqOddFilledBins_l = new ArrayList<Integer>();
        ArrayList<Boolean> isFigurative = new ArrayList<Boolean>();

        for (nn=0; nn<nMainPeaks; nn++) {
            reqOddFilledBins_l.add(1);
            isFigurative.add(false);
        }
        GraficoL greatest = (GraficoL) peaks.selectGreatest(nMainPeaks);
        greatest.cropSidechainAbove(greatest.x, 32f);
        ArrayList<Float> cands_l = greatest.x;
        // Cropping can leave fewer than two candidates, and then there is no pair of main peaks to
        // test.
        if (cands_l.size() < 2) {
            f0 = -1;
            peaksDB = new GraficoL();
            peaksDBr = new GraficoL();
            return ;
        }
        // Positions of the two greatest peaks among all peaks
        int[] mainPeaksIx = {
                NumpiL.findFirstEqualTo(peaks.x, cands_l.get(0)),
                NumpiL.findFirstEqualTo(peaks.x, cands_l.get(1))};
        int peak0Ix = 0;
        int peak1Ix = 1;
        // With peaks at 220 and 330 Hz, this adds 110 and 165 Hz as candidates; 110 Hz explains
        // both peaks as its 2nd and 3rd harmonics.
        if (cands_l.get(0) >= minCutFreqHP) {
            cands_l.add(cands_l.get(0) / 2);     // Candidate for a figurative peak
            isFigurative.add(true);
            reqOddFilledBins_l.add(2);
        }
        if (cands_l.get(1) >= minCutFreqHP) {
            cands_l.add(cands_l.get(1) / 2);     // Candidate for a figurative peak
            isFigurative.add(true);
        }
        int nCands = cands_l.size();
        float[] cands = new float[nCands];
        for (nn0=0; nn0<nCands; nn0++) { cands[nn0] = cands_l.get(nn0); }

        nPeaks = peaks.size();
        float maxPeakF = peaks.max_x();
        float[] match = new float[nCands];
        for (nn0=0; nn0<nCands; nn0++) {
            float hpF0 = cands[nn0];
            // Bins stop just past the highest peak: maxPeakF = 1000, binHalfWidth = 20 and hpF0 =
            // 220 give ceil(980/220) = 5 bins, centred at 220, 440, 660, 880 and 1100 Hz.
            int nBins = (int)Math.ceil((maxPeakF - binHalfWidth)/hpF0);
            boolean[] takenPeaks = new boolean[nPeaks];
            boolean[] filledBins = new boolean[nBins];
            float[] binVals = new float[nBins];
            int[] links = new int[nBins];
            float[] centerBins = new float[nBins];
            for (bb=0; bb<nBins; bb++) {
                centerBins[bb] = (bb+1)*hpF0;
                links[bb] = -1;
            }
            for (pp=0; pp<nPeaks; pp++) {
                peakX = peaks.x.get(pp);
                peakY = peaks.vals.get(pp);
                // Linear search for the bin centre nearest this peak.
                minDist = Math.abs(centerBins[0] - peakX);
                minIx = 0;          // Assume 1st bin is closest to this peak
                for (bb=1; bb<nBins; bb++) {
                    dist = Math.abs(centerBins[bb] - peakX);
                    if (dist < minDist) { minDist = dist; minIx = bb; }
                }
                if (minDist < binHalfWidth) {
                    // When a louder peak lands on an occupied bin, it takes over and the previous
                    // peak becomes untaken again, so it counts against the score.
                    if (filledBins[minIx]) {
                        if (peakY>binVals[minIx]) {
                            binVals[minIx] = peakY;
                            takenPeaks[pp] = true;
                            takenPeaks[links[minIx]] = false;
                            links[minIx] = pp;
                            filledBins[minIx] = true;
                        }
                    } else {
                        binVals[minIx] = peakY;
                        takenPeaks[pp] = true;
                        links[minIx] = pp;
                        filledBins[minIx] = true;
                    }
                }
            }
            // Peaks taken by a bin add to the score, the others subtract from it
            float matchScore = 0;
            for (pp=0; pp<nPeaks; pp++) {
                if (takenPeaks[pp]) matchScore += peaks.vals.get(pp);
                else  matchScore -= peaks.vals.get(pp);
            }
            // Bins 0, 2, 4… hold harmonics 1, 3, 5…, so this counts the filled odd-order
            // harmonics.
            int nOddFilledBins = 0;
            for (bb=0; bb<nBins; bb+=2) {
                if (filledBins[bb]) nOddFilledBins++;
            }
            int nEvenFilledBins = 0;
            for (bb=1; bb<nBins; bb+=2) {
                if (filledBins[bb]) nEvenFilledBins++;
            }
            // At least three harmonics must be filled, both odd and even orders must be present
            // and differ in count by at most 2, and both of the strongest peaks must be in bins.
            // Harmonics 1, 2 and 3 filled gives odd = 2, even = 1, which passes.
            ok = (nOddFilledBins+nEvenFilledBins) >= 3 &&
                    nOddFilledBins > 0 && nEvenFilledBins > 0 &&
                    Math.abs(nOddFilledBins-nEvenFilledBins)<=2 &&
                    takenPeaks[mainPeaksIx[peak0Ix]] && takenPeaks[mainPeaksIx[peak1Ix]];
            if (!ok) continue;
            // A half-frequency candidate should see its source peak at bin 1 (2×hpF0), so it is
            // judged on its 2nd and 3rd harmonics rather than on its own fundamental.
            if (isFigurative.get(nn0)) {
                // Require the 2nd and 3rd bins to be filled, comparable to each other,
                // and with more than 1% of the match score
                ok = filledBins[1] && filledBins[2] &&
                        binVals[1] + binVals[2] > 0.01 * matchScore &&
                        Math.min(binVals[1], binVals[2]) > 0.01*Math.max(binVals[1], binVals[2]);
            } else {
                // Require the first two bins to be filled, with more than
                // 1% of the match score
                ok = filledBins[0] && filledBins[1] && binVals[0] + binVals[1] > 0.01 * matchScore;
            }
            // Rejected candidates keep the default score of 0, which cannot exceed a positive
            // reqMatch.
            if (ok) {
                // Only accept a hypothesis with the associated peaks
                match[nn0] = matchScore;
            }
        }
        int maxMatchPos = Numpi.posmax(match);
        if (match[maxMatchPos] > reqMatch) {
            isHarmonic = true;
            f0 = cands[maxMatchPos];
        }
        Log.d("pitch", "f0 = "+Float.toString(f0));
    }
     /**
      * Rounds f1/f0 to the nearest harmonic number, then checks that f1 lies within that multiple
      * of f0±e, widened by e. For example, f0 = 100, f1 = 305, e = 2 gives ratio 3, bounds 292 to
      * 308, so ratioOk is true.
      */
     private static void integerRatioTest(float f0, float f1, float e) {
        ratio = Math.round(f1/f0);
        ratioOk = f1 > ratio*(f0-e)-e &&
                f1 < ratio*(f0+e)+e;
    }

    /** Called once for every sample block; stores the peaks and squares
     * of the block and runs the harmonic test on the peaks.
     */
    public static void analyzeBlock(float[] samples) {
        Numpi.makeMeanOfSquares_x(samples, 1, samples);
        FrequencyAnalysisResult fResult;
        fResult = interp.getInterpolatedDeepestFrequencyPeaks(samples, nPeaks, 10);
        peaks  = fResult.peaks;
        squares = fResult.squares;
        harmonicTest(peaks);
    }
    /**
     * Returns f0 for a harmonic block and -1 otherwise. It divides the peaks by the block's sum of
     * squares per FFT point, so reqMatch is measured relative to the signal level rather than in
     * absolute units.
     */
    public static float detectF0(float[] samples) {
        FrequencyAnalysisResult fResult;
        fResult = interp.getInterpolatedDeepestFrequencyPeaks(samples, nPeaks, 10);
        float nLevel = Numpi.sumOfSquares(samples) / fftPoints;
        fResult.peaks.div(nLevel);
        harmonicTest(fResult.peaks);
        return isHarmonic ? f0 : -1;
    }
    /**
     * Every slice is fftPoints long, and consecutive slices start shift samples apart. All
     * per-block graphs are keyed by the slice's first x value.
     */
    public static void loop(Grafico audio, int shift) {
        Grafico inputBlock;
        int nAnalyses = 0;
        Slicer slicer = new Slicer(audio, fftPoints, shift);
        nPartials = new GraficoL();
        squaresAvg = Grafico.newFromSamplingPeriod(fsamp/fftPoints, fftPoints/2);
        peakScatter = new GraficoL();
        dropsDBScatter = new GraficoL();
        f0s = new GraficoL();
        powerShares = new GraficoL();
        isHarmonicGraph = new GraficoL();
        while ( (inputBlock = slicer.nextSlice()) != null ) {
            analyzeBlock(inputBlock.vals);
            float nPartialsFound = 0;
            if (partialsOrders != null) nPartialsFound = partialsOrders.size();
            nPartials.append(inputBlock.x[0], nPartialsFound);
            f0s.append(inputBlock.x[0], f0);
            powerShares.append(inputBlock.x[0], powerShare);
            isHarmonicGraph.append(inputBlock.x[0], isHarmonic?1:0);
            peakScatter.union(peaks);
            dropsDBScatter.union(peaksDBr);
            // Accumulated here and divided by the block count after the loop to give the average
            // spectrum.
            squaresAvg.add(squares);
            nAnalyses++;
        }
        squaresAvg.div(nAnalyses);
        // Keeps f0 values only for blocks judged harmonic.
        f0sVoice = (GraficoL) f0s.copy().cropSidechainEqualTo(isHarmonicGraph, 1);
        // Percentage of blocks judged harmonic; for example, 30 harmonic blocks out of 40 gives a
        // mean of 0.75 and a rate of 75.
        detectionRate = Math.round(100 * isHarmonicGraph.mean());
    }
}
