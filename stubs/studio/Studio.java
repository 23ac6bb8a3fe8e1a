// Stand-in for the studio server: on loopback, it takes the app's control socket at the port of
// settings.txt and its audio socket at the next port. It prints each control message it gets; each line
// typed on its input goes to the app as one control block; it prints, each second, the audio bytes that
// arrived and their peak level, and sends back as preview the WAV file named on its command line, at the
// pace its header gives. It stops when its input ends. The command codes are the app's, from mbgb.
package studio;

import zalteza.mblive.mbgb;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

public class Studio {
	static final String END = "\u00a3\u00a3\u00a3\u00a3", CHARSET = "ISO-8859-1";
	final ServerSocket control, audio;
	final String password;
	final PrintStream out;
	volatile Socket controlSocket, audioSocket;
	public final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
	public volatile long audioBytes;
	public volatile int level;

	public Studio(int controlPort, String password, String wav, PrintStream out) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		control = new ServerSocket(controlPort, 1, loopback);
		audio = new ServerSocket(controlPort + 1, 1, loopback);
		this.password = password;
		this.out = out;
		mbgb._process_globals();
		thread(() -> {
			controlSocket = control.accept();
			InputStream in = controlSocket.getInputStream();
			StringBuilder text = new StringBuilder();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				text.append(new String(b, 0, n, CHARSET));
				for (int end; (end = text.indexOf(END)) >= 0; text.delete(0, end + END.length())) {
					out.println("studio <- " + text.substring(0, end));
					messages.add(text.substring(0, end));
				}
			}
		});
		thread(() -> {
			audioSocket = audio.accept();
			out.println("studio: audio connected");
			if (wav != null)
				thread(() -> sendPreview(Files.readAllBytes(Paths.get(wav))));
			InputStream in = audioSocket.getInputStream();
			byte[] b = new byte[65536];
			int have = 0, peak = 0;
			long second = System.currentTimeMillis() + 1000, bytes = 0;
			for (int n; (n = in.read(b, have, b.length - have)) > 0; ) {
				int total = have + n, p = 0;
				for (int i = 0; i + 1 < total; i += 2)
					p = Math.max(p, Math.abs((short) ((b[i] & 255) | (b[i + 1] << 8))));
				have = total & 1;
				b[0] = b[total - 1];
				level = p;
				peak = Math.max(peak, p);
				audioBytes += n;
				bytes += n;
				if (System.currentTimeMillis() >= second) {
					out.println("studio: audio " + bytes + " bytes, level " + peak);
					second += 1000;
					bytes = peak = 0;
				}
			}
		});
	}

	interface Job {
		void run() throws Exception;
	}

	static void thread(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the sockets were closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Sends the file in tenths of a second of the byte rate that its WAV header gives. */
	void sendPreview(byte[] file) throws Exception {
		int step = Math.max(160, ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN).getInt(28) / 10);
		for (int i = 0; i < file.length; i += step) {
			audioSocket.getOutputStream().write(file, i, Math.min(step, file.length - i));
			Thread.sleep(100);
		}
	}

	/** One control block: the password in front, but for the message-error command, and the end mark after. */
	public void send(String line) throws Exception {
		String block = (line.charAt(0) == mbgb._cmdmsgerror ? "" : password) + line + END;
		controlSocket.getOutputStream().write(block.getBytes(CHARSET));
	}

	public void close() throws Exception {
		for (java.io.Closeable c : new java.io.Closeable[] {controlSocket, audioSocket, control, audio})
			if (c != null)
				c.close();
	}

	/** Arguments: the app's settings.txt, and the WAV file to send as preview (optional). */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.load(new FileInputStream(args[0]));
		int port = Integer.parseInt(settings.getProperty("porta"));
		Studio studio = new Studio(port, settings.getProperty("password"), args.length > 1 ? args[1] : null, System.out);
		System.out.println("studio: control port " + port + ", audio port " + (port + 1));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, CHARSET));
		for (String line; (line = in.readLine()) != null; )
			if (!line.isEmpty())
				studio.send(line);
		studio.close();
	}
}
