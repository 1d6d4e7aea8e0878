/*
 * Shows an integer picker as a seek bar in an alert dialog and reports the picked value to a
 * target fragment or to the activity. onCreate reads the current value and range from the
 * arguments and builds retta from them, and onCreateDialog then uses retta both ways: from the
 * value to a 0–100 progress position, and from the progress back to the shown and reported value.
 * The state sits in static fields, so every instance shares it.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symebex.interfaces.DialogNumericInputClient;

public class DialogSeekbar extends DialogProgrammable {
	private static SeekBar seek;
	private static TextView tv;
	private static int currentNumber;
	private static int maxVal;
	private static int minVal;
	private static Retta retta;
	// Arguments accepted
	public static String ARG_CURRENT_NUMBER = "arg_cur_number";
	public static String ARG_MAX_VALUE = "arg_max_progress";
	public static String ARG_MIN_VALUE = "arg_min_progress";

	// Seekbar progress -> slider text view
	private static void syncTV() {
		tv.setText(Integer.toString(getValue()));
	}

	// Line through (0, minVal), (100, maxVal) - Returns the slider value to
	// be set
	private static int getValue() {
		// Rounded to the nearest whole number, so 12.9 becomes 13.
		return Math.round(retta.calcYOfX(seek.getProgress()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Retrieving arguments
		currentNumber = args.getInt(ARG_CURRENT_NUMBER);
		maxVal = args.getInt(ARG_MAX_VALUE);
		// A missing minimum falls back to 0, while a missing maximum or current number comes back
		// as 0 from Bundle.getInt.
		if (args.containsKey(ARG_MIN_VALUE))
			minVal = args.getInt(ARG_MIN_VALUE);
		else
			minVal = 0;

		// An empty positive label becomes "Ok"; any other label is kept.
		if (posLabel.equals(""))
			posLabel = "Ok";

		// Built only after minVal and maxVal are known, and needed by getValue and onCreateDialog,
		// so onCreate must run first.
		retta = new Retta(0.0F, minVal, 100.0F, maxVal);
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Each button calls back to the target fragment when callbackFragmentOnPress is set,
		// otherwise to the activity when callbackActivityOnPress is set, and to no one if neither
		// is set. The receiver must implement DialogNumericInputClient or the cast throws. The
		// positive button sends getValue() read at click time.
		builder.setTitle(title).setMessage(msg)
				.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Here we forward which button has been pressed back to the Fragment or Activity
						if (callbackFragmentOnPress)
							((DialogNumericInputClient) getTargetFragment()).onPosBtnPressed(getTag(), getValue());
						else if (callbackActivityOnPress)
							((DialogNumericInputClient) activity).onPosBtnPressed(getTag(), getValue());
					}
				}).setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (callbackFragmentOnPress)
							((DialogNumericInputClient) getTargetFragment()).onNegBtnPressed(getTag());
						else if (callbackActivityOnPress)
							((DialogNumericInputClient) activity).onNegBtnPressed(getTag());
					}
				});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_seekbar, null);
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		seek = (SeekBar) view.findViewById(R.id.seek);
		tv = (TextView) view.findViewById(R.id.tv);

		// Setting seekbar
		seek.setMax(100);
		// The 100 here matches the 100.0F end used to build retta. Math.round rounds halves
		// upward, so 2.5 gives 3 and -2.5 gives -2.
		seek.setProgress(Math.round(retta.calcXOfY(currentNumber)));
		// Called directly because the change listener is attached only after the progress is set.
		syncTV();

		// Setting listener
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar assetSeek, int progress, boolean fromUser) {
				// Runs for every progress change, whether it comes from the user or from code.
				syncTV();
			}

			@Override
			public void onStartTrackingTouch(SeekBar assetSeek) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar assetSeek) {

			}
		});

		return dialog;
	}
}
