package com.symebex.audio;

public class FFTProfile {

public enum Goals {
	RESOLUTION_4_REALTIME_PITCH_DETECTION, // real time musical pitch detection
	RESOLUTION_4_BATCH_PITCH_DETECTION, // very well resolved musical pitch detection
	RESOLUTION_BEST_FREQUENCY, // best frequency resolution
	RESOLUTION_BEST_TIME, // best time resolution
}//	public enum Goals {

public int sampleRate, fftPoints, densityFactor, resolution_time;
public float resolution_freq_raw; // distance between fft bins in Hertz
public float resolution_freq_fine; // distance between interpolated points in each bin
// so resolution_freq_fine = resolution_freq_raw / densityFactor

public FFTProfile(Goals goal) {
	
	if (goal==Goals.RESOLUTION_4_REALTIME_PITCH_DETECTION) {
		sampleRate = 22050;
		fftPoints = 1024;
		densityFactor = 16;
		resolution_time = 20;
	}
	
	if (goal==Goals.RESOLUTION_BEST_FREQUENCY) {
		sampleRate = 44100;
		fftPoints = 2048;
		densityFactor = 2;
		resolution_time = 46; // very large
	} else if (goal==Goals.RESOLUTION_BEST_TIME) {
		sampleRate = 44100;
		fftPoints = 1024;
		densityFactor = 4;
		resolution_time = 23;
	} else if (goal==Goals.RESOLUTION_4_BATCH_PITCH_DETECTION) {
		sampleRate = 22050;
		fftPoints = 2048;
		densityFactor = 8;
		resolution_time = 23;
	}
	// Float division: 22050/2048 stores 10.77.
	resolution_freq_raw = (float)sampleRate/fftPoints;
	resolution_freq_fine = resolution_freq_raw/densityFactor;
	
}//	public FFTProfile(Goals goal) {

}//public class FFTProfile {
