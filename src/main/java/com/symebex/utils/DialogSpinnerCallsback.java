package com.symebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.symebex.interfaces.DialogClientOneBtn;

/** Use the factory method "create" instead of the usual constructor
 * Set the title using setTitle, set the message using setMsg
 * The callback will be received from the activity
 * */
public class DialogSpinnerCallsback extends DialogProgrammable {
	// Shared preferences ID this Spinner supports
	private String sharedPrefsId;
	/**
	 * Set in onAttach before onCreateDialog. It supplies the adapter context and must implement
	 * DialogClientOneBtn.
	 */
	private Activity listener;
	
	public static DialogSpinnerCallsback create(String title){
		// Factory method
		DialogSpinnerCallsback dlg = new DialogSpinnerCallsback();
		dlg.setDefaults();
		dlg.setTitle(title);
		dlg.putArgs();
		return dlg;
	}
	public static DialogSpinnerCallsback create(String title, String msg){
		DialogSpinnerCallsback dlg = create(title);
		dlg.setMsg(msg);
		dlg.putArgs();
		return dlg;
	}
	
	// Full configuration create method
	/**
	 * Create a dialog with spinner
	 *
	 * The options are taken from the "spinner_entries" array resource;
	 * the selected one is saved to the shared preferences under sharedPrefsId
	 */
	public static DialogSpinnerCallsback create(String title, String msg, String sharedPrefsId){
		DialogSpinnerCallsback dlg = create(title, msg);
		// Each instance keeps its own key.
		dlg.sharedPrefsId = sharedPrefsId;
		dlg.putArgs();
		return dlg;
	}
	private void setDefaults(){
		setTitle("Title");
		setPosLab("Done");
		// An empty message means no message area is shown.
		setMsg("");
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View root = inflater.inflate(R.layout.dialog_spinner, null);
		alertDialog.setView(root);
		
		// Get arguments
		getArgs();
		if (savedInstanceState != null)
			sharedPrefsId = savedInstanceState.getString("sharedPrefsId");
		
		// Set title
		alertDialog.setTitle(title);
		// Set message
		if(!msg.isEmpty())
			alertDialog.setMessage(msg);

		final Spinner spinner = (Spinner) root.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(listener,
				R.array.spinner_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinner.setAdapter(adapter);

		// Confirm button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, posLabel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				try{
					// Saving is skipped without a non-empty key, but the activity is still
					// notified.
					if (sharedPrefsId != null && !sharedPrefsId.isEmpty()){
						// Save the spinner's selected item to the preferences
						SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor edit = sharedprefs.edit();
						edit.putString(sharedPrefsId, spinner.getSelectedItem().toString());
						// commit writes synchronously, so the activity can read the new value in
						// its callback.
						edit.commit();
					}
					((DialogClientOneBtn) listener).onPosBtnPressed(getTag());
				}
				catch(ActivityNotFoundException ex)	{

				}
			}
		});
		// Only the confirm button exists and cancelling is off, so closing goes through that
		// button and its callback.
		setCancelable(false);
		return alertDialog;
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("sharedPrefsId", sharedPrefsId);
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.listener = activity;
	}
}
