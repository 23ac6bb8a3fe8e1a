// The app's host, not a test: Robolectric stands in for Android. It creates main's activity, starts the
// services that the app starts and destroys those that stop, and runs the main looper in step with real
// time. Run alone, it is the app's start (README); the tests use its methods.
package zalteza.mblive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Host {
	static final LinkedHashMap<String, ServiceController<?>> services = new LinkedHashMap<>();
	static long clock;

	/** A new process: the app's process state is cleared, then main's activity is created. */
	static main start() {
		// A new process must run _process_globals again. With audioservice.processBA null, calls
		// to that service are skipped until it is started.
		main.processGlobalsRun = false;
		audioservice.processBA = null;
		services.clear();
		// The first runUntil then idles only the time since start.
		clock = System.nanoTime();
		return Robolectric.buildActivity(main.class).setup().get();
	}

	/** Runs the app until done or for ms at most; false when the time ran out. */
	static boolean runUntil(BooleanSupplier done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// One controller is kept per service name; every start intent is delivered as another
			// onStartCommand.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				String name = i.getComponent().getClassName();
				if (!services.containsKey(name))
					services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), i).create());
				services.get(name).withIntent(i).startCommand(0, 0);
			}
			// destroy() returns its controller, never null, so the && only adds the destroy for a
			// service that stopped itself.
			services.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
			long now = System.nanoTime();
			// The looper idles by the real time that passed, so delayed posts fire as they would
			// on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
			clock = now;
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			// Lets socket and audio threads work between rounds.
			Thread.sleep(5);
		}
	}

	/** Destroys the services that still run, as the end of the process would. */
	static void stop() {
		services.values().forEach(ServiceController::destroy);
		services.clear();
	}

	/** What the screen shows: the texts of its views, a list's lines in brackets. */
	static String screen(View v) {
		if (v instanceof ListView) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < ((ListView) v).getCount(); i++)
				s.append(i == 0 ? "" : ", ").append(((ListView) v).getItemAtPosition(i));
			return "[" + s + "] ";
		}
		if (v instanceof TextView)
			return "'" + ((TextView) v).getText() + "' ";
		String s = v.getTag() == null ? "" : "<" + v.getTag() + "> ";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += screen(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// "null" matches String.valueOf of no toast, so the absence of a toast is not printed.
		String[] shown = {"", "null"};
		main app = start();
		BooleanSupplier show = () -> {
			String now = screen(app.findViewById(android.R.id.content)), toast = String.valueOf(ShadowToast.getTextOfLatestToast());
			if (!now.equals(shown[0]))
				System.out.println("screen: " + (shown[0] = now));
			if (!toast.equals(shown[1]))
				System.out.println("toast: " + (shown[1] = toast));
			// Always false: it only prints changes, and the other condition decides.
			return false;
		};
		// The first run waits up to 10 s for a service to start; the second runs until all
		// services stop or the "seconds" property runs out, 600 by default.
		runUntil(() -> show.getAsBoolean() || !services.isEmpty(), 10000);
		runUntil(() -> show.getAsBoolean() || services.isEmpty(), Long.getLong("seconds", 600) * 1000);
		stop();
	}
}
