/*
 * Builds a dialog that hosts a TalkToMic session. onCreateDialog inflates the layout and keeps its
 * RelativeLayout and result TextView. It then creates a TalkToMic with this dialog as listener and
 * starts listening. The listener methods only change the text in that TextView, and the button
 * stops listening.
 */
package com.symebex.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symebex.audiomain.R;
import com.symebex.utils.DialogProgrammable;

public class DialogVoice extends DialogProgrammable implements TalkToMic.TalkToMicListener{
	
	
	/**
	 * These are static, so the latest onCreateDialog sets them for every instance. startListening,
	 * stopListening and receivesResult need them set first.
	 */
	private static TextView tv;
	private static RelativeLayout rl;

	/**
	 * These values are passed unchanged to the TalkToMic constructor in onCreateDialog.
	 */
	private static float MIN_RADIUS = (float) 0.4;
	private static float MAX_RADIUS = (float) 0.9;
	private static int SAMPLE_RATE = 16000;
	private static int RESOLUTION_TIME = 50;
	private static int VOL_MIN = 400;
	private static int VOL_MAX = 5000;
	private static float VELOCITY = (float) 0.4;
	private static String TXT_WHEN_LISTENING = "You can say for example: \n- Ex 1 \n- Ex 2";
	private static String TXT_WHEN_NOT_LISTENING = "Push to try again";
	

	public DialogVoice() {
		setPosLab("Cancel");
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		AlertDialog dh = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
	                    .create();

		LayoutInflater inflater = getActivity().getLayoutInflater(); //utiliza la actividad que lo llamó.
		View dget = inflater.inflate(R.layout.dialog_voice, null);
		dh.setView(dget);
		dh.setButton(AlertDialog.BUTTON_POSITIVE, posLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				TalkToMic.stopListening();
			}
		});
		
		rl = (RelativeLayout) dget.findViewById(R.id.rl);
		tv = (TextView) dget.findViewById(R.id.result_rl);
		
		new TalkToMic(this,rl, SAMPLE_RATE, RESOLUTION_TIME, VOL_MIN, VOL_MAX, MIN_RADIUS, MAX_RADIUS, VELOCITY, Color.WHITE, Color.LTGRAY);		

		// With cancelling turned off, the dialog closes through its button, whose click calls
		// TalkToMic.stopListening.
		setCancelable(false); 
		TalkToMic.startListening(); 
		return dh;
	}

	public void receivesResult(String result) {
		// As resultIsOk starts false, the branch shows the retry text and the result string is not
		// displayed.
		boolean resultIsOk=false;
		if (!resultIsOk) // If the extracted matched result is not going to be used when the dialog is closed ...
			stopListening();

		else tv.setText(result);
	}

	@Override
	public void startListening() {
		tv.setText(TXT_WHEN_LISTENING);
	}

	@Override
	public void stopListening() {
		tv.setText(TXT_WHEN_NOT_LISTENING);
	}



}
