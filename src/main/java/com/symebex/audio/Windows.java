/*
 * Builds window coefficient arrays: generate_window builds one on request by name, and the Taylor
 * windows are built once at class load for sizes 32 to 2048.
 */
package com.symebex.audio;

/**
 * Window functions. The Taylor windows have nbar = 4 and sidelobes at -30 dB.
 */
public class Windows {

	public static final float[] tay_32, tay_64, tay_128, tay_256, tay_512, tay_1024, tay_2048;
	static {
		tay_32 = taylor(32, 4, -30);
		tay_64 = taylor(64, 4, -30);
		tay_128 = taylor(128, 4, -30);
		tay_256 = taylor(256, 4, -30);
		tay_512 = taylor(512, 4, -30);
		tay_1024 = taylor(1024, 4, -30);
		tay_2048 = taylor(2048, 4, -30);
	}

	//--- "rect" or "rectangular" gives all ones, "hanning" 0.5 - 0.5*cos(2*pi*n/(n-1))
	public static float[] generate_window(int n, String type) {
		float[] w = new float[n];
		if (type.equals("rect") || type.equals("rectangular")) {
			for (int nn = 0; nn < n; nn++)
				w[nn] = 1;
		} else if (type.equals("hanning")) {
			for (int nn = 0; nn < n; nn++)
				w[nn] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * nn / (n - 1)));
		} else {
			throw new IllegalArgumentException("Unknown window type: " + type);
		}
		return w;
	}

	/**
	 * Taylor window of n points with nbar nearly constant-level sidelobes at sll dB:
	 * w = 1 + 2 * sum(F[m] * cos(2*pi*m*x)), m = 1..nbar-1, with x = (k - n/2 + 0.5)/n.
	 */
	private static float[] taylor(int n, int nbar, double sll) {
		double A = Math.log(Math.pow(10, -sll / 20) + Math.sqrt(Math.pow(10, -sll / 10) - 1)) / Math.PI; // acosh(10^(-sll/20))/pi
		// Squared stretch factor that moves the first nbar-1 zeros so the near sidelobes sit at
		// sll.
		double sp2 = nbar * nbar / (A * A + (nbar - 0.5) * (nbar - 0.5));
		double[] F = new double[nbar];
		for (int m = 1; m < nbar; m++) {
			double num = 1, den = 1;
			for (int i = 1; i < nbar; i++) {
				num *= 1 - m * m / sp2 / (A * A + (i - 0.5) * (i - 0.5));
				// The factor with i equal to m is skipped, since it would be zero.
				if (i != m) den *= 1 - (double) (m * m) / (i * i);
			}
			// The sign alternates with m, positive for odd m and negative for even; F[0] stays
			// unused, because the constant term is the 1 that s starts from.
			F[m] = (m % 2 == 1 ? 1 : -1) * num / (2 * den);
		}
		float[] w = new float[n];
		for (int k = 0; k < n; k++) {
			// Centred sample position: for n = 32, k = 0 gives x = -15.5/32 and k = 31 gives
			// 15.5/32, so the window is symmetric.
			double x = (k - n / 2.0 + 0.5) / n;
			double s = 1;
			for (int m = 1; m < nbar; m++)
				s += 2 * F[m] * Math.cos(2 * Math.PI * m * x);
			w[k] = (float) s;
		}
		return w;
	}
}
