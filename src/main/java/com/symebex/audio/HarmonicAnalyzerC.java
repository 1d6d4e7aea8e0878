/*
 * Estimates the fundamental frequency (f0) of audio blocks from interpolated spectral peaks,
 * keeping all settings and results in static fields shared by every caller. One of the set
 * overloads must run first, because it creates the HanningInterpolator that analyzeBlock and
 * detectF0 use to get peaks. Both methods pass the peaks to harmonicTest, which tries four
 * candidate f0 values and writes f0 and isHarmonic. loop cuts a signal into overlapping slices,
 * runs analyzeBlock on each and gathers the per-slice results into the public graphs.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.GraficoL;
import com.symebex.graphics.Slicer;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;

public class HarmonicAnalyzerC {


    private static boolean ratioOk;
    private static float ratio;
    private static boolean isHarmonic;


    static{
        Log.d("Flow","End of static in HarmonicAnalyzer()");
    }


    /**
     * Number of peaks requested from the interpolator for each block.
     */
    private static int nPeaks = 8;

    /**
     * Highest harmonic order that harmonicTest sums for a candidate.
     */
    private static int nTerms = 4;
    /**
     * The best candidate's summed peak values must exceed this for the block to count as harmonic.
     */
    private static float cnstrPowerShare = 0.2f;


    /**
     * Defaults used until set is called; fsamp and fftPoints also size the averaged spectrum in
     * loop.
     */
    private static float fsamp = 22050;
    private static int fftPoints = 1024;
    private static int interpolatorPrecision = 50;


    /**
     * Sets sampling frequency
     * @param fs sampling frequency
     */
    public static void set(float fs, int fftPoints, boolean inputIsReal) {
        Log.d("Flow","HarmonicAnalyzer.set()");

        // This overload keeps the current interpolatorPrecision when it rebuilds the interpolator.
        fsamp = fs;
        HarmonicAnalyzerC.fftPoints = fftPoints;

        //needed to initialize the analyzer
        interp = new HanningInterpolator(fs, fftPoints, interpolatorPrecision, inputIsReal );
    }

    /**
     * Sets all the parameters
     *
     * */
    public static void set(
            int nPeaks,
            int nTerms,
            float cnstrPowerShareInMajorPartials,
            float fsamp,
            int fftPoints,
            int interpolatorPrecision,
            boolean inputIsReal){

        HarmonicAnalyzerC.nPeaks = nPeaks;
        HarmonicAnalyzerC.nTerms = nTerms;
        HarmonicAnalyzerC.cnstrPowerShare = cnstrPowerShareInMajorPartials;

        HarmonicAnalyzerC.fsamp = fsamp;
        HarmonicAnalyzerC.fftPoints = fftPoints;
        HarmonicAnalyzerC.interpolatorPrecision = interpolatorPrecision;

        HarmonicAnalyzerC.interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
    }




    /**
     * Result of the last harmonicTest, or -1 when no pitch was found.
     */
    private static float f0;

    private static float powerShare;


    /**
     * Attempts to detect f0 in the spectra passed as argument
     * by searching for peaks that fit into a harmonic series
     * built on each candidate f0.
     *
     * Sets the fields f0, isHarmonic and powerShare.
     *
     * @param peaks
     */
    private static void harmonicTest(GraficoL peaks){

        // Reset first so that every early return reports a non-harmonic block.
        isHarmonic = false;
        powerShare = 0;

        if(peaks.size() == 0){
            f0 = -1;
            return;
        }

        // Only logged when there is a single peak; in that case the block is not harmonic and f0
        // keeps its previous value.
        float maxGoodness = 1;

        if(peaks.size()>=2){

            // The two greatest peaks give four candidates: the peaks themselves and their halves,
            // which covers a strongest peak that is really the second harmonic.
            int nHalfCands = 2;
            int nCands = 4;
            //TODO what if halving or doubling goes off the available spectrum?
            ArrayList<Float> halfCands = ((GraficoL) peaks.selectGreatest(nHalfCands)).x;
            NumpiL.max(halfCands);

            // model selection:
            // for each candidate f0
            //      assess goodness
            // select best candidate
            float[] f0_candidates = new float[nCands];

            int nn;
            // Example: peaks at 440 and 300 give candidates 440, 300, 220 and 150.
            for( nn = 0; nn<nHalfCands; nn++){
                f0_candidates[nn] = halfCands.get(nn);
                f0_candidates[nn+nHalfCands] = 0.5f * halfCands.get(nn);
            }

            float[] goodness = new float[nCands];
            float[] goodness_2 = new float[nCands];
            for(nn = 0; nn<nCands; nn++){

                // f0 serves as scratch space for the current candidate and is overwritten with the
                // final choice afterwards.
                f0 = f0_candidates[nn];

                // sum the peaks found near each multiple of f0, up to nTerms,
                // stopping after two consecutive misses
                float acc = 0;
                int notFound = 0;
                for(int order = 1;;order++){
                    // The search window is 5% of the harmonic's frequency; for f0 = 200 and order
                    // 3 it is 600 ± 30, and a result of 0 counts as a miss.
                    float term = peaks.valClosestToXWithin(f0*order, f0*order*0.05f);
                    if(term != 0){
                        acc += term;
                        notFound = 0;
                    }else{
                        notFound++;
                        if(notFound == 2){
                            break;
                        }
                    }
                    // Example with nTerms = 4, f0 = 100 and peaks at 100 and 300: order 1 hits,
                    // order 2 misses, order 3 hits and resets the miss count, order 4 ends the
                    // loop.
                    if(order == nTerms){
                        break;
                    }
                }
                goodness[nn] = acc;
                // Dividing by f0 makes the lower candidate win among equal sums: a sum of 1.0
                // scores about 0.0023 at 440 but 0.0045 at 220.
                goodness_2[nn] = acc/f0;
            }

            maxGoodness = Numpi.max(goodness);

            // The decision uses the largest raw sum, while the choice below uses the per-Hz score,
            // so the chosen candidate can differ from the one that passed the threshold.
            isHarmonic = (maxGoodness > cnstrPowerShare);

            f0 = (isHarmonic)? f0_candidates[Numpi.posmax(goodness_2)]:-1;

        }

        Log.d("pitch", "f0 = " + Float.toString(f0) + ", maxGoodness = " + Float.toString(maxGoodness));
    }

    /**
     * Rounds b/a to the nearest whole ratio and checks that b falls within the tolerance of that
     * multiple; for a = 100, b = 205 and tol = 5 the ratio is 2 and the bounds are 185 and 215, so
     * ratioOk is true.
     */
    private static void integerRatioTest(float a, float b, float tol){
        ratio = Math.round(b/a);
        ratioOk = (b > ratio*(a-tol) - tol) && (b < ratio*(a+tol)+tol);
    }




    private static GraficoL peaks;
    private static GraficoL peaksDBr;
    private static Grafico squares;
    /**
     * Null until set is called, so analyzeBlock and detectF0 need set to run first.
     */
    private static HanningInterpolator interp;
    public static void analyzeBlock(float[] data){

        // data is passed as both source and destination, so the caller's array is changed.
        Numpi.makeMeanOfSquares_x(data, 1, data);

        FrequencyAnalysisResult fResult = interp.getInterpolatedFrequencyPeaks(data, nPeaks);

        peaks = fResult.peaks;
        squares = fResult.squares;

        harmonicTest(peaks);
    }

    public static float detectF0(float[] data){
        FrequencyAnalysisResult fResult = interp.getInterpolatedFrequencyPeaks(data, nPeaks);
        // Peak values are divided by the block's mean power per FFT point, so the goodness
        // compared with cnstrPowerShare does not depend on the signal's level.
        float power = Numpi.sumOfSquares(data)/fftPoints;
        fResult.peaks.div(power);
        harmonicTest(fResult.peaks);
        return (isHarmonic)? f0 : -1;
    }


    /**
     * Results of the last loop call.
     */
    public static Grafico squaresAvg;//overlapping and taking average would be better
    public static GraficoL peakScatter;
    public static GraficoL dropsDBScatter;
    public static int detectionRate;
    public static GraficoL f0s;
    public static GraficoL f0sVoice;
    public static GraficoL isHarmonicGraph;
    public static GraficoL powerShares;

    public static void loop(Grafico audio, int shift){

        int nSlices = 0;

        Slicer slicer = new Slicer(audio, fftPoints, shift);

        // One point per bin up to half the FFT size; at 22050 Hz and 1024 points that is 512
        // points about 21.5 Hz apart.
        squaresAvg = Grafico.newFromSamplingPeriod(fsamp/fftPoints, fftPoints/2);
        peakScatter = new GraficoL();
        dropsDBScatter = new GraficoL();

        f0s = new GraficoL();
        powerShares = new GraficoL();
        isHarmonicGraph = new GraficoL();

        for(;;nSlices++){
            Grafico slice = slicer.nextSlice();

            if(slice == null){
                break;
            }

            analyzeBlock(slice.vals);

            // Each result is stamped with the first x value of its slice.
            f0s.append(slice.x[0], f0);
            powerShares.append(slice.x[0], powerShare);

            isHarmonicGraph.append(slice.x[0], (isHarmonic)? 1 : 0);
            peakScatter.union(peaks);
            dropsDBScatter.union(peaksDBr);
            squaresAvg.add(squares);
        }
        squaresAvg.div(nSlices);
        //TODO can be optimized directly by adding only those for which isHarmonic
        f0sVoice = (GraficoL)f0s.copy().cropSidechainEqualTo(isHarmonicGraph, 1);
        // Percentage of harmonic slices; 30 of 40 gives a mean of 0.75, stored as 75.
        detectionRate = Math.round(isHarmonicGraph.mean()*100);

    }

}
