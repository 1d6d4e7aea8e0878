/*
 * Base DialogFragment that carries its texts, links and callback flags in the fragment arguments
 * bundle, so they survive re-creation. Setters only change fields; putArgs copies the fields into
 * a new bundle, and show calls it so the latest values are stored before display. On create,
 * getArgs reads them back into the fields, and any bundle given to setArguments is merged on top
 * under the same keys.
 */
package com.symebex.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class DialogProgrammable extends DialogFragment {
	
	public static String ARG_POS_LABEL = "arg_pos_lab";
	
	protected Activity activity;
	
	protected String posLink;
	protected String negLink;
	
	protected String posLabel;
	protected String negLabel;
	protected String ntrLabel;

	protected String msg;
	protected String title;

	protected boolean callbackFragmentOnPress;
	protected boolean callbackActivityOnPress;
	
	protected Bundle args;
	
	/**
	 * init ends with putArgs, so a bundle of empty defaults is attached before getArgs first runs.
	 */
	public DialogProgrammable() {
		init();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArgs(); // get values from the arguments bundle
	}
	
	
	private void init() {
		posLink = "";
		negLink = "";
		
		posLabel = "";
		negLabel = "";
		ntrLabel = "";
		
		msg = "";
		title = "";
		
		callbackFragmentOnPress = false;
		callbackActivityOnPress = false;
		
		putArgs(); // save values in the arguments bundle
	}
	
	public void setTitle(String s) { title = s; }
	public void setMsg(String s) { msg = s; }
	
	public void setPosLab(String s) { posLabel = s; }
	public void setNegLab(String s) { negLabel = s; }
	public void setNtrLab(String s) { ntrLabel = s; }

	public void setPosLink(String s) { posLink = s; }
	public void setNegLink(String s) { negLink = s; }
	
	public void callbackFragmentOnPress() { callbackFragmentOnPress = true; }
	public void callbackActivityOnPress() { callbackActivityOnPress = true; }

	
	public void putArgs() {
		Bundle bundle = new Bundle();
		
		bundle.putCharSequence("posLink", posLink);
		bundle.putCharSequence("negLink", negLink);
		
		bundle.putCharSequence("posLabel", posLabel);
		bundle.putCharSequence("negLabel", negLabel);
		bundle.putCharSequence("ntrLabel", ntrLabel);
		
		bundle.putCharSequence("msg", msg);
		bundle.putCharSequence("title", title);
		
		bundle.putBoolean("callbackFragmentOnPress", callbackFragmentOnPress);
		bundle.putBoolean("callbackActivityOnPress", callbackActivityOnPress);
		
		if (args != null) {
			bundle.putAll(args);
		}
		
		// super is needed here because this class's own setArguments only keeps the extra bundle
		// and never attaches it.
		super.setArguments(bundle);
	}

	public void getArgs() {
		Bundle bundle = getArguments();
		// Extra entries are merged into the stored bundle itself, so they persist and override
		// same-named keys.
		if (args != null) {
			bundle.putAll(args);
		}
		
		posLink = bundle.getString("posLink");
		negLink = bundle.getString("negLink");
		
		posLabel = bundle.getString("posLabel");
		negLabel = bundle.getString("negLabel");
		ntrLabel = bundle.getString("ntrLabel");
		
		msg = bundle.getString("msg");
		title = bundle.getString("title");
		
		callbackFragmentOnPress = bundle.getBoolean("callbackFragmentOnPress");
		callbackActivityOnPress = bundle.getBoolean("callbackActivityOnPress");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so subclasses can reach the host, e.g. DialogOneBtn casts it to its client
		// interface.
		this.activity = activity;
	}
	
	@Override
	public void show (FragmentManager fm, String tag) {
		// Without this, setter calls made after construction would be overwritten in onCreate by
		// getArgs reading the older bundle.
		putArgs();
		super.show(fm, tag);
	}
	
	/**
	 * Does not attach the bundle; its entries are merged on the next putArgs or getArgs.
	 */
	@Override
	// set dynamic arguments if needed
	public void setArguments(Bundle args) { 
		this.args = args;
	}	
}
