/*
 * Static helpers that write a byte array or a string to a file and read a whole file back as UTF-8
 * text, wrapping every IOException in a RuntimeException. String paths are resolved against the
 * FileManager app directory, while File arguments are used as given; every write ends in doWrite.
 */
package com.valtalia.enews.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileBatchIO {
	public static void write(String data, File file) {
		byte[] bb = data.getBytes();
		write(bb, bb.length, file);
	}
	
	public static void write(byte[] data, int len, File file) {
		doWrite(data, len, file.getPath());
	}

	public static void write(String data, String filepath) {
		write(data.getBytes(), filepath);
	}
	
	public static void write(byte[] data, String filepath) {
		doWrite(data, data.length, FileManager.getInstance().getPath(filepath));
	}
	
	public static void write(byte[] data, int len, String filepath) {
		doWrite(data, len, FileManager.getInstance().getPath(filepath));
	}

	private static void doWrite(byte[] data, int len, String filepath) {
		try{
			// FileOutputStream truncates an existing file, so each call replaces the whole
			// content.
			FileOutputStream fos = new FileOutputStream(filepath);
			try {
				// Only the first len bytes are written, so len must lie between 0 and data.length.
				fos.write(data, 0, len);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException("File Not Found to write '" + filepath + "'", e);
		} catch (IOException e) {
			throw new RuntimeException("Could not write to '" + filepath + "'", e);
		}
	}
	
	public static String readText(String filepath) {
		return readText(FileManager.getInstance().getFile(filepath));
	}
	
	public static String readText(File file) {
		try{
			int fileSize = (int)file.length();
			// The spare byte keeps the loop finite: with a buffer of exactly fileSize bytes, the
			// last read would ask for 0 bytes and return 0 instead of -1, and the loop would never
			// break.
			byte[] buffer = new byte[fileSize + 1];
			FileInputStream fis = new FileInputStream(file);
			try {
				int count = 0;
				do{
					// A short read only advances count; the loop ends when read reports end of
					// stream with -1.
					int len = fis.read(buffer, count, buffer.length - count);
					if(len > -1) {
						count += len;
					} else {
						break;
					}
				} while(true);
			} finally {
				fis.close();
			}
			// Only fileSize bytes are decoded, so the spare byte is never part of the text.
			return new String(buffer, 0, fileSize ,"UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("Could not read from '" + file.getPath() + "'", e);
		}
	}
}
