/*
 * Confirmation dialog built from the message and labels inherited from DialogProgrammable: the
 * positive button finishes the hosting activity, the negative one only closes the dialog.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogAskBeforeClosing extends DialogProgrammable {
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Then we create a Builder to manage the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(msg)
               .setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   getActivity().finish();
                   }
               })
               .setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // cancel; i.e. do nothing
                   }
               });
       
        // Back press and outside taps do not dismiss it, so the user must pick one of the two
        // buttons.
        setCancelable(false);

        return builder.create();
    }
}
