// Stand-in for B4A's runtime: a module's event hub. Subs are found by name and called by reflection.
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class BA {
	public static Context applicationContext;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();
	public final Context context;
	public final Activity activity;
	public final String className;
	public final Object target;
	public HashMap<String, Method> htSubs;
	public android.app.Service service;
	public Exception lastException;
	private boolean paused;

	public BA(Context context, Object layout, BA shared, String packageName, String className) {
		this(context, className, null, null);
	}

	public BA(BA parent, Object target, HashMap<String, Method> htSubs, String className) {
		this(parent.context, className, target, htSubs);
	}

	private BA(Context context, String className, Object target, HashMap<String, Method> htSubs) {
		this.context = context;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.className = className;
		this.target = target;
		this.htSubs = htSubs;
		applicationContext = context.getApplicationContext();
	}

	public void loadHtSubs(Class<?> c) {
		htSubs = new HashMap<>();
		for (Method m : c.getDeclaredMethods())
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
	}

	/** The BA of a module given as its Class or by its name. */
	public static BA of(Object module) throws Exception {
		Class<?> c = module instanceof Class ? (Class<?>) module : Class.forName(applicationContext.getPackageName() + "." + String.valueOf(module).toLowerCase());
		return (BA) c.getField("processBA").get(null);
	}

	public boolean subExists(String sub) {
		return htSubs.containsKey(sub.toLowerCase());
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/**
	 * throwErrorIfMissingSub is ignored in this stub: a missing sub is logged and gives null,
	 * where B4A throws when the flag is true.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		Method m = htSubs.get(event.toLowerCase());
		if (m == null || (paused && !allowDuringPause)) {
			LogInfo((m == null ? "sub not found: " : "paused, event ignored: ") + event);
			return null;
		}
		senderHolder.set(sender);
		try {
			return m.invoke(target, params);
		} catch (Exception e) {
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}

	/** Raises the event on the main thread, with the exception behind it, if any, as LastException. */
	public void raiseEventFromDifferentThread(Object sender, String event, Exception exception, Object... params) {
		new Handler(Looper.getMainLooper()).post(() -> {
			lastException = exception;
			raiseEvent(sender, event, params);
		});
	}

	public void setActivityPaused(boolean value) {
		paused = value;
	}

	public void runHook(String hook, Object target, Object[] args) {
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String text) {
		Log.i("B4A", text);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static char ObjectToChar(Object o) {
		return o instanceof Character ? (Character) o : ObjectToString(o).charAt(0);
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
	}

	public static String NumberToString(long n) {
		return String.valueOf(n);
	}

	public static String NumberToString(float n) {
		return n == (long) n ? String.valueOf((long) n) : String.valueOf(n);
	}

	public static String NumberToString(double n) {
		return n == (long) n ? String.valueOf((long) n) : String.valueOf(n);
	}

	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++)
			if (values[i].equals(test))
				return i;
		return -1;
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();

		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
	public @interface ShortName {
		String value();
	}
}
