/*
 * Captures audio from an AudioRecord and pushes each block of samples to registered receivers as
 * bytes, shorts or floats. Everything is static, so one recorder and one set of receivers exist
 * per process, and the State field gates each step. The expected order is create, then
 * sendSamplesTo, then start, which runs prepare to allocate the buffers, then stop, then reset to
 * build a fresh recorder from the stored parameters before starting again. While recording, the
 * recorder's periodic callback reads a block into the shared short buffer, and sendToAllLists
 * passes it to each receiver.
 */
package com.symebex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.symebex.interfaces.ReceiverOfBytes;
import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.interfaces.ReceiverOfShorts;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.UtilsConversions;

import java.util.ArrayList;

public class SamplerStatic2 {

	public enum State{TO_BE_CREATED, INITIALIZING, READY, RECORDING, ERROR, STOPPED};
	/**
	 * Starts at TO_BE_CREATED, the only state in which create does anything; reset later moves it
	 * back to INITIALIZING.
	 */
	private static State state = State.TO_BE_CREATED;

	private static short nChannels;
	private static int audioSource;
	private static int sampleRate;
	private static int channelConfig;
	private static int audioFormat;
	private static short nBitsPerSample;
	private static int timerInterval;
	private static byte[] bufferByte;
	private static short[] bufferShort;
	private static float[] bufferFloat;
	private static int bufferSize;
	/**
	 * Samples per notification period; prepare also uses it to size the block buffers.
	 */
	private static int nSamplesPerInterval;
	private static AudioRecord audioRecorder = null;
	private static final String LOG_ID = "Sampler";
	private static final boolean USE_TEST_AUDIO = false;
	private static CircularBuffer testAudio;

	/**
	 * The recorder delivers blocks of shorts in onPeriodicNotification, once every nSamplesPerInterval samples
	 */
	private static AudioRecord.OnRecordPositionUpdateListener updateListener
		= new AudioRecord.OnRecordPositionUpdateListener() {

		
		// Runs once per notification period while the recorder is active; each call overwrites
		// bufferShort, the same array given to short receivers, so a receiver that keeps the
		// reference sees it change at the next call.
		@Override
		public void onPeriodicNotification(AudioRecord r) {                        
			if (State.STOPPED == state) {
				Log.d(LOG_ID, "recorder stopped");
			}
			else {	      
				// Get the blocks of shorts from the microphone
				audioRecorder.read(bufferShort, 0, bufferShort.length);

				sendToAllLists();		    	
			}
		}
		
		
		@Override
		public void onMarkerReached(AudioRecord recorder) {                        
		}
	};

