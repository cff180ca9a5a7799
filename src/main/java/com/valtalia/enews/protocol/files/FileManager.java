package com.valtalia.enews.protocol.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Singleton that maps relative paths onto the application's external files directory and its
 * "temp/" subfolder. initialize must succeed before any path is built.
 */
public class FileManager
{
	private static final String   TAG         = "FileManager";

	private static FileManager mFileManager = null;
	
	private String appDir = null;
	
	// Prevent instantiation.
	private FileManager()
	{
	}
	
	// Get singleton instance.
	public static FileManager getInstance()
	{
		// Locking on the class makes concurrent first calls create exactly one instance.
		synchronized (FileManager.class)
		{
			if (mFileManager == null)
			{
				mFileManager = new FileManager();
			}
		}
		return mFileManager;
	}
	
	/**
	 * Delete a file/directory.  If it's a directory, then recurse and delete all child files/directories.
	 * 
	 * @param file A File object to the path to delete.
	 */
	public void delete(final File file)
	{
		// Children are deleted first because File.delete does not remove a directory that still
		// has entries.
		if (file.exists() && file.isDirectory())
		{
			for (File child : file.listFiles())
			{
				delete(child);
			}
		}
		
		if (file.exists())
		{
			file.delete();
		}
	}
	
	/**
	 * Delete a file in the Application's directory and its counterpart in the temp directory.
	 * 
	 * @param relativePath A String providing the relative path to the file.
	 */
	public void delete(final String relativePath)
	{
		delete(getFile(relativePath));
		// Both the application copy and the temp copy are removed, and a missing one is skipped
		// silently.
		deleteTemp(relativePath);
	}
	
	/**
	 * Delete a file with a given relative path in the Application's temp directory.
	 * 
	 * @param relativePath A String providing the relative path to the file.
	 */
	public void deleteTemp(final String relativePath)
	{
		delete(new File(getTempPath(relativePath)));
	}
	
	/**
	 * Get a file with a given relative path in the Application's directory.
	 * 
	 * @param relativePath A String providing the relative path to the file.
	 * 
	 * @return A File object to the file with the given relative path in the Application's directory.
	 */
	public File getFile(final String relativePath)
	{
		return new File(getPath(relativePath));
	}
	
	/**
	 * Get the full path for a file with a given relative path in the Application's directory.
	 * 
	 * @param relativePath A String providing the relative path to the file.
	 * 
	 * @return A String providing the full path to the file with the given relative path in the Application's directory.
	 */
	public String getPath(final String relativePath)
	{
		// This is plain concatenation, and appDir ends with "/", so relativePath must not start
		// with one. For example "/x/files/" + "a/b.json" gives "/x/files/a/b.json". Until
		// initialize sets appDir, the result begins with "null".
		return appDir + relativePath;
	}
	
	/**
	 * Convert a given file to a temp file by replacing the application folder with the temp folder.
	 * 
	 * @param file A File object to the path to convert to temp.
	 * 
	 * @return a File object to the temp file corresponding to the input file. 
	 */
	public File getTempFile(final File file)
	{
		// The file must lie under appDir, since its first appDir.length() characters are cut off.
		// For example "/x/files/a.json" becomes "a.json", then "/x/files/temp/a.json".
		return new File(getTempPath(file.getPath().substring(appDir.length())));
	}
	
	/**
	 * Get the full path for a file with a given relative path in the Application's temp directory.
	 * 
	 * @param relativePath A String providing the relative path to the file.
	 * 
	 * @return A String providing the full path to the file with the given relative path in the Application's temp directory.
	 */
	public String getTempPath(final String relativePath)
	{
		// The temp directory is the "temp/" subfolder of the application directory, so "a.json"
		// maps to appDir + "temp/a.json".
		return getPath("temp/" + relativePath);
	}

	/**
	 * Check whether a SD card is mounted.
	 * 
	 * @return Whether the device has a mounted SD card.
	 */
	public boolean hasSDCard() 
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Initialize the file manager for the application SD card. 
	 */
	public void initialize(Context ctx)
	{
		String state = Environment.getExternalStorageState();
		// appDir is set only when external storage is mounted. Otherwise any earlier value is
		// kept, which is null on a first call.
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			// The trailing slash lets getPath append relative paths directly.
			appDir = ctx.getExternalFilesDir(null).getAbsolutePath() + "/";
		}
	}
}
