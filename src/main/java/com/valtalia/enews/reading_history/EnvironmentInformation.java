/*
 * Holds immutable platform, orientation and timestamp strings. The converters copy orientation and
 * timestamp into their entries, but never the platform.
 */
package com.valtalia.enews.reading_history;

public class EnvironmentInformation {
	public final String mOrientation;
	public final String mPlatform;
	public final String mTimeStamp;
	
	public EnvironmentInformation(String platform, String orientation, String timestamp){
		this.mPlatform = platform;
		this.mOrientation = orientation;
		this.mTimeStamp = timestamp;
	}
}
