package com.symebex.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Static helpers for text, int, short and byte files in the raw resources, app-private storage and
 * public external folders. Most methods catch I/O errors and log them, so a failed read gives null
 * or a partial result instead of an exception.
 */
public class FileGateway
{
//*** Raw files in /res/raw folder ***
	/** Read an {@link String} from a file in the /res/raw/ folder.
	 *  @param ctx Current Context.
	 *  @param resId Resource ID of the file.
	 *  @return Raw {@link String} */
	public static String readRawTextFile(Context ctx, int resId)
	{
	    // openRawResource throws Resources.NotFoundException for an unknown id; readText closes
	    // the stream once all lines are read.
	    InputStream inputStream = ctx.getResources().openRawResource(resId);
	    return readText(inputStream);
	}
	
	/** Read an array of bytes from a file in the /res/raw/ folder.
	 *  @param ctx Current Context.
	 *  @param resId Resource ID of the file.
	 *  @return Raw bytes */
	public static byte[] readRawByteFile(Context ctx, int resId)
	{
	    InputStream inputStream = ctx.getResources().openRawResource(resId);
	    return readByte(inputStream);
	}

//*** Internal files and folders ***	
	/** Write a text file in the internal storage area.
	 *  @param ctx Current Context.
	 *  @param filename Reference name of the file.
	 *  @param txt Text content of the file.
	 *  @throws FileNotFoundException */
	public static void writeInternalTextFile(Context ctx, String filename, String txt) throws FileNotFoundException
	{
		// MODE_PRIVATE truncates an existing file, so this always replaces the whole content. The
		// file lands directly in getFilesDir(), not in a sub-folder.
		FileOutputStream fOut = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
		writeText(fOut, txt);
	}

	/** Write a text file in the internal storage area in a sub-folder.
	 *  <br>Ex. Internal storage path: user/&lt;sub-folder&gt;/&lt;file&gt;
	 *  @param ctx Current Context.
	 *  @param foldername Name of sub-folder to write.
	 *  @param filename Reference name of the file.
	 *  @param txt Text content of the file.
	 *  @throws FileNotFoundException */
	public static void writeInternalTextFile(Context ctx, String foldername, String filename, String txt) throws FileNotFoundException
	{
		// The sub-folder is created first; without it FileOutputStream would throw
		// FileNotFoundException for a missing parent.
		File f = internalFileMakeFolder(ctx, foldername, filename);
		FileOutputStream fOut = new FileOutputStream(f);
		writeText(fOut, txt);
	}
	
	/** Read a text file from the internal storage area.
	 *  @param ctx Current Context.
	 *  @param filename Reference name of the file.
	 *  @return Text content of the file. 
	 *  @throws FileNotFoundException */
	public static String readInternalTextFile(Context ctx, String filename) throws FileNotFoundException
	{
		return readText(ctx.openFileInput(filename));
	}

