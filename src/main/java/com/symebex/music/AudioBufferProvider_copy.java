/*
 * Plays a byte array as 16-bit mono PCM at 44100 Hz on its own thread: run opens a streaming
 * AudioTrack, copies the bytes into it packet by packet until the data ends or isPlaying turns
 * false, and then releases the track.
 */
package com.symebex.music;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioBufferProvider_copy extends Thread {

	private byte[] samples;
	private int nBytes;
	private int readAt;
	private boolean isPlaying = true;

	public AudioBufferProvider_copy(byte[] sounddata) {
	this.samples = sounddata;
	this.nBytes = sounddata.length;
	this.readAt = 0;
	}

	@Override
	public void run(){
		int bufferSize = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		// With a 4096-byte minimum, the buffer becomes 8192 bytes and each packet 2048 bytes.
		bufferSize *= 2;
		int pcmPacketSize = bufferSize / 4;
		byte[] pcmPacketBytes = new byte[pcmPacketSize];
		AudioTrack streamer = new 
			AudioTrack(AudioManager.STREAM_MUSIC, 44100,
			AudioFormat.CHANNEL_OUT_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			bufferSize,
			AudioTrack.MODE_STREAM);
		streamer.play();
		while (isPlaying && readAt < nBytes){
			int i = 0;
			while (readAt < nBytes && i < pcmPacketSize){
				pcmPacketBytes[i] = samples[readAt];
				i++;
				readAt++;
			}
			// The last packet may be only partly filled, so only the i bytes copied are written.
			streamer.write(pcmPacketBytes,0,i);
		}
		streamer.release();
	}
}
