package com.valtalia.enews.protocol.files;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods for reading and writing files related to JSON streams and objects
 */
public class JsonFileBatchIO
{
	/**
	 * Reads a JSON object from the file system
	 * 
	 * @param file Input file.
	 * @return JSON data from the file.
	 */
	public static final JSONObject read(final File file) throws JSONException
	{
		// Read failures arrive as RuntimeException from FileBatchIO; only malformed JSON surfaces
		// as JSONException.
		return new JSONObject(FileBatchIO.readText(file));
	}

	/**
	 * Reads a JSON object from the file system
	 * 
	 * @param relativePath Input path.
	 * @return JSON data from the file.
	 */
	public static final JSONObject read(final String relativePath) throws JSONException
	{
		return new JSONObject(FileBatchIO.readText(relativePath));
	}

	/**
	 * Writes a JSON object to the file system
	 * 
	 * @param json Output data.
	 * @param file Output file.
	 */
	public static final void write(final JSONObject json, final File file)
	{
		// The compact text from toString is written with the default charset and read back by read
		// as UTF-8.
		FileBatchIO.write(json.toString(), file);
	}

	/**
	 * Writes a JSON object to the file system
	 * 
	 * @param json Output data.
	 * @param relativePath Output path.
	 */
	public static final void write(final JSONObject json, final String relativePath)
	{
		FileBatchIO.write(json.toString(), relativePath);
	}
}