	/** Read a text file from the internal storage area or in a sub-folder.
	 *  @param ctx Current Context.
	 *  @param foldername Name of sub-folder to read
	 *  <br>(if empty String use the internal storage root).
	 *  @param filename Reference name of the file.
	 *  @return Text content of the file. */
	public static String readInternalTextFile(Context ctx, String foldername, String filename)
	{
		// Returns null when the file is missing, whereas the two-argument overload throws
		// FileNotFoundException.
		String s = null;
		try
		{
			File internalDir = internalFolder(ctx, foldername);
			File f = new File(internalDir, filename);
			FileInputStream fIn = new FileInputStream(f);
			s = readText(fIn);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return s;
	}

	/** List files in an internal storage sub-folder.
	 *  @param ctx Current Context.
	 *  @param foldername Name of the sub-folder.
	 *  @return Array of String containing file names (relative to the specified sub-folder). */
	public static String[] listInternalFiles(Context ctx, String foldername)
	{
		File internalDir = internalFolder(ctx, foldername);
		// File.list() returns null, not an empty array, when the folder doesn't exist or isn't a
		// directory.
		return internalDir.list();
	}
	
	/** Delete a file from an internal storage sub-folder.
	 *  @param ctx Current Context.
	 *  @param foldername Name of the sub-folder.
	 *  @param filename Reference name of the file to delete. */
	public static void deleteInternalFile(Context ctx, String foldername, String filename)
	{
		File f = internalFile(ctx, foldername, filename);
		// The boolean result is dropped, so deleting a missing file does nothing and reports
		// nothing.
		f.delete();
	}
	
	/** Rename a file in an internal storage sub-folder.
	 *  @param ctx Current Context.
	 *  @param foldername Name of the sub-folder.
	 *  @param oldname Current name of the file.
	 *  @param newname New name of the file. */
	public static void renameInternalFile(Context ctx, String foldername, String oldname, String newname)
	{
		// Both names resolve in the same sub-folder, so this renames in place. The renameTo result
		// is dropped; use internalFileExists to check the outcome.
		File newfile = internalFile(ctx, foldername, newname);
		File oldfile = internalFile(ctx, foldername, oldname);
		oldfile.renameTo(newfile);
	}
	
	/** Test if a file exists in an internal storage sub-folder.
	 *  @param ctx Current Context.
	 *  @param foldername Name of the sub-folder to read.
	 *  <br>(if empty String use the internal storage root).
	 *  @param filename Name of the file to test.
	 *  @return TRUE the file exists, FALSE otherwise. */
	public static boolean internalFileExists(Context ctx, String foldername, String filename)
	{
		File file = internalFile(ctx, foldername, filename);
		return file.exists();
	}
	
	/** Write an array of integers in the internal storage area.
	 *  @param ctx Current Context.
	 *  @param filename Reference name of the file.
	 *  @param ints Integer to write. */
	public static void writeInternalIntFile(Context ctx, String filename, int[] ints)
	{
		try
		{
			// MODE_PRIVATE replaces any previous content of the file.
			FileOutputStream fOut = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			// Each int takes 4 big-endian bytes, e.g. {1, 2, 3} gives a 12-byte file.
			writeInt(fOut, ints);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/** Read an array of integers from an internal file.
	 *  @param ctx Current Context.
	 *  @param filename Reference name of the file.
	 *  @return Array of int. */
	public static int[] readInternalIntFile(Context ctx, String filename)
	{
		int[] ints = null;
		try
		{
			FileInputStream fIn = ctx.openFileInput(filename);
			ints = readInt(fIn);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return ints;
	}

	/** Write an array of shorts in the internal storage area.
	 *  @param ctx Current Context.
	 *  @param filename Reference name of the file.
	 *  @param shorts Short to write. */
	public static void writeInternalShortFile(Context ctx, String filename, short[] shorts)
	{
		try
		{
			FileOutputStream fOut = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			// Each short takes 2 big-endian bytes, so n shorts give a 2n-byte file.
			writeShort(fOut, shorts);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/** Read an array of shorts from an internal file.
	 *  @param ctx Current Context.
	 *  @param filename Reference name of the file.
	 *  @return Array of short. */
	public static short[] readInternalShortFile(Context ctx, String filename)
	{
		short[] shorts = null;
		try
		{
			FileInputStream fIn = ctx.openFileInput(filename);
			shorts = readShort(fIn);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return shorts;
	}
	
	/**
	 * The platform default charset is used here and in readText, so writer and reader must stay on
	 * the same encoding.
	 */
	private static void writeText(FileOutputStream fOut, String txt)
	{
		try
		{
			OutputStreamWriter writer = new OutputStreamWriter(fOut);
			writer.write(txt);
			// close flushes the writer's buffer and closes fOut; without it the file can stay
			// empty.
			writer.close();
		}
		catch (IOException e)
		{
            Log.e("Exception", "File write failed: " + e.toString());
        }
	}
	
	/**
	 * Returns "" for a null stream.
	 */
	private static String readText(InputStream fIn)
	{
	    String ret = "";
	    if (fIn != null)
	    {
	        InputStreamReader inputStreamReader = new InputStreamReader(fIn);
	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        String receiveString = "";
	        StringBuilder stringBuilder = new StringBuilder();
	        String sep = "";
	        try
	        {
				// Lines are joined with "\n", so text of several lines keeps its line breaks.
				while ((receiveString = bufferedReader.readLine()) != null)
				{
				    stringBuilder.append(sep).append(receiveString);
				    sep = "\n";
				}
				fIn.close();
			}
	        catch (IOException e)
	        {
				e.printStackTrace();
			}
	        ret = stringBuilder.toString();
	    }
	    return ret;
	}

    private static void writeInt(FileOutputStream fOut, int[] data)
	{
    	try
		{
    		BufferedOutputStream buff = new BufferedOutputStream(fOut);
    		DataOutputStream dOut = new DataOutputStream(buff);
			for (int b : data)
			{
				dOut.writeInt(b);
			}
			// Closing the DataOutputStream flushes the BufferedOutputStream into fOut and closes
			// it; without it buffered ints never reach the file.
			dOut.close();
		}
    	catch (IOException e)
		{
            Log.e("Exception", "File write failed: " + e.toString());
        }
	}
    
    private static int[] readInt(InputStream fIn)
    {
    	return UtilsConversions.ints2ints(readInt_l(fIn));
    }
    
    private static ArrayList<Integer> readInt_l(InputStream fIn)
    {
    	ArrayList<Integer> out = new ArrayList<Integer>();
	    if (fIn != null)
	    {
	    	BufferedInputStream buff = new BufferedInputStream(fIn);
	    	DataInputStream dIn = new DataInputStream(buff);
	        try
	        {
	        	// No length is stored, so the loop runs until readInt throws EOFException at end
	        	// of file; that exception is what ends the read. A trailing group of 1 to 3 bytes
	        	// is dropped.
	        	while (true)
	        	{
	        		int i = dIn.readInt();
	        		out.add(i);
				}
			}
	        catch (IOException e)
	        {
				e.printStackTrace();
			}
	        try { dIn.close(); } catch (IOException e) { e.printStackTrace(); }
	    }
	    return out;
    }
    
    private static void writeShort(FileOutputStream fOut, short[] data)
	{
    	try
		{
    		BufferedOutputStream buff = new BufferedOutputStream(fOut);
    		DataOutputStream dOut = new DataOutputStream(buff);
			for (short b : data)
			{
				dOut.writeShort(b);
			}
			dOut.close();
		}
    	catch (IOException e)
		{
            Log.e("Exception", "File write failed: " + e.toString());
        }
	}
    
    private static short[] readShort(InputStream fIn)
    {
    	return UtilsConversions.shorts2shorts(readShort_l(fIn));
    }
    
    private static ArrayList<Short> readShort_l(InputStream fIn)
    {
    	ArrayList<Short> out = new ArrayList<Short>();
	    if (fIn != null)
	    {
	    	BufferedInputStream buff = new BufferedInputStream(fIn);
	    	DataInputStream dIn = new DataInputStream(buff);
	        try
	        {
	        	// Same end-of-file rule as readInt_l: EOFException ends the loop and an odd
	        	// trailing byte is dropped.
	        	while (true)
	        	{
	        		short i = dIn.readShort();
	        		out.add(i);
				}
			}
	        catch (IOException e)
	        {
				e.printStackTrace();
			}
	        try { dIn.close(); } catch (IOException e) { e.printStackTrace(); }
	    }
	    return out;
    }
    
    private static void writeByte(FileOutputStream fOut, byte[] data)
	{
    	try
		{
    		BufferedOutputStream buff = new BufferedOutputStream(fOut);
			// Each byte widens to an int with sign extension, e.g. -56 becomes 0xFFFFFFC8, and
			// write(int) keeps only the low 8 bits, so 0xC8 is stored.
			for (int b : data)
			{
				buff.write(b);
			}
			// close flushes the buffer into fOut and closes it.
			buff.close();
		}
    	catch (IOException e)
		{
            Log.e("Exception", "File write failed: " + e.toString());
        }
	}
    
    private static byte[] readByte(InputStream fIn)
    {
    	return UtilsConversions.bytes2bytes(readByte_l(fIn));
    }

	private static ArrayList<Byte> readByte_l(InputStream fIn)
	{
		ArrayList<Byte> out = new ArrayList<Byte>();
		if (fIn != null)
		{
			BufferedInputStream bis = new BufferedInputStream(fIn);
			try
			{
				while (true)
				{
					// read returns 0..255, or -1 at end of stream; the byte cast maps 200 back to
					// -56, matching what writeByte stored.
					int i = bis.read();
					if(i == -1) break;
					out.add((byte) i);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try { bis.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return out;
	}
	
	/** Create a sub-folder in the internal storage area.
	 *  @param ctx Current Context.
	 *  @param foldername Name of sub-folder to write.
	 *  @return File of created folder. */
	public static File makeInternalFolder(Context ctx, String foldername)
	{
		File dir = new File(ctx.getFilesDir(), foldername);
		// mkdirs returns false when the folder already exists; the result is ignored, so the same
		// File comes back either way.
		dir.mkdirs();
		return dir;
	}

	/** Get a sub-folder in the internal storage area.
	 *  @param ctx Current Context.
	 *  @param foldername Name of sub-folder.
	 *  @return File of folder. */
	public static File internalFolder(Context ctx, String foldername)
	{
		// Builds the path only; nothing is created or checked.
		return new File(ctx.getFilesDir(), foldername);
	}

	/** Get a file in an internal storage sub-folder.
	 *  @param ctx Current Context.
	 *  @param foldername Name of the sub-folder to read.
	 *  @param filename Reference name of the file.
	 *  @return File of file. */
	public static File internalFile(Context ctx, String foldername, String filename)
	{
		File dir = internalFolder(ctx, foldername);
		return new File(dir, filename);
	}
	
	/** Get a file in an internal storage sub-folder.
	 *  Create the folder if it doesn't exist.
	 *  @param ctx Current Context.
	 *  @param foldername Name of the sub-folder to read.
	 *  @param filename Reference name of the file.
	 *  @return File of file. */
	public static File internalFileMakeFolder(Context ctx, String foldername, String filename)
	{
		File dir = makeInternalFolder(ctx, foldername);
		return new File(dir, filename);
	}
	
//*** External files and folders ***
	/** Create a sub-folder in the external storage area.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of sub-folder to write.
	 *  @return File of created folder. */
	public static File makeExternalFolder(String envDirectory, String foldername)
	{
		// envDirectory is a type such as Environment.DIRECTORY_DOWNLOADS; the sub-folder is
		// created under that public folder.
		File dir = new File(Environment.getExternalStoragePublicDirectory(envDirectory), foldername);
		dir.mkdirs();
		return dir;
	}
	
	/** Get a sub-folder in the external storage area.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of sub-folder.
	 *  @return File of folder. */
	public static File externalFolder(String envDirectory, String foldername)
	{
		return new File(Environment.getExternalStoragePublicDirectory(envDirectory), foldername);
	}
	
	/** Get a file in an external storage sub-folder.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of the sub-folder to read.
	 *  @param filename Reference name of the file.
	 *  @return File of file. */
	public static File externalFile(String envDirectory, String foldername, String filename)
	{
		File dir = externalFolder(envDirectory, foldername);
		return new File(dir, filename);
	}
	
	/** Get a file in an external storage sub-folder.
	 *  Create the folder if it doesn't exist.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of the sub-folder to read.
	 *  @param filename Reference name of the file.
	 *  @return File of file. */
	public static File externalFileMakeFolder(String envDirectory, String foldername, String filename)
	{
		File dir = makeExternalFolder(envDirectory, foldername);
		return new File(dir, filename);
	}
	
	/** Write a text file in the external storage area.
	 *  If the file already exists, then it is overwritten.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of sub-folder to write.
	 *  @param filename Reference name of the file.
	 *  @param txt Text content of the file.
	 *  @throws FileNotFoundException */
	public static void writeExternalTextFile(String envDirectory, String foldername, String filename, String txt) throws FileNotFoundException
	{
		File f = externalFileMakeFolder(envDirectory, foldername, filename);
		// FileOutputStream truncates an existing file.
		FileOutputStream fOut = new FileOutputStream(f);
		writeText(fOut, txt);
	}

	/** Write a byte[] file in the external storage area.
	 *  If the file already exists, then it is overwritten.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of sub-folder to write.
	 *  @param filename Reference name of the file.
	 *  @param bytes byte[] to write.
	 *  @throws FileNotFoundException */
	public static void writeExternalByteFile(String envDirectory, String foldername, String filename, byte[] bytes) throws FileNotFoundException
	{
		File f = externalFileMakeFolder(envDirectory, foldername, filename);
		FileOutputStream fOut = new FileOutputStream(f);
		writeByte(fOut, bytes);
	}

	/** Read a text file from an external storage area.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of sub-folder to read.
	 *  @param filename Reference name of the file.
	 *  @return Text content of the file.
	 *  @throws FileNotFoundException */
	public static String readExternalTextFile(String envDirectory, String foldername, String filename) throws FileNotFoundException
	{
		File dir = externalFolder(envDirectory, foldername);
		File f = new File(dir, filename);
		FileInputStream fIn = new FileInputStream(f);
		return readText(fIn);
	}
	
	/** Read an array of bytes from an external storage area.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of sub-folder to read.
	 *  @param filename Reference name of the file.
	 *  @return Byte content of the file.
	 *  @throws FileNotFoundException */
	public static byte[] readExternalByteFile(String envDirectory, String foldername, String filename) throws FileNotFoundException
	{
		File dir = externalFolder(envDirectory, foldername);
		File f = new File(dir, filename);
		FileInputStream fIn = new FileInputStream(f);
		return readByte(fIn);
	}
	
	/** Delete a file from an external storage sub-folder.
	 *  @param envDirectory Name of the top directory.
	 *  @param foldername Name of the sub-folder.
	 *  @param filename Reference name of the file to delete. */
	public static void deleteExternalFile(String envDirectory, String foldername, String filename)
	{
		File f = externalFile(envDirectory, foldername, filename);
		f.delete();
	}
	
	/** Copy a file from one external storage sub-folder to another.
	 *  If the destination file does not exist, it is created.
	 *  @param srcEnvDirectory Name of the source top directory.
	 *  @param srcFoldername Name of the source sub-folder.
	 *  @param srcFilename Reference name of the source file to copy.
	 *  @param dstEnvDirectory Name of the destination top directory.
	 *  @param dstFoldername Name of the destination sub-folder.
	 *  @param dstFilename Reference name of the destination file.
	 *  @throws IOException */
	public static void copyExternalFile(String srcEnvDirectory, String srcFoldername, String srcFilename, String dstEnvDirectory, String dstFoldername, String dstFilename) throws IOException
	{
		File srcfile = externalFile(srcEnvDirectory, srcFoldername, srcFilename);
		// The destination sub-folder is not created here, so FileOutputStream throws
		// FileNotFoundException if it is missing; an existing destination file is truncated.
		File dstfile = externalFile(dstEnvDirectory, dstFoldername, dstFilename);
		
		InputStream in = new FileInputStream(srcfile);
		OutputStream out = new FileOutputStream(dstfile);
		try
		{
			copyFile(in, out);
		}
		finally
		{
			out.close();
			in.close();
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the count actually read, so a
	 * short last chunk is not padded. Neither stream is flushed or closed here; the caller owns
	 * them.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    while ((read = in.read(buffer)) != -1)
	    {
	        out.write(buffer, 0, read);
	    }
	}
}
