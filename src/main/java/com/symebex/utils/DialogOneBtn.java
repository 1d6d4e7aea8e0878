/*
 * Single-button dialog with a title and message. The press is reported, with the dialog's tag, to
 * the target fragment or to the attached activity, depending on which callback flag was set, and
 * that receiver must implement DialogClientOneBtn.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.symebex.interfaces.DialogClientOneBtn;

public class DialogOneBtn extends DialogProgrammable {
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Then we create a Builder to manage the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(msg)
		.setTitle(title)
		.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The fragment flag wins when both are set; with neither set, the press only
				// closes the dialog.
				if (callbackFragmentOnPress) { 
					DialogClientOneBtn client = (DialogClientOneBtn) getTargetFragment();
					client.onPosBtnPressed(getTag());
				} else if (callbackActivityOnPress) {
					DialogClientOneBtn client = (DialogClientOneBtn) activity;
					client.onPosBtnPressed(getTag());
				}
			}
		});
		
		return builder.create();
	}
}
