// Stand-in for B4A's RandomAccessFile library: AsyncStreams reads on one thread and writes on another,
// raising <event>_newdata, <event>_terminated and <event>_error on the main thread.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncStreams {
	private volatile boolean open;
	private InputStream in;
	private OutputStream out;
	private LinkedBlockingQueue<byte[]> queue;

	public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
		String event = eventName.toLowerCase();
		this.in = in;
		this.out = out;
		open = true;
		queue = new LinkedBlockingQueue<>();
		AsyncStreams me = this;
		if (in != null)
			new Thread(() -> {
				byte[] buffer = new byte[8192];
				try {
					for (int n; (n = in.read(buffer)) > 0; )
						if (open)
							ba.raiseEventFromDifferentThread(me, event + "_newdata", null, (Object) java.util.Arrays.copyOf(buffer, n));
					if (open)
						ba.raiseEventFromDifferentThread(me, event + "_terminated", null);
				} catch (Exception e) {
					if (open)
						ba.raiseEventFromDifferentThread(me, event + "_error", e);
				}
			}).start();
		if (out != null)
			new Thread(() -> {
				try {
					while (open)
						out.write(queue.take());
				} catch (Exception e) {
					if (open)
						ba.raiseEventFromDifferentThread(me, event + "_error", e);
				}
			}).start();
	}

	public boolean Write(byte[] data) {
		return Write2(data, 0, data.length);
	}

	public boolean Write2(byte[] data, int start, int length) {
		// The queue has no bound, so while the stream is open with an output this returns true;
		// B4A's AsyncStreams returns false when its queue is full.
		return open && out != null && queue.add(java.util.Arrays.copyOfRange(data, start, start + length));
	}

	public void Close() throws Exception {
		if (open) {
			open = false;
			queue.add(new byte[0]);
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
}