	/**
	 * Recorder initialisation.
	 * @param audioSource The source of recording (ex. mic)
	 * @param sampleRate The sample rate expressed in Hertz.
	 * @param channelConfig Describes the configuration of the audio channels (ex. CHANNEL_IN_MONO)
	 * @param audioFormat The format in which the audio data is represented (PCM_8BIT or PCM_16BIT)
	 * @param timerInterval Number of milliseconds between two sent blocks of data
	 */
	public static void create(int audioSource, int sampleRate, int channelConfig, int audioFormat, int timerInterval) {

		// Only the first call does anything; later calls, including ones made after ERROR, leave
		// every field untouched.
		if (state == State.TO_BE_CREATED) {

		// Store input values in static fields
		SamplerStatic2.audioSource = audioSource;
		SamplerStatic2.sampleRate = sampleRate;
		SamplerStatic2.channelConfig = channelConfig;
		SamplerStatic2.audioFormat = audioFormat;
		SamplerStatic2.timerInterval = timerInterval;

		try 
		{
			// Compute other static fields
	   	nBitsPerSample 			= (audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? (short) 16 : 8;
	   	nChannels 					= (channelConfig == AudioFormat.CHANNEL_IN_MONO) ? (short) 1 : (short) 2;
		 // At 22050 Hz and 50 ms, 16-bit mono, this gives 22050*50/1000 = 1102 by integer
		 // division, and bufferSize = 1102*16*1/8*8 = 17632 bytes.
		 nSamplesPerInterval 	= sampleRate * timerInterval / 1000;
		 bufferSize 					= nSamplesPerInterval * nBitsPerSample * nChannels / 8 * 8;
		 // Check requested buffer size against minimum buffer size
			if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
				bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
				nSamplesPerInterval = bufferSize / (nBitsPerSample * 2 * nChannels / 8);
				Log.w(LOG_ID, "Increasing buffer size to " + Integer.toString(bufferSize));
			}

			// Initialise the recorder
			audioRecorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			audioRecorder.getState();
			if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new Exception("AudioRecord initialization failed");
			}
			audioRecorder.setRecordPositionUpdateListener(updateListener);
		   // The period is counted in frames, so onPeriodicNotification fires once every
		   // nSamplesPerInterval frames.
		   audioRecorder.setPositionNotificationPeriod(nSamplesPerInterval);
		  
		   // At this point, state is initializing
         state = State.INITIALIZING;
      	// The receiver lists are created only after the recorder has initialised; if it failed,
      	// they stay null and sendSamplesTo throws NullPointerException.
      	sendListByte = new ArrayList<ReceiverOfBytes>();
      	sendListShort = new ArrayList<ReceiverOfShorts>();
      	sendListFloat = new ArrayList<ReceiverOfFloats>();

		   Log.d(LOG_ID, "sampler's state=" + state);
      } 
		
		catch (Exception e) {
         if (e.getMessage() != null) {
         	Log.e(LOG_ID, e.getMessage());
         }
         else {
            Log.e(LOG_ID, "Unknown error occured while initializing recording");
         }
         // No method in this class leaves ERROR: create needs TO_BE_CREATED, reset skips ERROR,
         // and start ends in ERROR again.
         state = State.ERROR;
      }
		}
   }
   
	/**
	 * Called only from start, so the buffers are reallocated on every start; any state other than
	 * INITIALIZING becomes ERROR and the recorder is released.
	 */
	private static void prepare() {
		try 
		{
		  	if (state == State.INITIALIZING) {
		  		if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {		  			
	  				state = State.READY;
	  				// This holds one interval of samples, for example 1102 frames * 16 / 8 * 1
	  				// channel = 2204 bytes, which gives 1102 shorts and 1102 floats.
	  				bufferByte = new byte[nSamplesPerInterval * nBitsPerSample / 8 * nChannels];
	  				bufferShort = new short[bufferByte.length / 2];
	  				bufferFloat = new float[bufferByte.length / 2];
		  		} 
		  		else {
		  			state = State.ERROR;
		  			Log.e(LOG_ID, "prepare() method called on uninitialized recorder");		  			
		  		}
	      } 
	  		else {
	  			state = State.ERROR;
	  			Log.e(LOG_ID, "prepare() method called on illegal state");
      		release();	  			
	  		}
		} 
		catch(Exception e) {
      	if (e.getMessage() != null) {
      		Log.e(LOG_ID, e.getMessage());
      	}
      	else {
      		state = State.ERROR;
      		Log.e(LOG_ID, "Unknown error occured in prepare()");
      	}
      }
		Log.d(LOG_ID, "sampler's state=" + state);
	}

   public static void start() {
   	prepare();
	if (state == State.READY) {
		audioRecorder.startRecording();
		// Reads one block right after recording begins; it goes into bufferByte and is not passed
		// to any receiver.
		audioRecorder.read(bufferByte, 0, bufferByte.length);
		state = State.RECORDING;		
	} 
	else {
	 	Log.e(LOG_ID, "start() called on illegal state");
		state = State.ERROR;
	}
	Log.d(LOG_ID, "sampler's state=" + state);
}

   public static void stop() {
		if (state == State.RECORDING) {
			audioRecorder.stop();
		   // Receivers are told to stop only if the recorder was recording; in any other state
		   // stop only logs.
		   stopAllSendLists();
		   state = State.STOPPED;
		}
		Log.d(LOG_ID, "sampler's state=" + state);
   }

   public static void release() {
	  if (state == State.RECORDING) stop();
	  // Frees the native recorder but leaves state as it was, so reset must follow before start
	  // can succeed again.
	  if (audioRecorder != null) audioRecorder.release();
   }

   /**
    * Rebuilds the recorder from the parameters stored by create and returns to INITIALIZING so
    * that start can run again; it does nothing in ERROR.
    */
   public static void reset() {
	   try {
 		if (state != State.ERROR) {
 	      release();
 	      audioRecorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat,bufferSize);
 	      if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED)	
 				throw new Exception("AudioRecord initialization failed");
			audioRecorder.setRecordPositionUpdateListener(updateListener);
		   audioRecorder.setPositionNotificationPeriod(nSamplesPerInterval); 		
 		   state = State.INITIALIZING;
 		}
 	} catch (Exception e) {
		Log.e(LOG_ID, e.getMessage());
		state = State.ERROR;
 	}
   }

    
	/**
	 * Conversion to bytes or floats happens only when at least one receiver of that type is
	 * registered, and the returned array replaces the one allocated in prepare.
	 */
	private static void sendToAllLists() {

		if (sendListByte.size() > 0) {
			// Copy to byte[] buffer
			bufferByte = UtilsConversions.shorts2bytes(bufferShort);
			for (ReceiverOfBytes r : sendListByte)
					r.receives(bufferByte);
		}
		if (sendListShort.size() > 0)
			for (ReceiverOfShorts r : sendListShort)	
				r.receives(bufferShort);
		if (sendListFloat.size() > 0) {
			// Copy to float buffer
			bufferFloat = UtilsConversions.shorts2floats(bufferShort);
			for (ReceiverOfFloats r : sendListFloat)
				r.receives(bufferFloat);
		}
	}
	
	/**
	 * Also refreshes bufferByte and bufferFloat from the last short block before calling stop on
	 * each receiver, in byte, short and float order.
	 */
	private static void stopAllSendLists() {
		if (sendListByte != null) {
			// Copy to byte[] buffer
			bufferByte = UtilsConversions.shorts2bytes(bufferShort);
			for (ReceiverOfBytes r : sendListByte)
					r.stop();
		}
		if (sendListShort != null)
			for (ReceiverOfShorts r : sendListShort)	
				r.stop();
		if (sendListFloat != null) {
			// Copy to float buffer
			bufferFloat = UtilsConversions.shorts2floats(bufferShort);
			for (ReceiverOfFloats r : sendListFloat)
				r.stop();
		}
	}
   	

   // List of receivers for new byte[] buffers
	private static ArrayList<ReceiverOfBytes> sendListByte;
	/**
	 * Duplicates are kept, so a receiver added twice gets each block twice.
	 */
	public static void sendSamplesTo(ReceiverOfBytes wavRecorder) {
		sendListByte.add(wavRecorder);
	}

   // List of receivers for new short[] buffers
	private static ArrayList<ReceiverOfShorts> sendListShort;
	public static void sendSamplesTo(ReceiverOfShorts rec) {
		sendListShort.add(rec);
	}
   
   // List of receivers for new float[] buffers
	private static ArrayList<ReceiverOfFloats> sendListFloat;
	public static void sendSamplesTo(ReceiverOfFloats rec) {
		sendListFloat.add(rec);
	}

}
