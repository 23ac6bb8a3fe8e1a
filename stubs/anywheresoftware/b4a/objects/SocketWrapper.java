// Stand-in for B4A's runtime: a client socket that connects on a thread and raises <event>_connected.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper {
	private String event;
	private Socket socket;

	public void Initialize(String eventName) {
		event = eventName.toLowerCase();
		socket = new Socket();
	}

	public void Connect(BA ba, String host, int port, int timeout) {
		Socket s = socket;
		new Thread(() -> {
			Exception error = null;
			try {
				s.connect(new InetSocketAddress(host, port), timeout);
			} catch (Exception e) {
				error = e;
			}
			ba.raiseEventFromDifferentThread(this, event + "_connected", error, error == null);
		}).start();
	}

	public InputStream getInputStream() throws Exception {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws Exception {
		return socket.getOutputStream();
	}

	public void Close() throws Exception {
		if (socket != null)
			socket.close();
	}
}
