/*
 * Two-button dialog: the positive button opens posLink through an ACTION_VIEW intent, and the
 * negative button only closes the dialog, leaving the activity running.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DialogLinkOrNothing extends DialogProgrammable {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Then we create a Builder to manage the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(msg)
		.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// When no app can view the link, ActivityNotFoundException is caught and nothing
				// else happens.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(posLink)));
				} catch (ActivityNotFoundException anf) {
					// no app can open the link; nothing to do
					return;
				}
			}
		})
		.setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { 
				
			}
		});

		// Back press and outside taps do not dismiss it.
		setCancelable(false);

		return builder.create();
	}
}
