/*
 * Records raw PCM bytes into a WAV file. The constructor writes a 44-byte header with zero sizes.
 * receives appends each buffer and adds its length to payloadSize. stop then seeks back to patch
 * both size fields before closing, so stop must run last for the file to be well formed.
 */
package com.symebex.audio;

import android.media.AudioFormat;
import android.util.Log;

import com.symebex.interfaces.ReceiverOfBytes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WAVRecorder implements ReceiverOfBytes{

    private final static String LOG_ID = "WAVRecorder";
	private int payloadSize;
    private short nChannels; // 1: mono, 2: stereo
	private short nBitsPerSample;
	private int sampleRate;
	private File file = null;
	private RandomAccessFile randomAccessWriter;

    /**
     * Any audioFormat other than ENCODING_PCM_16BIT is taken as 8-bit, and any channelConfig other
     * than CHANNEL_IN_MONO is taken as stereo.
     */
    public WAVRecorder (File file, int sampleRate, int channelConfig, int audioFormat){

        this.sampleRate = sampleRate;
        this.file = file;
        // 2 bytes == 16 bits
        if(audioFormat == AudioFormat.ENCODING_PCM_16BIT)
            nBitsPerSample = 16;
        else
            nBitsPerSample = 8;
        // mono or stereo?
        if(channelConfig == AudioFormat.CHANNEL_IN_MONO)
            nChannels = 1;
        else
            nChannels = 2;

        // Create a new file for recording
        payloadSize = 0;
        writeFileHeader();
    }

	/**
	 * RandomAccessFile writes big-endian, so each little-endian WAV field is byte-reversed. The
	 * two size fields are written as zero here and filled in by stop. On either failure
	 * randomAccessWriter ends up null, which turns receives and stop into no-ops.
	 */
	private void writeFileHeader ()
	{
		try
		{
            randomAccessWriter = new RandomAccessFile(file, "rw");
            randomAccessWriter.setLength(0); // Set file length to 0, to prevent unexpected behavior in case the file already existed
            randomAccessWriter.writeBytes("RIFF");
            randomAccessWriter.writeInt(0);
            randomAccessWriter.writeBytes("WAVE");
            randomAccessWriter.writeBytes("fmt ");
            randomAccessWriter.writeInt(Integer.reverseBytes(16));
            // Audio format contains the format depends on the encoding of the data, so 1 is PCM
            randomAccessWriter.writeShort(Short.reverseBytes((short) 1));
            randomAccessWriter.writeShort(Short.reverseBytes(nChannels));
            randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate));
            // ByteRate = SampleRate * Channels * BitsPerSample / 8
            randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate * nChannels * nBitsPerSample / 8));
            // BlockAlign = Channels * BitsPerSample / 8
            randomAccessWriter.writeShort(Short.reverseBytes((short) (nChannels * nBitsPerSample / 8)));
            randomAccessWriter.writeShort(Short.reverseBytes(nBitsPerSample));
            randomAccessWriter.writeBytes("data");
            randomAccessWriter.writeInt(0);
        }
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			try {
				randomAccessWriter.close();
			} catch (IOException ignored) {
			}
			randomAccessWriter = null;
		}
	}

    @Override
	public void receives(byte[] bufferByte){
		if (randomAccessWriter == null)
			return;
		try {
			randomAccessWriter.write(bufferByte);
			// Counted only after a successful write, so a failed buffer does not inflate the sizes
			// that stop writes.
			payloadSize += bufferByte.length;
		} catch (IOException e) {
            Log.e(LOG_ID,
                    "Error occured in updateListener, recording is aborted");
            e.printStackTrace();
		}
    }
	
    @Override
	public void stop()
	{
		if (randomAccessWriter == null)
			return;
		try
		{
			// Offset 4 holds the RIFF size: the 36 header bytes after that field plus the payload,
			// so 88200 bytes of audio gives 88236.
			randomAccessWriter.seek(4);
			// write file size minus 8
			randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
			// Offset 40 holds the data chunk size, just after the data tag.
			randomAccessWriter.seek(40);
			// write file size minus 44 (header size)
			randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
			randomAccessWriter.close();
		}
		catch(IOException e)
		{
            Log.e(LOG_ID, "I/O exception occured while closing output file");
        }
	}
}
