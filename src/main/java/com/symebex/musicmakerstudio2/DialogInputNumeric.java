/*
 * Shows a dialog with a numeric text field prefilled with the currentNumber argument. The positive
 * button parses the field and passes the number, the dialog's tag and the sectionPos argument to
 * the target fragment; the negative button passes only the tag. The target fragment must implement
 * DialogInputNumericClient, because both buttons cast it to that interface.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.symebex.utils.DialogProgrammable;

public class DialogInputNumeric extends DialogProgrammable {
	
	/**
	 * Static, and set in onCreateDialog; the positive button's handler reads it when clicked.
	 */
	private static EditText 		et;
	private static int				sectionPos, currentNumber;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Both values come from the arguments Bundle, so the caller must set it before the dialog
		// is shown.
		sectionPos = getArguments().getInt("sectionPos");
		currentNumber = getArguments().getInt("currentNumber");		
	}
 
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());			
														
		builder.setMessage(msg)
		       .setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // An empty field, or digits beyond int range, are ignored here.
		        	   int number;
		        	   try {
		        		   number = Integer.parseInt(et.getText().toString());
		        	   } catch (NumberFormatException e) {
		        		   return;
		        	   }
		        	   ((DialogInputNumericClient) getTargetFragment()).onPosBtnPressed(getTag(), number, sectionPos);   		                    		   
		           }
		       })
		       .setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   ((DialogInputNumericClient) getTargetFragment()).onNegBtnPressed(getTag());
		           }
		       });
					
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_numeric, null);
		
		AlertDialog dlg = builder.create();
		dlg.setView(view);
			
		// set the edit text		
		et = (EditText)view.findViewById(R.id.et);
		et.setPadding(10, 0, 10, 0);
		et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et.setGravity(Gravity.LEFT);
		// The raw input type only limits the keyboard shown, so parsing can still fail and is
		// guarded in the click handler.
		et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		et.setText(Integer.toString(currentNumber));
		
		return dlg;
	}
	
	public interface DialogInputNumericClient {
		
		public void onPosBtnPressed(String tag, int number, int sectionPos);
		public void onNegBtnPressed(String tag);
	}
}
