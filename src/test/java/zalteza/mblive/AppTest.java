package zalteza.mblive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import studio.Studio;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	main app;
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

	String login() throws Exception {
		studio = new Studio(main._settings.porta, main._settings.password, null, System.out);
		assertTrue(Host.runUntil(() -> !studio.messages.isEmpty(), 10000));
		return studio.messages.poll();
	}

	@Test
	public void goLive() throws Exception {
		main._parlatext = "In onda";
		assertEquals("segretoL~Inviato~reporter~048~opus~~\0", login());
		assertTrue(Host.runUntil(() -> app._customlistview2.getSize() == 8, 5000));
		assertEquals("In onda", app._lblparla.getText());
		android.app.Notification n = shadowOf(audioservice.mostCurrent).getLastForegroundNotification();
		assertEquals("127.0.0.1:5010 - Inviato", n.extras.getString("android.text"));
	}
}
