/*
 * Reads and writes PCM WAV data laid out as little-endian RIFF chunks. The static save method
 * writes a fixed 44-byte header followed by the samples, building each field with intToByteArray
 * or shortToByteArray. An instance wraps one InputStream. parse reads every format field, while
 * parseBytes and its capped variant skip a fixed 40-byte prefix and keep only the sample bytes,
 * which extractBytes and extractShorts hand out. Each parse consumes the stream and closes it when
 * it succeeds, so only the first parse on an instance can succeed.
 */
package com.symebex.audio;

import com.symebex.utils.UtilsConversions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WAVReader {


	/**
	 * The header fields below are filled only by parse(). The parseBytes methods leave them
	 * unchanged, so on a new instance the getters return zero unless parse() has run.
	 */
	private  long     mSubChunk1Size;
	private  int      mFormat;
	private  long     mChannels;
	private  long     mSampleRate;
	private  long     mByteRate;
	private  int      mBlockAlign;
	private  int      mBitsPerSample;
	private  long     mChunkSize;
	private  long     nBytes;
	public   byte[]   mBytes;
	private  String   mWavFile;
	private  String   mPcmFile;
	/**
	 * When false, as initialised, the parseBytes methods expect exactly one extra chunk between
	 * the fmt chunk and the data chunk, and they skip it.
	 */
	private boolean   WAV_GENERATED_BY_PYTHON=false;
	/**
	 * Shared scratch buffer for 40 bytes: the 12-byte RIFF header, the fmt chunk with its 16-byte
	 * body, and the tag of the chunk after it.
	 */
	private static byte[] skip = new byte[40];
	private InputStream inputStream;


		
	/**
	 * Writes the canonical 44-byte header followed by rawData. The RIFF size is the data length
	 * plus 36, which counts the header bytes after that size field. For 44100 Hz stereo 16-bit
	 * audio, byteRate is 44100*2*16/8 = 176400 and blockAlign is 4. Any exception is printed and
	 * the method returns false.
	 */
	public static boolean save(String filename, byte[] rawData, int format, int numberOfChannels, int sampleRate, int numberOfBits)
    {
        DataOutputStream output = null;
        boolean result;
        
        int subChunk1Size = 16;
        int subChunk2Size = rawData.length;
        int chunkSize = subChunk2Size + 36;
        int byteRate = sampleRate * numberOfChannels * numberOfBits / 8;
        int blockAlign = (numberOfChannels * numberOfBits)/ 8;
        
       
            
        try {
            output = new DataOutputStream(new FileOutputStream(filename));
            
            output.writeBytes("RIFF");
            output.write(intToByteArray( chunkSize), 0, 4);        // CHUNK SIZE
            output.writeBytes("WAVE");
            output.writeBytes("fmt ");                             // SUB CHUNK 1 ID
            output.write(intToByteArray( subChunk1Size), 0, 4);    // SUB CHUNCK 1 SIZE
            output.write( shortToByteArray( (short)format), 0, 2);                    // AUDIO FORMAT (1 = PCM)
            output.write( shortToByteArray( (short) numberOfChannels), 0, 2);                // NUMBER OF CHANNELS
            output.write( intToByteArray( sampleRate), 0, 4);      // SAMPLE RATE
            output.write( intToByteArray( byteRate), 0, 4);        // BYTE RATE
            output.write(shortToByteArray( (short) blockAlign), 0, 2);                // BLOCK ALIGN
            output.write(shortToByteArray( (short) numberOfBits), 0, 2);                  // BITS PER SAMPLE
            output.writeBytes("data");                             // SUB CHUNK 2 ID
            output.write( intToByteArray( subChunk2Size), 0, 4);   // SUB CHUNK 2 SIZE
            output.write(rawData);
            
            output.close();
            
            result = true;
            
        }catch(Exception e){
        	
            System.out.println(e.getMessage());
            
            result = false;
        }   
        
        return result;
    }

	/**
	 * Decodes the first two bytes of b as an unsigned little-endian value, so {0x01, 0x02} gives
	 * 0x0201 = 513. The result always lies in 0 to 65535, and b must hold at least two bytes.
	 */
	public static int byteArrayToInt(byte[] b){
		final int start = 0;
		int i=0, len=2;
		byte[] tmpInt = new byte[len];
		int cnt=0;
		for(i = start; i < len; i++){
			tmpInt[cnt] = b[i];
			cnt++;
		}
		int accum=0;
		   i=0;
		   for ( int shiftBy = 0; shiftBy < 16; shiftBy += 8 ) {
		       accum |= (tmpInt[i] & 0xff) << shiftBy;
		       i++;
		   }
		   return accum;
	}

	/**
	 * Decodes the first four bytes as an unsigned little-endian value. Each byte is masked and
	 * widened to long, so {0x10, 0, 0, 0x80} stays positive at 2147483664 instead of becoming a
	 * negative int.
	 */
	public static long byteArrayToLong(byte[] b){
		final int start = 0;
		int i=0, len=4;
		byte[] tmpLong = new byte[len];
		int cnt=0;
		for(i = start; i < len; i++){
			tmpLong[cnt] = b[i];
			cnt++;
		}
		long accum=0;
		i=0;
		for ( int shiftBy = 0; shiftBy < 32; shiftBy += 8 ) {
			accum |= (long)( tmpLong[i] & 0xff ) << shiftBy;
			i++;
		}
		return accum;
	}

	/**
	 * Splits i into four bytes, least significant first, as the RIFF fields require; for example,
	 * 36 becomes {36, 0, 0, 0}.
	 */
	private static byte[] intToByteArray(int i)  
	{  
	 byte[] b = new byte[4];  
	 b[0] = (byte) (i & 0x00FF);  
	 b[1] = (byte) ((i >> 8) & 0x000000FF);  
	 b[2] = (byte) ((i >> 16) & 0x000000FF);  
	 b[3] = (byte) ((i >> 24) & 0x000000FF);  
	 return b;  
	}

	/**
	 * Produces two bytes, low byte first. The unsigned shift and the mask keep the high byte
	 * correct for negative shorts.
	 */
	public static byte[] shortToByteArray(short data)
	{
		return new byte[]{(byte)(data & 0xff),(byte)((data >>> 8) & 0xff)};
	}


	public WAVReader(InputStream inputStream){
		this.inputStream = inputStream;
	}

	/**
	 * Returns the sample bytes read by parseBytes, or null if reading failed.
	 */
	public byte[] extractBytes(){
		byte[] bytes;
		if(parseBytes()){
			bytes = getBytes();
		}
		else{
			bytes = null;
		}
		return bytes;
	}

	public short[] extractShorts(){
		short[] shorts;
		if(parseBytes()){
			byte[] bytes = getBytes();
			shorts = UtilsConversions.bytes2Shorts(bytes);
		}
		else{
			shorts = null;
		}
		return shorts;
	}

	/**
	 * N counts 16-bit samples, so 2*N bytes are requested. Fewer come back if the data chunk is
	 * shorter.
	 */
	public short[] extractShorts(int N){
		short[] shorts;
		if(parseBytes(2*N)){
			byte[] bytes = getBytes();
			shorts = UtilsConversions.bytes2Shorts(bytes);
		}
		else{
			shorts = null;
		}
		return shorts;
	}
	
	public int getSampleRate() {
		return (int) mSampleRate;
	}

	public int getBitsPerSample() {
		return mBitsPerSample;
	}

	public int getFormat() {
		return mFormat;
	}

	public int getChannels() {
		return (int) mChannels;
	}

	public byte[] getBytes() {
		return mBytes;
	}


	/**
	 * Reads the header field by field in file order, taking each four-byte tag as characters. It
	 * assumes the fmt body is exactly 16 bytes, because no extra fmt bytes are skipped. It also
	 * assumes exactly one chunk sits between fmt and data, and skips that chunk's contents one
	 * byte at a time. The data buffer is sized from the data chunk's length field and filled with
	 * readFully, which throws at end of stream. Any exception yields false.
	 */
	public boolean parse() {
		boolean result = false;
		// Cleared first, so a failure before the data chunk leaves getBytes returning null.
		mBytes = null;
		byte[] tmpLong = new byte[4];
		byte[] tmpInt = new byte[2];
		try {
			DataInputStream inFile = new DataInputStream(inputStream);
			String riffId=""+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte();

			inFile.read(tmpLong);
			mChunkSize=byteArrayToLong(tmpLong);

			String waveId=""+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte();
			String fmtId=""+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte();
			inFile.read(tmpLong);
			mSubChunk1Size=byteArrayToLong(tmpLong);
			inFile.read(tmpInt);
			mFormat=byteArrayToInt(tmpInt);
			inFile.read(tmpInt);
			mChannels=byteArrayToInt(tmpInt);
			inFile.read(tmpLong);
			mSampleRate=byteArrayToLong(tmpLong);
			inFile.read(tmpLong);
			mByteRate=byteArrayToLong(tmpLong);
			inFile.read(tmpInt);
			mBlockAlign=byteArrayToInt(tmpInt);
			inFile.read(tmpInt);
			mBitsPerSample=byteArrayToInt(tmpInt);

			String junkId=""+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte();
			inFile.read(tmpLong);
			long junkSize=byteArrayToLong(tmpLong);
			int nn=0;
			for(nn=0;nn<junkSize;nn++)
				inFile.readByte();

			String dataId=""+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte()+(char)inFile.readByte();
			inFile.read(tmpLong);
			nBytes=byteArrayToLong(tmpLong);
			mBytes = new byte[(int)nBytes];
			inFile.readFully(mBytes);
			inFile.close();

			result = true;

		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Skips the first 40 bytes and reads the size field that follows. With the flag false, that
	 * size belongs to an extra chunk. Its contents are skipped, the next read takes the data tag,
	 * and the second read overwrites it with the data chunk's size. For a file with a 26-byte
	 * chunk after fmt, the reads cover 40+4+26+4+4 = 78 bytes before the samples start.
	 */
	public boolean parseBytes() {
		boolean result = false ;
		mBytes = null;
		byte[] tmpLong = new byte[4];

		try {
			DataInputStream inFile = new DataInputStream(inputStream);

			// skip the first 40 header bytes
			inFile.read(WAVReader.skip);
			// size of the following chunk
			inFile.read(tmpLong);
			if(!this.WAV_GENERATED_BY_PYTHON){
				long junkSize=byteArrayToLong(tmpLong);
				byte[] skip = new byte[(int)junkSize];
				inFile.read(skip);
				inFile.read(tmpLong);
				inFile.read(tmpLong);	
			}

			// On both paths, tmpLong holds the data chunk's size at this point.
			nBytes=byteArrayToLong(tmpLong);
			mBytes = new byte[(int)nBytes];
			inFile.readFully(mBytes);
			
			inFile.close();
			result = true;

		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Walks the header the same way as parseBytes() but keeps at most N bytes. With N = 2048 and a
	 * 100000-byte data chunk, only the first 2048 bytes are read; an N larger than the chunk keeps
	 * the chunk size.
	 */
	public boolean parseBytes(int N) {
		boolean result = false ;
		mBytes = null;
		byte[] tmpLong = new byte[4];

		try {
			DataInputStream inFile = new DataInputStream(inputStream);

			// skip the first 40 header bytes
			inFile.read(WAVReader.skip);
			// size of the following chunk
			inFile.read(tmpLong);
			if(!this.WAV_GENERATED_BY_PYTHON){
				long junkSize=byteArrayToLong(tmpLong);
				byte[] skip = new byte[(int)junkSize];
				inFile.read(skip);
				inFile.read(tmpLong);
				inFile.read(tmpLong);	
			}

			nBytes=byteArrayToLong(tmpLong);
			
			if(N<nBytes){
				nBytes = N;
			}
			
			mBytes = new byte[(int)nBytes];
			inFile.readFully(mBytes);
			
			inFile.close();
			result = true;

		} catch (Exception e) {
		}

		return result;
	}


	public void setPcmFile(String fileName) {
		mPcmFile = fileName;
	}

	public void setWavFile(String fileName) {
		mWavFile = fileName;
	}

}
