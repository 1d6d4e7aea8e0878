/*
 * Rating prompt with Yes, Not now and Never buttons, created through the static factories with
 * preset English texts and the given link as posLink. Yes records acceptance in the default shared
 * preferences and opens the link, and Never records refusal. Not now and Never both call the host
 * activity's onBackPressed unless the callClientsOnBackOnPress argument is false. Back press
 * cannot cancel the dialog, so one of the buttons must be chosen.
 */
package com.symebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

public class DialogRating extends DialogProgrammable {

	private static final String RATING_MSG_DEFAULT = "If you enjoy using this app, would you mind taking a moment to rate it? It only takes few seconds, but it's very important for us. Thank you!";
	
	boolean callClientsOnBackOnPress;
	private Activity listener;
	
	public static DialogRating create (String link) {
		DialogRating dlg = new DialogRating();
		dlg.setDefaults();
		dlg.setPosLink(link);
		// Stores the defaults and link now, because onCreate reloads every field from the bundle.
		dlg.putArgs();
		return dlg;
	}
	
	public static DialogRating create (String link, String msg) {
		DialogRating dlg = create(link);
		dlg.setMsg(msg);
		// Stored again, since the message set after the first putArgs would otherwise be replaced
		// on onCreate.
		dlg.putArgs();
		return dlg;
	}
	
	private void setDefaults() {
		setTitle("Your vote is important!");
		setMsg(RATING_MSG_DEFAULT);
		
		setPosLab("Yes!");
		setNtrLab("Not now");
		setNegLab("Never");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read with a default of true, so the host is notified unless a bundle passed to
		// setArguments sets this key to false.
		callClientsOnBackOnPress = getArguments().getBoolean("callClientsOnBackOnPress", true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		alertDialog.setView(inflater.inflate(R.layout.dialog_rating, null));
		
		// Reloads the fields from the arguments just before they are applied to the dialog.
		getArgs();
		
		// Setting Dialog Message
		alertDialog.setMessage(msg);
	
		// Setting Dialog Title
		alertDialog.setTitle(title);
	
		// 	Setting Positive Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, posLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			 	try {
			 		// mark in preferences that the user has accepted to rate
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("userAcceptedToRate", true);
					// The flag is committed before the link opens, so acceptance is recorded even
					// when no app can view the link and the exception is swallowed.
					editor.commit();
			 		
			 		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(posLink)));
			 	} catch (ActivityNotFoundException ex) {}
			}
		});
		
		//	Setting "Not Now" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, ntrLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (callClientsOnBackOnPress) listener.onBackPressed(); // notify client about this
			}
		});
		
		//	Setting "Never" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			 	// mark in preferences that the user has refused to rate
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("userRefusedToRate", true);
				editor.commit();
					
				if (callClientsOnBackOnPress) listener.onBackPressed(); // notify client about this
			}
		});
	             
	    //make it non-cancelable by back button:
	    setCancelable(false);
	    
	    return alertDialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is kept so the Not now and Never buttons can call its onBackPressed.
		listener = activity;
	}
}
