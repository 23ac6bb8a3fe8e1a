// Stand-in for un4seen's BASSenc (its Java side) and the EncodeProcedure of its B4A library. The native
// stand-ins (stubs/bassenc.c) hand the add-ons' calls to EncodeStart: there is no codec here, so the
// channel's PCM goes on unchanged to the proc, or to the file, until the channel is freed.
package com.un4seen.bass;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BASSenc {
	public interface ENCODEPROC {
		void ENCODEPROC(int handle, int channel, ByteBuffer buffer, int length, Object user);
	}

	public interface ENCODEPROCEX {
		void ENCODEPROCEX(int handle, int channel, ByteBuffer buffer, int length, long offset, Object user);
	}

	/** Writes what the encoder gives to the OutputStream passed as user. */
	public static class EncodeProcedure {
		public final ENCODEPROC encodeproc = (handle, channel, buffer, length, user) -> {
			try {
				byte[] b = new byte[length];
				buffer.get(b);
				((OutputStream) user).write(b);
			} catch (java.io.IOException e) {
				// the socket was closed: the app sees that on its own reader
			}
		};
	}

	public static int BASS_Encode_GetVersion() {
		// A fixed version here; BASSenc reports the loaded library's own.
		return 0x02041000;
	}

	static int EncodeStart(int handle, String options, int flags, Object proc, Object user, String file) throws Exception {
		BASS.Channel c = BASS.channel(handle);
		if (c == null)
			return 0;
		int encoder = ++BASS.lastHandle;
		OutputStream out = file == null ? null : new FileOutputStream(file);
		long[] offset = {0};
		c.encoders.add(b -> {
			try {
				if (out != null)
					out.write(b);
				else if (proc instanceof ENCODEPROCEX)
					((ENCODEPROCEX) proc).ENCODEPROCEX(encoder, handle, ByteBuffer.wrap(b), b.length, offset[0], user);
				else
					((ENCODEPROC) proc).ENCODEPROC(encoder, handle, ByteBuffer.wrap(b), b.length, user);
				offset[0] += b.length;
			} catch (java.io.IOException e) {
				// the file or socket was closed
			}
		});
		return encoder;
	}
}
