/*
 * Runs the app under Robolectric against a studio.Studio that plays the studio side, and checks
 * what reaches the screen, toasts, files, the log and BASS. setUp starts a fresh process through
 * Host.start, and tearDown destroys the services and closes any studio. login connects the studio
 * with the settings' port and password and returns the app's first message; audio then has the app
 * open its second socket and waits for sound. Waiting goes through Host.runUntil, which also
 * starts requested services and runs the main looper.
 */
package zalteza.mblive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsoluteLayout;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSenc_MP3;
import com.un4seen.bass.BASSenc_OPUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import studio.Studio;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	main app;
	/**
	 * Created by login; null in tests that never log in, which tearDown allows for.
	 */
	Studio studio;

	@Before
	public void setUp() throws Exception {
		app = Host.start();
	}

	@After
	public void tearDown() throws Exception {
		Host.stop();
		if (studio != null)
			studio.close();
	}

	/**
	 * preview is handed to the Studio as is: null in most tests, a file path in the preview tests;
	 * the assertion fails if no message arrives within 10 seconds.
	 */
	String login(String preview) throws Exception {
		studio = new Studio(main._settings.porta, main._settings.password, preview, System.out);
		assertTrue(Host.runUntil(() -> !studio.messages.isEmpty(), 10000));
		return studio.messages.poll();
	}

	void audio() throws Exception {
		// With porta 5010, as the goLive notification shows, this sends S5011; a studio level
		// above 0 means sound has arrived on that socket.
		studio.send("S" + (main._settings.porta + 1));
		assertTrue(Host.runUntil(() -> studio.level > 0, 5000));
	}

	/** A PCM WAV file: the header, then length bytes of silence. */
	static byte[] wav(int freq, int length) {
		// 44 header bytes: the RIFF size is 36 + length, then a 16-byte fmt chunk of PCM with one
		// channel, freq * 2 bytes per second, 2 bytes per frame and 16 bits, so wav(8000, 48000)
		// holds 3 seconds of sound.
		ByteBuffer b = ByteBuffer.allocate(44 + length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(freq).putInt(freq * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(length);
		return b.array();
	}

	static long logged(String text) {
		// Counts the log entries that contain text, so an assertion of 1 also checks that it was
		// not logged twice.
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
	}

	static long buffered() {
		// Bytes that the playback stream holds in its buffer.
		return BASS.BASS_StreamGetFilePosition(audioservice._playbackstream, BASS.BASS_FILEPOS_BUFFER);
	}

	static void tick() {
		// Moves the main looper 3 seconds on at once, without the real-time pacing of runUntil.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void goLive() throws Exception {
		// Set before login; the label check below expects this text once connected.
		main._parlatext = "In onda";
		assertEquals("segretoL~Inviato~reporter~048~opus~~\0", login(null));
		// Eight pages in the list mean _aggiornacvlist2 ran with _connesso true.
		assertTrue(Host.runUntil(() -> app._customlistview2.getSize() == 8, 5000));
		assertEquals("In onda", app._lblparla.getText());
		android.app.Notification n = shadowOf(audioservice.mostCurrent).getLastForegroundNotification();
		assertEquals("MB LIVE", n.extras.getString("android.title"));
		// The studio's address and port, then the name that the login reply carries.
		assertEquals("127.0.0.1:5010 - Inviato", n.extras.getString("android.text"));
	}

	@Test
	public void studioCommands() throws Exception {
		login(null);
		for (String c : new String[] {"T  ciao  ", "Eerrore", "NI~b;a~d;c", "NA~f;e", "NR", "NVuno;due", "NC", "NHprima", "NHseconda"})
			studio.send(c);
		assertTrue(Host.runUntil(() -> app._listastoria.getSize() == 2, 5000));
		// T trims its text: T  ciao  gives ciao.
		assertEquals("ciao", main._parlatext);
		// The toast joins message 493, the studio's address and the text of the E command.
		assertEquals("Messaggio dallo studio\n127.0.0.1\nerrore", ShadowToast.getTextOfLatestToast());
		// Each search entry from NI and NA comes back with its two ; parts swapped, b;a as a;b,
		// and the file check below shows the list was also saved.
		assertEquals("[a;b, c;d, e;f] ", Host.screen(app._listaricerca.getObject()));
		assertEquals("a;b\nc;d\ne;f\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "ricerca.txt").toPath())));
		// NV puts each ;-separated part on its own line.
		assertEquals("uno\ndue\n", app._lblparla.getText());
		assertEquals("page1", app._pnlpagina.getObject().getChildAt(0).getTag());
		// The newest history line comes first.
		assertEquals("seconda", app._listastoria.GetItem(0));
		audio();
	}

	@Test
	public void controlBlocksSplitOrJoinedInReads() throws Exception {
		login(null);
		// A block cut after its first part changes nothing yet.
		audioservice._astream_newdata("segretoNI~x;".getBytes("ISO-8859-1"));
		assertEquals(0, main._searchhistory.getSize());
		// This read ends the first block and carries a whole second one; both take effect, as the
		// swapped entry y;x and the T text due show.
		audioservice._astream_newdata("y\u00a3\u00a3\u00a3\u00a3segretoT due\u00a3\u00a3\u00a3\u00a3".getBytes("ISO-8859-1"));
		assertEquals("y;x", main._searchhistory.Get(0));
		assertEquals("due", main._parlatext);
	}

	@Test
	public void sendsStereoMicrophone() throws Exception {
		login(null);
		// Set after login and before audio, when the microphone starts; the log must then show 2
		// channels at 48000 Hz exactly once.
		main._settings.rectipo = 1;
		audio();
		assertEquals(1, logged("at 48000 hz - 2 channel(s)"));
	}

	@Test
	public void microphoneVolume() throws Exception {
		login(null);
		// Volume 50 with amplification 25 is expected to give a level within 10 of 6000.
		main._settings.recvolume = 50;
		main._settings.recamplificazione = 25;
		audio();
		// the stand-in's tone peaks at 8000
		assertTrue(Host.runUntil(() -> Math.abs(studio.level - 6000) < 10, 5000));
		main._settings.recvolume = 100;
		main._settings.recamplificazione = 0;
		// A new P command with volume 100 and no amplification frees the effect, so the handle is
		// 0, and the level returns to the full peak; _preascoltoparams keeps the command without
		// its P.
		studio.send("P1~V1~");
		assertTrue(Host.runUntil(() -> audioservice._micfxhandle == 0 && Math.abs(studio.level - 8000) < 10, 5000));
		assertEquals("1~V1~", main._preascoltoparams);
	}

	@Test
	public void previewPlays() throws Exception {
		File f = File.createTempFile("preview", ".wav");
		Files.write(f.toPath(), wav(8000, 48000));
		login(f.getPath());
		audio();
		assertTrue(Host.runUntil(() -> BASS.BASS_ChannelIsActive(audioservice._playbackstream) == BASS.BASS_ACTIVE_PLAYING, 5000));
		// The stream's base rate is taken from the 8000 Hz file.
		assertEquals(8000, audioservice._basefreq);
		// Waits a full second, then expects data still buffered from the three-second file.
		Host.runUntil(() -> false, 1000);
		assertTrue(buffered() > 0);
	}

	@Test
	public void unknownPreviewFormatStopsPreview() throws Exception {
		File f = File.createTempFile("preview", ".txt");
		Files.write(f.toPath(), "x".repeat(4096).getBytes());
		login(f.getPath());
		audio();
		// The app answers with an X message and logs the BASS error for the unknown format.
		assertTrue(Host.runUntil(() -> studio.messages.contains("segretoX-1\0"), 5000));
		assertTrue(logged("Errore preascoltostream: unsupported file format") > 0);
		// Data on the second socket is still buffered afterwards: 5044 bytes, more than the 4096
		// of the rejected file.
		audioservice._astream2_newdata(wav(100, 5000));
		assertTrue(buffered() > 4096);
	}

	@Test
	public void previewRateFollowsBuffer() throws Exception {
		login(null);
		// 4052 bytes of 4000 Hz mono 16-bit sound, about half a second at 8000 bytes a second.
		audioservice._astream2_newdata(wav(4000, 4052));
		tick();
		// The rate reads 4200 after one tick, then 4400 once more data is buffered, and 4000 one
		// tick after the buffer has run dry; the stream's own rate is still above 4000 just before
		// that tick.
		assertEquals(4200, audioservice._currentfreq);
		audioservice._astream2_newdata(new byte[2000]);
		tick();
		assertEquals(4400, audioservice._currentfreq);
		assertTrue(Host.runUntil(() -> buffered() == 0, 3000));
		BASS.FloatValue freq = new BASS.FloatValue();
		BASS.BASS_ChannelGetAttribute(audioservice._playbackstream, BASS.BASS_ATTRIB_FREQ, freq);
		assertTrue(freq.value > 4000);
		tick();
		assertEquals(4000, audioservice._currentfreq);
	}

	@Test
	public void previewCommandV0() throws Exception {
		login(null);
		audioservice._astream2_newdata(wav(8000, 8000));
		// Pauses the preview first; the same V0 command then arrives twice.
		audioservice._pausa_preascolto(true);
		studio.send("P1~V0~");
		studio.send("P1~V0~");
		studio.send("Tfatto");
		assertTrue(Host.runUntil(() -> main._parlatext.equals("fatto"), 5000));
		BASS.FloatValue vol = new BASS.FloatValue();
		BASS.BASS_ChannelGetAttribute(audioservice._playbackstream, BASS.BASS_ATTRIB_VOL, vol);
		// The volume stays 1 and is logged only once despite the two commands.
		assertEquals(1, vol.value, 0);
		assertEquals(1, logged("Volume preascolto=1"));
		assertEquals("1~V0~", main._preascoltoparams);
	}

	@Test
	public void studioEndStopsService() throws Exception {
		login(null);
		audio();
		// Kept before closing, to check that the recording channel is gone afterwards.
		int record = audioservice._recordhandle;
		studio.close();
		// Closing the studio must stop every service and empty the page list.
		assertTrue(Host.runUntil(() -> Host.services.isEmpty() && app._customlistview2.getSize() == 0, 5000));
		assertEquals(-1, BASS.BASS_ChannelGetDevice(record));
		// BASS_Free fails because BASS has already been freed.
		assertFalse(BASS.BASS_Free());
	}

	@Test
	public void failedConnectShowsMessage() throws Exception {
		// No studio listens in this test, so the connection fails; up to 20 seconds are allowed.
		assertTrue(Host.runUntil(() -> Host.services.isEmpty() && ShadowToast.getTextOfLatestToast() != null, 20000));
		// The toast starts with message 489, then host and port, then the error text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connessione allo studio non riuscita\n127.0.0.1:5010\nConnection refused"));
	}

	@Test
	public void broadcastStartsService() {
		// Clears the service start from setUp, so the next started service is the one the receiver
		// asked for.
		shadowOf(app.getApplication()).clearStartedServices();
		Intent sent = new Intent("zalteza.mblive.PROVA");
		new audioservice.audioservice_BR().onReceive(app, sent);
		Intent started = shadowOf(app.getApplication()).getNextStartedService();
		assertEquals(audioservice.class.getName(), started.getComponent().getClassName());
		// The received intent travels inside the b4a_internal_intent extra.
		assertEquals(sent.getAction(), ((Intent) started.getParcelableExtra("b4a_internal_intent")).getAction());
	}

	@Test
	public void errorText() throws Exception {
		// 999 is no handle, so BASS reports invalid handle.
		BASS.BASS_ChannelPlay(999, false);
		assertEquals("invalid handle", audioservice._bass_geterrordescription());
		BASS.BASS_Init(-1, 48000, 0);
		BASS.BASS_Init(-1, 48000, 0);
		// A second init fails with the already initialized text.
		assertEquals("already initialized/paused/whatever", audioservice._bass_geterrordescription());
		BASS.BASS_ChannelSetFX(new BASS.FileUserWrapper().BASS_StreamCreateFileUser(2, 0, wav(8000, 100)), 0, 0);
		// An error with no text comes back as its number.
		assertEquals("34", audioservice._bass_geterrordescription());
		BASS.BASS_Free();
	}

	@Test
	public void bytesBuilder() throws Exception {
		bytesbuilder b = new bytesbuilder();
		b._initialize(main.processBA);
		b._append("hello".getBytes())._append(" world".getBytes());
		// Traced from hello world: , at 5 gives hello, world; index 99 is past the end, logs Index
		// too large and changes nothing; W at 7 gives hello, World; !! at 12 runs past the end and
		// lengthens the content to 14 bytes.
		b._insert(5, ",".getBytes());
		b._insert(99, "!".getBytes());
		assertEquals(1, logged("Index too large"));
		b._overwrite(7, "W".getBytes());
		b._overwrite(12, "!!".getBytes());
		assertEquals("hello, World!!", new String(b._toarray()));
		assertEquals(",", new String(b._remove(5, 6)));
		assertEquals("hello World!!", new String(b._toarray()));
		assertEquals(6, b._indexof("World".getBytes()));
		// Searching from index 1 misses the hello at 0.
		assertEquals(-1, b._indexoffrom("hello".getBytes(), 1));
		assertEquals("World", new String(b._copyrange(6, 11)));
		assertEquals("!!", new String(b._copyfrom(11)));
		// A length of 150 grows the buffer to 200 bytes, a length of 500 to exactly 500.
		b._setlength(150);
		assertEquals(200, b._buffer.length);
		b._setlength(500);
		assertEquals(500, b._buffer.length);
		b._clear();
		assertEquals(0, b._getlength());
	}

	@Test
	@Config(qualifiers = "w640dp-h860dp")
	public void layoutsScale() throws Exception {
		// 1 + 0.3 * ((640 + 860) / (320 + 430) - 1) = 1.3
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) app._messaggiocmd.getObject().getLayoutParams();
		assertArrayEquals(new int[] {130, 286, 286, 59}, new int[] {lp.x, lp.y, lp.width, lp.height});
		assertEquals(18.2, app._messaggiocmd.getObject().getTextSize(), 0.01);
		// Each item value 1 to 8 loads the page layout of that number, whatever the index.
		for (int i = 1; i <= 8; i++) {
			main._customlistview2_itemclick(i - 1, i);
			assertEquals("page" + i, app._pnlpagina.getObject().getChildAt(0).getTag());
		}
	}

	@Test
	public void encoderBindings() throws Exception {
		assertNotEquals(0, BASSenc_OPUS.BASS_Encode_OPUS_GetVersion());
		assertEquals(BASSenc_OPUS.BASS_Encode_OPUS_GetVersion(), BASSenc_MP3.BASS_Encode_MP3_GetVersion());
		BASS.BASS_RecordInit(-1);
		File f = File.createTempFile("mic", ".pcm");
		// MAKELONG(0, 10) passes no flags and a 10 ms recording period; the encoder writes to the
		// temporary file, which must grow within 2 seconds.
		BASSenc_MP3.BASS_Encode_MP3_StartFile(new BASS.RecordProcWrapper().RecordStart(48000, 1, BASS.Utils.MAKELONG(0, 10), null), "", 0, f.getPath());
		assertTrue(Host.runUntil(() -> f.length() > 0, 2000));
		BASS.BASS_RecordFree();
	}
}
