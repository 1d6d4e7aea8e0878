/*
 * Overlays an ImageButton on a ChartSurfaceView at the same place and size. Clicking the button
 * clears and disables it, then runs a five-second animation that redraws a moving, filled sine
 * wave on the surface. showBtn restores the image and re-enables the button.
 */
package com.symebex.graphics;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.symebex.utils.Numpi;

public class SurfaceButton {

	public ChartSurfaceView surf;
	public ImageButton btn;
	private int resid;

	public SurfaceButton(final RelativeLayout container,
			int resid, int x, int y, int w, int h){

		this.resid = resid;

		Context context = container.getContext();
		surf = new ChartSurfaceView(context);

		btn = new ImageButton(context);
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		// The button is added after the surface, so it draws on top of it.
		container.addView(surf, params);
		container.addView(btn, params);
		btn.setBackgroundResource(0);

		// configure the graphics
		surf.setContainer(container);
		{
			surf.config.color_bg_paintable = Color.DKGRAY;

			surf.config.color_bg_plottable = Color.RED;

			surf.config.leftMarg_px = 0;
			surf.config.rightMarg_px = 50;
			surf.config.topMarg_px = 10;
			surf.config.bottomMarg_px = 10;

			surf.config.gridOn = true;

			surf.config.tickOn_y = true;
			surf.config.tickOn_x = false;
			surf.config.tick_major_y = 25;
			surf.config.tick_minor_y = 25;
			surf.config.tick_nDecimals_y = 0;

			surf.config.automaticallyMakeSpaceForTicks = false;
			// Only x is fitted to the data, while y stays fixed at -50 to 50, which matches the
			// sine amplitude of 50 used below.
			surf.config.axis.limsSettingMode = Axis.LimsSettingMode.FIT_ONLY_X;
			surf.config.axis.set_ylims(-50f, 50f);
		}

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSurf();
				startSine();
			}
		});
	}

	private void startSine() {

		// Animates a sinusoid moving along x
		class MovingSinusoid {

			private float[] x;
			private Grafico grafico;
			private float F = 20;

			MovingSinusoid() {
				// The animator calls setGrafico by reflection with t rising linearly from 0 to 1,
				// so the setter's name must stay tied to "grafico".
				ObjectAnimator timer = ObjectAnimator.ofFloat(this, "grafico", 0, 1);
				timer.setDuration(5 *1000);
				timer.setInterpolator(new LinearInterpolator());

				x = Numpi.range(0f, 6.28f, 100);
				grafico = Grafico.newZeroSameDomainAs(x);

				timer.start();
			}

			public void setGrafico(float t) {
				// Offsetting the domain by F*t, from 0 up to 20, makes each frame sample the sine
				// further along, so the wave appears to move.
				Numpi.add(x, F*t, grafico.x);
				Numpi.mul(Numpi.sin(grafico.x, grafico.vals), 50f, grafico.vals);
				surf.plotGrafico_filled(grafico);
			}
		}


		new MovingSinusoid();
	}

	public void showBtn() {
		btn.setImageResource(resid);
		btn.setEnabled(true);
	}

	public void showSurf() {
		btn.setImageResource(0);
		btn.setEnabled(false);
	}
}
