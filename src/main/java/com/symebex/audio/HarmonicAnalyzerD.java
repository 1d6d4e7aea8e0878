/*
 * Estimates the fundamental frequency of audio blocks by matching the strongest spectral peaks
 * against the harmonic series of a few candidate f0 values, with all settings and results held in
 * static fields. set must run before analyzeBlock, detectF0 or loop, because it creates the
 * interpolator that finds the peaks. harmonicTest builds up to four candidates from the two
 * greatest peaks. For each candidate, it assigns every peak to the nearest harmonic bin, keeps the
 * strongest peak per bin, and scores the result. A candidate counts only if its filled bins pass
 * the structure checks. loop runs analyzeBlock over the slices of a signal and keeps per-slice
 * series in private fields.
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

public class HarmonicAnalyzerD {

    private static int notEnoughPartialsFoundRate;
    private static int notEnoughPowerInPartialsRate;

    /**
     * Replaced on each harmonicTest call; loop records its size for every slice.
     */
    private static NumArrayL partialsOrders;

    /**
     * Percentage of slices that loop judged harmonic.
     */
    private static int detectionRate;
    private static boolean ratioOk;
    private static float ratio;
    private static boolean isHarmonic;




    static{
        Log.d("Flow","End of static in HarmonicAnalyzer()");
    }

    /**
     * Number of peaks requested from the interpolator for each block.
     */
    private static int nPeaks = 4;
    private static int nPartialsNeeded = 2;

    // max distance of a peak from the center of a harmonic bin
    private static float binHalfWidth = 20;
    // minimum match score for a candidate f0 to be accepted
    private static float reqMatch = 0.15f;


    /**
     * Defaults used until set is called; fsamp and fftPoints also size the averaged spectrum in
     * loop.
     */
    private static float fsamp = 44100;
    private static int fftPoints = 4096;
    private static int interpolatorPrecision = 50;


    /**
     * Sets sampling frequency
     * @param fs sampling frequency
     */
    public static void set(float fs, int fftPoints, boolean inputIsReal) {
        Log.d("Flow","HarmonicAnalyzer.set()");

        // This overload keeps the current interpolatorPrecision when it rebuilds the interpolator.
        fsamp = fs;
        HarmonicAnalyzerD.fftPoints = fftPoints;

        //needed to initialize the analyzer
        interp = new HanningInterpolator(fs, fftPoints, interpolatorPrecision, inputIsReal );
    }

    /**
     * Sets all the parameters
     *
     * */
    public static void set(
            int nPeaks,
            int binHalfWidth,
            float reqMatch,
            float fsamp,
            int fftPoints,
            int interpolatorPrecision,
            boolean inputIsReal){

        HarmonicAnalyzerD.nPeaks = nPeaks;
        // The value is used as an absolute distance from a bin center, in the units of the peak x
        // values.
        HarmonicAnalyzerD.binHalfWidth = binHalfWidth;
        HarmonicAnalyzerD.reqMatch = reqMatch;

        HarmonicAnalyzerD.fsamp = fsamp;
        HarmonicAnalyzerD.fftPoints = fftPoints;
        HarmonicAnalyzerD.interpolatorPrecision = interpolatorPrecision;

        HarmonicAnalyzerD.interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
    }




    /**
     * Result of the last harmonicTest, or -1 when no pitch was found.
     */
    private static float f0;

    private static float powerShare;


    /**
     * Attempts to detect f0 in the spectra passed as argument
     * by assigning the peaks to the bins of the harmonic series
     * of each candidate f0 and scoring the match.
     *
     * Sets the fields f0, isHarmonic, powerShare, peaksDB and peaksDBr.
     *
     * @param peaks
     */
    private static void harmonicTest(GraficoL peaks){

        // Reset first so every path that finds no pitch reports a non-harmonic block.
        isHarmonic = false;
        powerShare = 0;
        partialsOrders = new NumArrayL();

        Log.d("pitch","peaks.size() = " + peaks.size());

        // With fewer than two peaks there is no pitch, and the dB graphs become empty so that
        // loop's unions still get a graph.
        if(peaks.size()<2 ){
            f0 = -1;
            peaksDB = new GraficoL();
            peaksDBr = new GraficoL();
        } else{

            peaksDB = (GraficoL)peaks.copy().Log_x10();
            // peaksDBr is what loop collects into dropsDBScatter.
            peaksDBr = (GraficoL)peaksDB.copy().subMax();

            f0 = -1;

            ArrayList<Integer> reqOddFilledBins_l = new ArrayList<Integer>();
            // isFigurative lines up with cands_l, where true marks a halved candidate checked on
            // its 2nd and 3rd harmonics rather than its 1st and 2nd.
            ArrayList<Boolean> isFigurative = new ArrayList<Boolean>();
            int nn;
            for( nn = 0; nn<2; nn++){
                reqOddFilledBins_l.add(1);
                isFigurative.add(false);
            }
            ArrayList<Float> cands_l;
            GraficoL tmp = (GraficoL) peaks.selectGreatest(2);
            // The two greatest peaks are cropped by their own x values against 32; if fewer than
            // two remain, the block gets no pitch.
            tmp.cropSidechainAbove(tmp.x, 32);
            cands_l = tmp.x;

            if(cands_l.size()<2 ) {
                f0 = -1;
                peaksDB = new GraficoL();
                peaksDBr = new GraficoL();
            }else{

                // Positions of the two main peaks in peaks; a candidate is accepted only if both
                // end up taken.
                int[] mainPeaksIx = new int[]{
                        NumpiL.findFirstEqualTo(peaks.x, cands_l.get(0)),
                        NumpiL.findFirstEqualTo(peaks.x, cands_l.get(1))
                };

                //If a candidate is at least 64Hz, also consider its half
                if(cands_l.get(0) >= 64) {
                    // Example: main peaks at 300 and 200 give candidates 300, 200, 150 and 100,
                    // with isFigurative false, false, true and true.
                    cands_l.add(cands_l.get(0) / 2);
                    isFigurative.add(true);
                    reqOddFilledBins_l.add(2);
                }
                if(cands_l.get(1) >= 64){
                    cands_l.add(cands_l.get(1) / 2);
                    isFigurative.add(true);
                }

                float[] cands = NumpiL.toArray(cands_l);


                int nCands = cands.length;

                // This local nPeaks counts the peaks actually found and shadows the field.
                int nPeaks = peaks.size();
                float maxPeakF = peaks.max_x();

                float[] match = new float[nCands];
                for(nn = 0; nn<nCands; nn++){
                    float hpF0 = cands[nn];

                    int bb, pp;

                    // Bins are centered on the multiples of the candidate up to the highest peak;
                    // for maxPeakF = 900, binHalfWidth = 20 and f0 = 100 this gives ceil(8.8) = 9
                    // bins, at 100 through 900.
                    int nBins = (int)Math.ceil((maxPeakF-binHalfWidth)/hpF0);
                    boolean[] takenPeaks = new boolean[nPeaks];
                    boolean[] filledBins = new boolean[nBins];
                    float[] binVals = new float[nBins];
                    // links holds the index of the peak that owns each bin, or -1 while the bin is
                    // empty.
                    int[] links = new int[nBins];
                    float[] centerBins = new float[nBins];
                    for (bb = 0; bb < nBins;bb++){
                        centerBins[bb] = (bb+1)*hpF0;
                        links[bb] = -1;
                    }

                    for (pp = 0; pp < nPeaks; pp++){

                        float peakX = peaks.x.get(pp);
                        float peakY = peaks.vals.get(pp);

                        //find the closest bin
                        float minDist = Math.abs(centerBins[0] - peakX);
                        int binIx = 0;
                        // Linear scan for the nearest bin center; on equal distances the lower bin
                        // wins.
                        for(bb = 1; bb < nBins; bb++){
                            float dist = Math.abs(centerBins[bb] - peakX);
                            if(dist < minDist){
                                minDist = dist;
                                binIx = bb;
                            }
                        }

                        // each bin keeps only its strongest peak
                        if(minDist < binHalfWidth){
                            if(filledBins[binIx] == false){
                                binVals[binIx] = peakY;
                                takenPeaks[pp] = true;
                                links[binIx] = pp;
                                filledBins[binIx] = true;
                            }else{
                                // A stronger peak takes over the bin and the peak it displaces
                                // becomes untaken; for example, a bin holding 0.3 goes to a new
                                // peak of 0.5. A weaker or equal peak stays untaken.
                                if (peakY > binVals[binIx]){
                                    binVals[binIx] = peakY;
                                    takenPeaks[pp] = true;
                                    takenPeaks[links[binIx]] = false;
                                    links[binIx] = pp;
                                    filledBins[binIx] = true;
                                }
                            }
                        }
                    }
                    // taken peaks add to the score, the others subtract from it
                    float acc = 0;
                    // Example: taken peaks 0.5 and 0.3 with an untaken 0.1 give acc = 0.7.
                    for(pp = 0; pp < nPeaks; pp++){
                        if(takenPeaks[pp]){
                            acc += peaks.vals.get(pp);
                        }else{
                            acc -= peaks.vals.get(pp);
                        }
                    }

                    //Compute odd/even-ness
                    int nOddFilledBins = 0;
                    for(bb = 0; bb < nBins; bb+=2){//1st, 3rd, 5th, 7th...
                        if(filledBins[bb]){
                            nOddFilledBins++;
                        }
                    }
                    int nEvenFilledBins = 0;
                    for(bb = 1; bb < nBins; bb+=2){//2nd, 4th, 6th...
                        if(filledBins[bb]){
                            nEvenFilledBins++;
                        }
                    }

                    boolean ok = false;
                    // A candidate needs at least three filled bins, with both odd and even
                    // harmonics present, the two counts no more than 2 apart, and both main peaks
                    // taken. For example, filled 1st, 2nd and 3rd harmonics give 2 odd and 1 even,
                    // which passes. Three filled bins also mean nBins is at least 3, so indexes 1
                    // and 2 below exist.
                    if(nOddFilledBins + nEvenFilledBins < 3 || nOddFilledBins == 0 || nEvenFilledBins ==0|| Math.abs(nOddFilledBins - nEvenFilledBins)>2
                            || !takenPeaks[mainPeaksIx[0]] || !takenPeaks[mainPeaksIx[1]]){
                        ok = false;
                    }else{

                        if(isFigurative.get(nn)){
                            // A halved candidate also needs its 2nd and 3rd harmonics filled,
                            // their sum above 1% of acc, and the weaker of the two at least 1% of
                            // the stronger.
                            ok = filledBins[1] && filledBins[2] && binVals[1] + binVals[2] > 0.01*acc && Math.min(binVals[1], binVals[2]) > 0.01*Math.max(binVals[1], binVals[2]);
                        }else{
                            // A candidate taken straight from a peak also needs its fundamental
                            // and 2nd harmonic filled, holding more than 1% of acc between them.
                            ok = filledBins[0] && filledBins[1] && binVals[0] + binVals[1] > 0.01*acc;
                        }

                    }
                    // Rejected candidates keep a match of 0.
                    if(ok){
                        match[nn] = acc;
                    }
                }


                int maxMatchPos = Numpi.posmax(match);
                // The best score must exceed reqMatch; with the default 0.15 a best match of 0.1
                // leaves f0 at -1.
                if(match[maxMatchPos] > reqMatch){
                    isHarmonic = true;
                    f0 = cands[maxMatchPos];
                }

                Log.d("pitch", "f0 = " + Float.toString(f0));
            }
        }
    }

    /**
     * Sets ratio to the rounded b/a and ratioOk to whether b lies within tol of that multiple of
     * a.
     */
    private static void integerRatioTest(float a, float b, float tol){
        ratio = Math.round(b/a);
        ratioOk = (b > ratio*(a-tol) - tol) && (b < ratio*(a+tol)+tol);
    }



    private static GraficoL peaks;
    private static GraficoL peaksDB;
    private static GraficoL peaksDBr;
    private static Grafico squares;


    /**
     * Null until set is called.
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
        // Peak values are divided by the block's mean power per FFT point before the test, so the
        // match score does not depend on the signal's level.
        float power = Numpi.sumOfSquares(data)/fftPoints;
        fResult.peaks.div(power);
        harmonicTest(fResult.peaks);
        return (isHarmonic)? f0 : -1;
    }





    private static GraficoL peakScatter;
    private static GraficoL dropsDBScatter;
    private static GraficoL f0s;
    private static GraficoL f0sVoice;
    private static GraficoL isHarmonicGraph;
    private static Grafico squaresAvg;
    private static GraficoL powerShares;
    private static GraficoL nPartials;

    public static void loop(Grafico audio, int shift){

        int nSlices = 0;

        Slicer slicer = new Slicer(audio, fftPoints, shift);


        nPartials = new GraficoL();
        // One point per bin up to half the FFT size; at 44100 Hz and 4096 points that is 2048
        // points about 10.8 Hz apart.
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

            float nPartialsFound;
            // In this loop, analyzeBlock has already run harmonicTest, which always sets
            // partialsOrders.
            if(partialsOrders != null){
                nPartialsFound = partialsOrders.size();
            }else{
                nPartialsFound = 0.0f;
            }
            nPartials.append(slice.x[0], nPartialsFound);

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
        // The mean of the 0/1 flags as a percentage; 30 harmonic slices out of 40 give 75.
        detectionRate = Math.round(isHarmonicGraph.mean()*100);

    }
}
