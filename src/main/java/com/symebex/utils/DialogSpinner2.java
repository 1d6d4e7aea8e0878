/*
 * Shows a spinner in an alert dialog, preselects the index given under ARG_CURRENT_POSITION, and
 * on the positive button reports the selected index to the target fragment or the activity. The
 * spinner items come from a static adapter that setAdapter must supply before the dialog is
 * created.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.symebex.interfaces.DialogNumericInputClient;

public class DialogSpinner2 extends DialogProgrammable {
	public static String ARG_CURRENT_POSITION = "arg_cur_position";
	private static Spinner spinner;
	private static int currentPosition;
	private static ArrayAdapter<String> adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Bundle.getInt returns 0 when the key is missing, so the first item is preselected.
		currentPosition = args.getInt(ARG_CURRENT_POSITION);
		if(posLabel.equals(""))
			posLabel = "Ok";
	}
	
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
			// Reports the selected index at click time, not the item's text, through
			// DialogNumericInputClient. If neither callback flag is set, nothing is called.
			public void onClick(DialogInterface dialog, int id) {
				// Here we forward which button has been pressed back to the Fragment or Activity
				if (callbackFragmentOnPress)
					((DialogNumericInputClient) getTargetFragment()).onPosBtnPressed(getTag(), spinner.getSelectedItemPosition());
				else if (callbackActivityOnPress)
					((DialogNumericInputClient) activity).onPosBtnPressed(getTag(), spinner.getSelectedItemPosition());
				}
		})
		.setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (callbackFragmentOnPress)
					((DialogNumericInputClient) getTargetFragment()).onNegBtnPressed(getTag());
				else if (callbackActivityOnPress)
					((DialogNumericInputClient) activity).onNegBtnPressed(getTag());
				}
		});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_spinner, null);
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		spinner = (Spinner) view.findViewById(R.id.spinner);
		// Uses whatever adapter setAdapter last stored, which stays null until it is called.
		spinner.setAdapter(adapter);
		spinner.setSelection(currentPosition, true);
		return dialog;
	}

	/**
	 * Stored statically, so it applies to every dialog of this class created afterwards.
	 */
	public static void setAdapter(ArrayAdapter<String> adapter){
		DialogSpinner2.adapter  = adapter;
	}
}
