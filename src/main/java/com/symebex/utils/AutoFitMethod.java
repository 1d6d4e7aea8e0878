package com.symebex.utils;

/**
 * Three modes a caller picks between; the enum itself holds no behavior.
 */
public enum AutoFitMethod {
	AUTOFIT,
	AUTOFIT_MINMAX_DP,
	GIVEN_TS_PX
}
