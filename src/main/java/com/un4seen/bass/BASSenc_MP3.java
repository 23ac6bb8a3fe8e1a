/*
 * Makes the native MP3 encoder calls of the BASS encoding library callable from B4A code under the
 * short name BASSenc_MP3.
 */
package com.un4seen.bass;

import anywheresoftware.b4a.BA;

@BA.ShortName("BASSenc_MP3")
public class BASSenc_MP3 {
	static {
		// The general encoder library is loaded before the MP3 one.
		System.loadLibrary("bassenc");
		System.loadLibrary("bassenc_mp3");
	}

	public static native int BASS_Encode_MP3_StartFile(int handle, String options, int flags, String filename);

	/**
	 * Unlike the OPUS start call, this one takes the ENCODEPROCEX callback type.
	 */
	public static native int BASS_Encode_MP3_Start(int handle, String options, int flags, BASSenc.ENCODEPROCEX proc, Object user);

	public static native int BASS_Encode_MP3_GetVersion();
}
