/*
 * Shows a two-button dialog built from the inherited title, message and labels, and forwards each
 * press with the fragment tag to the target fragment or to the activity.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.symebex.interfaces.DialogClientOneBtn;
import com.symebex.interfaces.DialogClientTwoBtns;

public class DialogTwoBtns extends DialogProgrammable {
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg)
		.setTitle(title)
		.setPositiveButton(posLabel, new DialogInterface.OnClickListener(){
			// On the activity side, the positive press casts to DialogClientOneBtn and the
			// negative press casts to DialogClientTwoBtns, so an activity that gets both presses
			// must implement both.
			public void onClick(DialogInterface dialog, int id){
				// Here we forward which button has been pressed back to the Fragment or Activity
				if(callbackFragmentOnPress)
					((DialogClientTwoBtns)getTargetFragment()).onPosBtnPressed(getTag());
				else if (callbackActivityOnPress)
					((DialogClientOneBtn)activity).onPosBtnPressed(getTag());
			}
		})
		.setNegativeButton(negLabel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				if(callbackFragmentOnPress)
					((DialogClientTwoBtns)getTargetFragment()).onNegBtnPressed(getTag());
				else if (callbackActivityOnPress)
					((DialogClientTwoBtns)activity).onNegBtnPressed(getTag());
			}
		});
		// Back and outside taps don't close the dialog, so only the two buttons dismiss it.
		setCancelable(false);
		return builder.create();
	}
}
