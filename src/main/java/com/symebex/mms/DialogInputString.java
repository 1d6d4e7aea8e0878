/*
 * Shows a dialog with one text field, prefilled from the "currentName" argument, and reports the
 * outcome through a static client. The positive button passes the typed text and the negative
 * button passes only the fragment tag. The client, the field and the name are static, so every
 * instance shares them, and setClient must be called before either button is pressed. Dismissal is
 * passed on to the target fragment when it listens for it.
 */
package com.symebex.mms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.symebex.utils.DialogProgrammable;

public class DialogInputString extends DialogProgrammable {
	private static String currentName;
	/**
	 * Static, so one client serves every instance; if setClient was never called, a button press
	 * hits a null client.
	 */
	private static DialogInputStringClient client;
	private static EditText et;

	public interface DialogInputStringClient {
		public void onPosBtnPressed(String tag, String text);
		public void onNegBtnPressed(String tag);
	}
	
	public static void setClient(DialogInputStringClient client) {
		DialogInputString.client = client;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set and hold a "currentName" string, or this call fails or leaves
		// the field empty.
		currentName = getArguments().getString("currentName");
	}
	
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // Create the alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
        	// Positive button
               .setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   // Reads the static field, which points at the text field of the most
                	   // recently built dialog.
                	   String text = et.getText().toString();
                	   client.onPosBtnPressed(DialogInputString.this.getTag(), text);
                   }
               })
               .setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   client.onNegBtnPressed(DialogInputString.this.getTag());
                   }
               });
        LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_input_string, null);
		final AlertDialog dialog = builder.create();
		dialog.setView(dialogLayout);
    	et = (EditText) dialogLayout.findViewById(R.id.et);
    	// Only ASCII letters, digits and space can be typed; the listener drops any other
    	// character.
    	et.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 "));
    	et.setPadding(10, 0, 10, 0);
    	et.setGravity(Gravity.LEFT);
    	et.setRawInputType(InputType.TYPE_CLASS_TEXT);
    	et.setText(currentName);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	// With no target fragment the instanceof test is false, so nothing is forwarded.
    	if (getTargetFragment() instanceof DialogInterface.OnDismissListener) {
    	    ((DialogInterface.OnDismissListener) getTargetFragment()).onDismiss(dialog);
    	}
    }
}
