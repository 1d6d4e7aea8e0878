package com.symebex.audio;

import android.graphics.Color;
import android.media.AudioFormat;
import android.view.View;
import android.widget.RelativeLayout;

import com.symebex.audiomain.R;
import com.symebex.graphics.VariableCircleView;
import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.utils.Align;
import com.symebex.utils.MyImageButton;

/**
 * All state is static, so a second instance replaces the button, circle and listener of
 * the first.
 */
public class TalkToMic {

	public static MyImageButton btnMic; 
	private static boolean imListening;
	private static RelativeLayout rl;	
	private static VariableCircleView circle;
	private static TalkToMicListener listener;
	private static VolumeDetector detector;
	
	// Customise defaults
	private static int sampleRate = 22050;
	/**
	 * Milliseconds between sample blocks, which also sets how often the circle updates.
	 */
	private static int resolutionTime = 50;
	private static int volMin = 400;
	private static int volMax = 5000;
	private static float radiusMin_pc = 0.3f;
	private static float radiusMax_pc = 0.8f;
	private static float velocity = 0.4f;
	private static int colorBg = Color.WHITE;
	private static int colorFg = Color.LTGRAY;
	
	public TalkToMic(TalkToMicListener l, RelativeLayout rl) {
		createMic(l, rl);
	}

	/**
	 * The values given here stay in the static fields and become the defaults for later instances.
	 */
	public TalkToMic(TalkToMicListener l, RelativeLayout rl,  
			int sampleRate, 
			int resolutionTime, 
			int volMin,
			int volMax,
			float radiusMin_pc,
			float radiusMax_pc,
			float velocity,
			int colorBg,
			int colorFg
			) {
		
		// Setup parameters
		TalkToMic.sampleRate = sampleRate;
		TalkToMic.resolutionTime = resolutionTime;
		TalkToMic.volMin = volMin;
		TalkToMic.volMax = volMax;
		TalkToMic.radiusMin_pc = radiusMin_pc;
		TalkToMic.radiusMax_pc = radiusMax_pc;
		TalkToMic.velocity = velocity;
		TalkToMic.colorBg = colorBg;
		TalkToMic.colorFg = colorFg;
		
		createMic(l, rl);
}
	
	
	private void createMic(TalkToMicListener l, RelativeLayout rl) {
	
		// Store listener and layout
		listener = l;
		TalkToMic.rl = rl;

		// Create the volume circle and add it to the given layout
		circle = new VariableCircleView(rl.getContext());
		// -1, -1 is MATCH_PARENT for width and height, so the circle fills the layout.
		rl.addView(circle, -1, -1);
		
		// Give the circle its container layout
		circle.setContainer(rl);

		// Create microphone button
		btnMic = new MyImageButton(rl);  
		btnMic.set(R.drawable.microphone, radiusMin_pc, radiusMin_pc, Align.CENTER_CENTER);

		// Setup the circle
		circle.setSensitivity(volMin, radiusMin_pc, volMax, radiusMax_pc);
		circle.setColors(colorFg, colorBg);
		circle.setVelocity(velocity);  

		// Create the microphone sampler
		SamplerStatic2.create(1, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, resolutionTime);

		// Create the digital signal processing chain 
		detector = new VolumeDetector();
		// The chain is sampler, then volume detector, then circle; sendsVolumeTo() adds more
		// receivers of the volume.
		SamplerStatic2.sendSamplesTo(detector);
		detector.sendsTo(circle);

		// Setup events
		btnMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click toggles; imListening is set only after the sampler has started or
				// stopped.
				if (imListening)
					stopListening();
				else
					startListening();			
			}
		});
	}

	
	private static void start() {
		SamplerStatic2.start();		
	}
	private static void stop() {
		SamplerStatic2.stop();		
		// Re-initialise the sampler after stopping
		SamplerStatic2.reset();
	}


	/**
	 * Also sends the detected volume of the signal to the given receiver
	 * @param receiver
	 */
	public void sendsVolumeTo(ReceiverOfFloats receiver) {
		detector.sendsAlsoTo(receiver);	
	}
	
	
	public static void stopListening() {
		TalkToMic.btnMic.setImageResource(R.drawable.microphone_off);
		stop();
		imListening = false;
		listener.stopListening();
	}	

	public static void startListening() {		
		TalkToMic.btnMic.setImageResource(R.drawable.microphone);
		start();
		imListening = true;
		listener.startListening();
	}


	public interface TalkToMicListener {
		void startListening();
		void stopListening();		
	}

}
