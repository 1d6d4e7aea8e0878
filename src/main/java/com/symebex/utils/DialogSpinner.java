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

/** Use the factory method "create" instead of the usual constructor
 * Set the title using setTitle, set the message using setMsg
 * */
public class DialogSpinner extends DialogProgrammable {
	// Shared preferences ID this Spinner supports
	private String sharedPrefsId;
	/**
	 * Set in onAttach, which runs before onCreateDialog, and used there as the adapter's context.
	 */
	private Activity listener;
	
	public static DialogSpinner create(String title){
		// Factory method
		DialogSpinner dlg = new DialogSpinner();
		dlg.setDefaults();
		dlg.setTitle(title);
		dlg.putArgs();
		return dlg;
	}
	public static DialogSpinner create(String title, String msg){
		DialogSpinner dlg = create(title);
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
	public static DialogSpinner create(String title, String msg, String sharedPrefsId){
		DialogSpinner dlg = create(title, msg);
		// Each instance keeps its own key.
		dlg.sharedPrefsId = sharedPrefsId;
		dlg.putArgs();
		return dlg;
	}
	private void setDefaults(){
		setTitle("Title");
		setPosLab("Done");
		// An empty message leaves the dialog without a message area.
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
					// Nothing is saved without a non-empty key, but the dialog still closes.
					if (sharedPrefsId != null && !sharedPrefsId.isEmpty()){
						// Save the spinner's selected item to the preferences
						SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor edit = sharedprefs.edit();
						edit.putString(sharedPrefsId, spinner.getSelectedItem().toString());
						// commit writes synchronously, so the value is stored before the dialog
						// goes away.
						edit.commit();
					}
				}
				catch(ActivityNotFoundException ex)	{

				}
			}
		});
		// There is no negative button and cancelling is off, so the confirm button is the only way
		// out.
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
