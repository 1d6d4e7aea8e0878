/*
 * Builds an AlertDialog from the title, message and button label kept by DialogProgrammable;
 * pressing the button finishes whichever activity hosts the dialog, and the dialog offers no other
 * way to close.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Title, message and one button that finishes the hosting activity.
 */
public class DialogAckAndFinish extends DialogProgrammable {
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(msg)
               .setTitle(title)
               .setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // getActivity() is read at click time, so it finishes the activity attached
                	   // at that moment.
                	   getActivity().finish();
                   }
               });
       
        // Back and outside taps cannot dismiss it, so the activity always finishes.
        setCancelable(false);

        return builder.create();
    }
}
