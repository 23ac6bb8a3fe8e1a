// Stand-in for un4seen's BASS audio library and the wrapper classes of its B4A library: a record device
// that gives a steady test tone, and a playback device that consumes pushed WAV data at the stream's
// frequency. Constants and error codes have BASS's own values.
package com.un4seen.bass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BASS {
	public static final int BASS_OK = 0, BASS_ERROR_FILEOPEN = 2, BASS_ERROR_HANDLE = 5, BASS_ERROR_INIT = 8, BASS_ERROR_ALREADY = 14,
			BASS_ERROR_DEVICE = 23, BASS_ERROR_NOFX = 34, BASS_ERROR_FILEFORM = 41;
	public static final int BASS_ACTIVE_STOPPED = 0, BASS_ACTIVE_PLAYING = 1, BASS_FILEPOS_BUFFER = 5, BASS_ATTRIB_FREQ = 1, BASS_ATTRIB_VOL = 2,
			BASS_FX_VOLUME = 9, BASS_DEVICE_ENABLED = 1, BASS_DEVICE_DEFAULT = 2, BASS_DEVICE_INIT = 4;
	static final int TONE = 8000;
	/**
	 * One error code is shared by all threads here, while BASS keeps the last error code for each
	 * thread.
	 */
	static volatile int error;
	static boolean initialized, recordInitialized;
	static int lastHandle;
	static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();

	/** A recording channel (record = true) or a push stream, with its own thread. */
	static class Channel implements Runnable {
		final int handle = ++lastHandle, freq, chans, blockAlign;
		final boolean record;
		final Map<Integer, Float> attributes = new ConcurrentHashMap<>();
		final Map<Integer, BASS_FX_VOLUME_PARAM> fx = new ConcurrentHashMap<>();
		final List<Consumer<byte[]>> encoders = new CopyOnWriteArrayList<>();
		volatile boolean playing;
		volatile long buffered;
		int slideAttribute, period;
		float slideTarget;
		long slideLeft;

		Channel(boolean record, int freq, int chans, int blockAlign) {
			this.record = record;
			this.freq = freq;
			this.chans = chans;
			this.blockAlign = blockAlign;
			attributes.put(BASS_ATTRIB_FREQ, (float) freq);
			attributes.put(BASS_ATTRIB_VOL, 1f);
			channels.put(handle, this);
		}

		int start() {
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
			return handle;
		}

		public void run() {
			long frames = 0, t = System.nanoTime(), step = record ? period : 10;
			while (channels.get(handle) == this) {
				try {
					Thread.sleep(step);
				} catch (InterruptedException e) {
					return;
				}
				long now = System.nanoTime();
				if (record) {
					ByteBuffer b = ByteBuffer.allocate(freq * period / 1000 * chans * 2).order(ByteOrder.LITTLE_ENDIAN);
					double volume = 1;
					// Only fTarget counts, and at once: fCurrent, fTime and lCurve are ignored,
					// and effects on a push stream do nothing, while BASS slides the volume over
					// fTime seconds.
					for (BASS_FX_VOLUME_PARAM p : fx.values())
						volume *= p.fTarget;
					while (b.hasRemaining()) {
						short s = (short) Math.max(-32768, Math.min(32767, Math.round(TONE * volume * Math.sin(2 * Math.PI * 440 * frames / freq))));
						for (int c = 0; c < chans; c++)
							b.putShort(s);
						frames++;
					}
					for (Consumer<byte[]> e : encoders)
						e.accept(b.array());
				} else if (playing) {
					synchronized (this) {
						float f = attributes.get(BASS_ATTRIB_FREQ);
						buffered = Math.max(0, buffered - (long) (f * blockAlign * (now - t) / 1e9));
						if (slideLeft > 0) {
							float v = attributes.get(slideAttribute);
							attributes.put(slideAttribute, v + (slideTarget - v) * Math.min(1, step / (float) slideLeft));
							slideLeft -= step;
						}
					}
				}
				t = now;
			}
		}
	}

	static boolean ok(boolean success, int errorCode) {
		error = success ? BASS_OK : errorCode;
		return success;
	}

	static Channel channel(int handle) {
		Channel c = channels.get(handle);
		ok(c != null, BASS_ERROR_HANDLE);
		return c;
	}

	static Channel withFX(int fx) {
		for (Channel c : channels.values())
			if (c.fx.containsKey(fx))
				return c;
		return null;
	}

	static boolean free(boolean record) {
		channels.values().removeIf(c -> c.record == record);
		return true;
	}

	public static boolean BASS_Init(int device, int freq, int flags) {
		// Only devices -1 and 1 pass, so device 0, the no-sound device that BASS accepts, fails
		// here with BASS_ERROR_DEVICE.
		if (!ok(!initialized, BASS_ERROR_ALREADY) || !ok(device == -1 || device == 1, BASS_ERROR_DEVICE))
			return false;
		return initialized = true;
	}

	public static boolean BASS_Free() {
		if (!ok(initialized, BASS_ERROR_INIT))
			return false;
		initialized = false;
		return free(false);
	}

	/**
	 * Every option and value is ignored and the call succeeds; BASS applies the setting and fails
	 * on an unknown option.
	 */
	public static boolean BASS_SetConfig(int option, int value) {
		return ok(true, 0);
	}

	/** There are no plugins to load here: a file that is there is still not one. */
	public static int BASS_PluginLoad(String file, int flags) {
		ok(false, new java.io.File(file).exists() ? BASS_ERROR_FILEFORM : BASS_ERROR_FILEOPEN);
		return 0;
	}

	public static int BASS_ErrorGetCode() {
		return error;
	}

	public static boolean BASS_RecordInit(int device) {
		if (!ok(!recordInitialized, BASS_ERROR_ALREADY) || !ok(device == -1 || device == 0, BASS_ERROR_DEVICE))
			return false;
		return recordInitialized = true;
	}

	public static int BASS_RecordGetDevice() {
		return ok(recordInitialized, BASS_ERROR_INIT) ? 0 : -1;
	}

	public static boolean BASS_RecordGetDeviceInfo(int device, BASS_DEVICEINFO info) {
		if (!ok(device == 0, BASS_ERROR_DEVICE))
			return false;
		info.name = "Test tone";
		info.driver = "stand-in";
		info.flags = BASS_DEVICE_ENABLED | BASS_DEVICE_DEFAULT | (recordInitialized ? BASS_DEVICE_INIT : 0);
		return true;
	}

	public static boolean BASS_RecordGetInfo(BASS_RECORDINFO info) {
		if (!ok(recordInitialized, BASS_ERROR_INIT))
			return false;
		info.inputs = 1;
		info.singlein = true;
		info.freq = 48000;
		return true;
	}

	public static boolean BASS_RecordFree() {
		if (!ok(recordInitialized, BASS_ERROR_INIT))
			return false;
		recordInitialized = false;
		return free(true);
	}

	public static int BASS_ChannelGetDevice(int handle) {
		Channel c = channel(handle);
		return c == null ? -1 : c.record ? 0 : 1;
	}

	public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
		Channel c = channel(handle);
		if (c == null)
			return false;
		info.freq = c.freq;
		info.chans = c.chans;
		return true;
	}

	/**
	 * Only the handle is checked and the position is ignored, where BASS would seek.
	 */
	public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
		return channel(handle) != null;
	}

	public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		Channel c = channel(handle);
		if (c != null)
			synchronized (c) {
				c.attributes.put(attrib, value);
				c.slideLeft = 0;
			}
		return c != null;
	}

	public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
		Channel c = channel(handle);
		if (c != null)
			value.value = c.attributes.getOrDefault(attrib, 0f);
		return c != null;
	}

	/** Moves the attribute to the value over time milliseconds. */
	public static boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
		Channel c = channel(handle);
		if (c != null)
			synchronized (c) {
				c.attributes.putIfAbsent(attrib, 0f);
				c.slideAttribute = attrib;
				c.slideTarget = value;
				c.slideLeft = time;
			}
		return c != null;
	}

	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		Channel c = channel(handle);
		if (c != null)
			c.playing = true;
		return c != null;
	}

	public static boolean BASS_ChannelStop(int handle) {
		Channel c = channel(handle);
		if (c != null)
			c.playing = false;
		return c != null;
	}

	public static int BASS_ChannelIsActive(int handle) {
		Channel c = channel(handle);
		// A playing push stream that has run out of data is still reported as playing; BASS
		// reports BASS_ACTIVE_STALLED then.
		return c != null && c.playing ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
	}

	public static long BASS_StreamGetFilePosition(int handle, int mode) {
		Channel c = channel(handle);
		return c != null && mode == BASS_FILEPOS_BUFFER ? c.buffered : -1;
	}

	public static boolean BASS_StreamFree(int handle) {
		return ok(channels.remove(handle) != null, BASS_ERROR_HANDLE);
	}

	public static int BASS_ChannelSetFX(int handle, int type, int priority) {
		Channel c = channel(handle);
		if (c == null || !ok(type == BASS_FX_VOLUME, BASS_ERROR_NOFX))
			return 0;
		BASS_FX_VOLUME_PARAM p = new BASS_FX_VOLUME_PARAM();
		p.fTarget = 1;
		c.fx.put(++lastHandle, p);
		return lastHandle;
	}

	public static boolean BASS_FXSetPriority(int fx, int priority) {
		return ok(withFX(fx) != null, BASS_ERROR_HANDLE);
	}

	public static boolean BASS_FXSetParameters(int fx, Object params) {
		Channel c = withFX(fx);
		if (ok(c != null, BASS_ERROR_HANDLE))
			c.fx.put(fx, (BASS_FX_VOLUME_PARAM) params);
		return c != null;
	}

	public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
		Channel c = channel(handle);
		return c != null && ok(c.fx.remove(fx) != null, BASS_ERROR_HANDLE);
	}

	public static class FloatValue {
		public float value;
	}

	public static class BASS_CHANNELINFO {
		public int freq, chans;
	}

	public static class BASS_DEVICEINFO {
		public String name, driver;
		public int flags;
	}

	public static class BASS_RECORDINFO {
		public int inputs, freq;
		public boolean singlein;
	}

	public static class BASS_FX_VOLUME_PARAM {
		public float fTarget, fCurrent, fTime;
		public int lCurve;
	}

	public static class Utils {
		public static int MAKELONG(int low, int high) {
			return (low & 0xffff) | (high << 16);
		}
	}

	public static class RecordProcWrapper {
		/** Records 16-bit samples in blocks of the period, in ms, of the flags' high word. */
		public int RecordStart(int freq, int chans, int flags, Object user) {
			if (!ok(recordInitialized, BASS_ERROR_INIT))
				return 0;
			Channel c = new Channel(true, freq, chans, chans * 2);
			// The low word of the flags is ignored, so BASS_SAMPLE_FLOAT and BASS_RECORD_PAUSE do
			// not give float samples or a paused start as they do in BASS.
			c.period = flags >>> 16 == 0 ? 100 : flags >>> 16;
			return c.start();
		}
	}

	public static class FileUserWrapper {
		/** A push stream of a PCM WAV file, from its first bytes. */
		public int BASS_StreamCreateFileUser(int system, int flags, byte[] data) {
			if (!ok(initialized, BASS_ERROR_INIT))
				return 0;
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			String riff = new String(data, 0, Math.min(12, data.length), java.nio.charset.StandardCharsets.ISO_8859_1);
			int freq = 0, chans = 0, align = 0;
			for (int pos = 12; riff.matches("RIFF....WAVE") && pos + 8 <= data.length; pos += 8 + b.getInt(pos + 4)) {
				String id = new String(data, pos, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
				// Only PCM (format tag 1) is taken; float WAV and the other formats that BASS
				// decodes fail here with BASS_ERROR_FILEFORM.
				if (id.equals("fmt ") && b.getShort(pos + 8) == 1) {
					chans = b.getShort(pos + 10);
					freq = b.getInt(pos + 12);
					align = b.getShort(pos + 20);
				} else if (id.equals("data") && freq > 0) {
					Channel c = new Channel(false, freq, chans, align);
					c.buffered = data.length - pos - 8;
					return c.start();
				}
			}
			ok(false, BASS_ERROR_FILEFORM);
			return 0;
		}
	}

	public static class PutFileDataWrapper {
		public int BASS_StreamPutFileData(int handle, byte[] data, int length) {
			Channel c = channel(handle);
			if (c == null)
				return -1;
			synchronized (c) {
				c.buffered += length;
			}
			return length;
		}
	}
}
