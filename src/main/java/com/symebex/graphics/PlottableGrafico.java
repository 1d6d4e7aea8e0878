/*
 * The ranges, size and screen projection needed to plot a series.
 */
package com.symebex.graphics;

public interface PlottableGrafico {

	float min_x();

	float max_x();

	float min();

	float max();

	int size();

	Grafico toScreenCoordinates(Axis axis);

}
