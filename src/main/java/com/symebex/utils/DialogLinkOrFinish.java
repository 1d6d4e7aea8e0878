/*
 * Two-button dialog using the inherited message, labels and link. The positive button opens
 * posLink with an ACTION_VIEW intent, and the negative button finishes the hosting activity.
 */
package com.symebex.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DialogLinkOrFinish extends DialogProgrammable {
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Then we create a Builder to manage the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(msg)
               .setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // If no installed app can view the link, the exception is swallowed and the
                       // dialog just closes without finishing the activity.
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
                	   getActivity().finish();
                   }
               });
       
        // Not cancelable, so leaving requires pressing one of the two buttons.
        setCancelable(false);

        return builder.create();
    }
 
}
