/*
 * Makes the native OPUS encoder calls of the BASS encoding library callable from B4A code under
 * the short name BASSenc_OPUS.
 */
package com.un4seen.bass;

import anywheresoftware.b4a.BA;

@BA.ShortName("BASSenc_OPUS")
public class BASSenc_OPUS {
	static {
		// Loading the class loads bassenc first and bassenc_opus second.
		System.loadLibrary("bassenc");
		System.loadLibrary("bassenc_opus");
	}

	public static native int BASS_Encode_OPUS_StartFile(int handle, String options, int flags, String filename);

	public static native int BASS_Encode_OPUS_Start(int handle, String options, int flags, BASSenc.ENCODEPROC proc, Object user);

	public static native int BASS_Encode_OPUS_GetVersion();
}
