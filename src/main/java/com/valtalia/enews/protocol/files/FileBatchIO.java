package com.valtalia.enews.protocol.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static methods for streaming string and byte[] with the file system.<br />
 * String file paths are relative to the application folder
 */
public class FileBatchIO
{
	/**
	 * Writes data to the file system.
	 * 
	 * @param data   Output data.
	 * @param length Amount of data to output.
	 * @param path   Output path.
	 */
	private static final void doWrite(final byte[] data, final int length, final String path)
	{
		// Both failures are rethrown unchecked, so callers need no throws clause. Opening the
		// stream replaces any existing file, and only the first length bytes of data are written.
		try
		{
			final FileOutputStream fileStream = new FileOutputStream(path);
			try
			{
				fileStream.write(data, 0, length);
				fileStream.flush();
			}
			finally
			{
				fileStream.close();
			}
		}
		catch (final FileNotFoundException e)
		{
			// FileNotFoundException is a subclass of IOException, so this catch must stay before
			// the IOException one or it would never be reached.
			throw new RuntimeException("File Not Found to write '" + path + "'", e);
		}
		catch (final IOException e)
		{
			throw new RuntimeException("Could not write to '" + path + "'", e);
		}
	}
	
	/**
	 * Reads all the text from a file and returns it as a string.
	 * 
	 * @param file A File object for the source file.
	 * 
	 * @return The file contents as a string.
	 */
	public static String readText(File file)
	{
		final String fileContents;
		
		// The size is taken once, before opening, and cast to int. A missing file reports 0 here
		// and then fails on open with FileNotFoundException, which is caught as an IOException.
		final int fileSize = (int)file.length();
		
		// One extra byte so that a read reaches the end of the file instead of filling the buffer.
		final byte[] buffer = new byte[fileSize + 1];
		try
		{
			final FileInputStream fis = new FileInputStream(file);
			try
			{
				int totalRead = 0;
				int read = 0;
				do
				{
					// Each call asks for the space left in the buffer, and the loop ends only when
					// read returns -1. For a 10-byte file the buffer holds 11: the first call asks for
					// 11 and gets 10, the next asks for 1 and gets -1.
					read = fis.read(buffer, totalRead, fileSize - totalRead + 1);
					if (read > -1)
					{
						totalRead += read;
					}
					else
					{
						// We've reached the end of the file.
						break;
					}
				}
				while (true);
			}
			finally
			{
				fis.close();
			}
			// Only the first fileSize bytes are decoded as UTF-8, so the extra buffer byte never
			// becomes part of the text.
			fileContents = new String(buffer, 0, fileSize, "UTF-8");
		}
		catch (IOException e)
		{
			throw new RuntimeException("Could not read from '" + file.getPath() + "'", e);
		}

		return fileContents;
	}
	
	/**
	 * Reads all the text from a file and returns it as a string.
	 * 
	 * @param relativePath A String for the path to the file relative to the application directory.
	 * 
	 * @return The file contents as a string.
	 */
	public static String readText(final String relativePath)
	{
		// The path is resolved against the FileManager application directory, so FileManager must
		// be initialized first.
		return readText(FileManager.getInstance().getFile(relativePath));
	}
	
	/**
	 * Writes a string to the file system.
	 * 
	 * @param iString Output string.
	 * @param iFile   Output file.
	 */
	public static final void write(final String iString, final File iFile)
	{
		// The string is encoded with the platform default charset, while readText decodes UTF-8.
		final byte[] stringData = iString.getBytes();
		write(stringData, stringData.length, iFile);
	}
	
	/**
	 * Writes a string to the file system.
	 * 
	 * @param iString  Output string.
	 * @param iRelPath Output path.
	 */
	public static final void write(final String iString, final String iRelPath)
	{
		write(iString.getBytes(), iRelPath);
	}

	/**
	 * Writes data to the file system.
	 * 
	 * @param data   Output data.
	 * @param length Amount of data to output.
	 * @param file   Output file.
	 */
	public static final void write(final byte[] data, final int length, final File file)
	{
		doWrite(data, length, file.getPath());
	}
	
	/**
	 * Writes data to the file system.
	 * 
	 * @param data         Output data.
	 * @param length       Amount of data to output.
	 * @param relativePath Output path.
	 */
	public static final void write(final byte[] data, final int length, final String relativePath)
	{
		// The relative path is prefixed with the application directory by plain concatenation in
		// FileManager.getPath.
		doWrite(data, length, FileManager.getInstance().getPath(relativePath));
	}
	
	/**
	 * Writes data to the file system.
	 * 
	 * @param data         Output data.
	 * @param relativePath Output path.
	 */
	public static final void write(final byte[] data, final String relativePath)
	{
		doWrite(data, data.length, FileManager.getInstance().getPath(relativePath));
	}
}
