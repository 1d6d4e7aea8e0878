/*
 * Copies numbered WAV sounds from another app's content provider into the app's own storage, one
 * file per background task, and logs progress in a text view. When launched by the exporter with a
 * folder and a range, it imports that range and then the piano range 36 to 71; otherwise it
 * imports only the piano range. Each task's result calls nextIter, so the shared counters nn,
 * first and last and the piano flag advance strictly in sequence. A failed copy stops the chain
 * with a warning dialog, a full run ends with a success dialog, and the dialog's button finishes
 * the activity.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.symebex.interfaces.DialogClientOneBtn;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivityImport extends Activity
	implements DialogClientOneBtn {
	
	private static final String PROVIDER="provider";
	private static final String EXPORTER="com.symebex.assetsexporter";
	/**
	 * The exporter's provider authority followed by "/assets/"; importAsset appends the folder and
	 * file name.
	 */
	private static final String CONTENT_URI="content://"+EXPORTER+"."+PROVIDER+"/assets/";
	/**
	 * Chooses where importAsset writes; INTERNAL sends files through
	 * FileGateway.internalFileMakeFolder.
	 */
	private static final Destination DESTINATION = Destination.INTERNAL;
	private static final String EXTERNAL_PUBLIC_DIRECTORY = Environment.DIRECTORY_DCIM;
	private Context ctx;
	/**
	 * N is the size of the current range, nn is the sound being imported, and first and last bound
	 * the range.
	 */
	private int N, nn, first, last;
	private String logText, folder;
	private TextView tv;
	/**
	 * Set when the piano range begins, so that when the chain runs out nextIter shows the dialog
	 * instead of starting the piano range again.
	 */
	private boolean piano;
	
	private enum Destination {
		EXTERNAL_PUBLIC, EXTERNAL_PRIVATE, INTERNAL
	}
	
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
	
		ctx = getBaseContext();
		tv = (TextView) findViewById(R.id.tv);
		
		logText = "App: Songwriter -- Activity: ActivityImport\n\n";
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			
			String caller = bundle.getString("caller");
			logText+="\nCaller: "+caller+"\n";
			tv.setText(logText);
			
			// Only the exporter supplies a range; the early return keeps the piano import from
			// starting here, because nextIter starts it after the range.
			if (EXPORTER.equals(caller)) {
				logText+="Importing started\n";
				tv.setText(logText);
				folder = bundle.getString("folder");
				// These locals shadow the fields, and importAll copies them into the fields.
				int first = bundle.getInt("first");
				int last = bundle.getInt("last");
				importAll(first, last);
				return;
			}
			
		}
		
		importPiano();
		tv.setText(logText);
    }



	private void importAll (int first, int last) {
		this.first = first;
		this.last=last;

		// For example, 36 to 71 gives N = 36, and nn starts at 35 so the first nextIter imports
		// 36.
		N = last-first+1;
		nn = first-1;
		nextIter();
	}
	
	private void importPiano () {
		piano = true;
		folder="piano";
		importAll (36,71);
	}

	/**
	 * Imports run one at a time. Each task's result triggers the next, the piano sounds follow
	 * the caller's sounds, and the dialog appears after the last one.
	 */
	private void nextIter () {
		nn++;
		if (nn<=last) {
			printPreProgress();
			new ImportTask().execute(nn);
		} else if (!piano) {
			importPiano();
		} else {
			showDialog(true);
		}
	}
	
	private void showDialog (boolean result) {
		String title, msg;
		if (result) {
			title = "Done!";
			msg = "All files have been successfully imported.";
		} else {
			title = "Warning!";
			msg = "One or more files couldn't be imported. Please close all your apps and relaunch this app.";
		}
	    DialogOneBtn dlg = new DialogOneBtn ();
		dlg.setTitle(title);
		dlg.setMsg(msg);	
		dlg.setPosLab("Ok");
		dlg.callbackActivityOnPress();
		dlg.setCancelable(false);
		dlg.show(getFragmentManager(), "myTag");
	}
	
	public void onPosBtnPressed (String tag) {
   		finish();
	}


	private void printPreProgress () {
		// Position is 1-based within the range, e.g. nn = 36 with first = 36 prints "1 of 36".
		logText+="Importing sound "+ Integer.toString(nn-first+1)+" of "+Integer.toString(N)+".... ";
		tv.setText(logText);
	}
	
	private void printPostProgress (boolean result) {
		if (result) {
			logText+="Done\n";
			tv.setText(logText);
			// The next import starts only after this result arrives on the main thread.
			nextIter();
		} else {
			logText+="Error\n";
			tv.setText(logText);
			showDialog(false);
		}
	}
	
	/**
	 * doInBackground copies on a worker thread, and onPostExecute reports the result back on the
	 * UI thread.
	 */
	private class ImportTask extends AsyncTask <Integer, Integer, Boolean> {
		
	    @Override
	    protected Boolean doInBackground (Integer...nn) {
            return importAsset (nn [0]);
		}

        @Override
	    protected void onPostExecute (Boolean result) {
			printPostProgress (result);
		}
	}
	

	private boolean importAsset (int nn) {
		boolean result;
		// Rejects any folder name with a ".." segment, splitting on slash or backslash; a null
		// name passes the check.
		if (!isRelativeFolder(folder)) {
			Log.d ("exchange", "ActivityImport: importAsset(): invalid folder");
			return false;
		}
		// For example, sound 40 is read from CONTENT_URI + folder + "/n40.wav".
		String filename="n"+Integer.toString(nn)+".wav";
		Uri uri = Uri.parse(CONTENT_URI+folder+"/"+filename);
	    InputStream in = null;
	    OutputStream out = null;
	    File outFile = null;
	    
	    try {
	    	result = true;
	    	in = getContentResolver().openInputStream(uri);
	    	Log.d ("exchange", "ActivityImport: importAsset(): openInputStream() OK");
	    	
	    	if (DESTINATION == Destination.EXTERNAL_PUBLIC) {
	    		outFile = FileGateway.externalFileMakeFolder(EXTERNAL_PUBLIC_DIRECTORY, folder, filename);	    		
	    	} else if (DESTINATION == Destination.INTERNAL) {
	    		outFile = FileGateway.internalFileMakeFolder(ctx, folder, filename);
	    	}
	    	
	    	Log.d ("exchange", "ActivityImport: importAsset(): outFile OK");
	    	out = new FileOutputStream(outFile);
	    	Log.d ("exchange", "ActivityImport: importAsset(): FileOutputStream OK");
	    	copyFile(in, out);
	    	Log.d ("exchange", "ActivityImport: importAsset(): copyFile() OK");
	    } catch(IOException e) {
	        Log.d ("exchange", "ActivityImport: importAsset(): IOException");
	        result = false;
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                //do nothing;
	            }
	        }
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                //do nothing;
	            }
	        }
	    }
	    return result;
	}

	private static boolean isRelativeFolder (String name) {
		if (name == null) {
			return true;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
		byte[] buffer = new byte[1024];
		int read;
		while (( read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
