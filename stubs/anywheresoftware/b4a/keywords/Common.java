// Stand-in for B4A's runtime: the language's keywords, as far as the app calls them.
package anywheresoftware.b4a.keywords;

import android.content.Intent;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Properties;

public class Common {
	public static final boolean True = true, False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	/**
	 * Fixed at 1 in this stub; in B4A it is the device's display scale.
	 */
	public static float Density = 1;
	public static final RegexWrapper Regex = new RegexWrapper();
	public static final FileWrapper File = new FileWrapper();

	public static boolean Not(boolean value) {
		return !value;
	}

	public static int Asc(char c) {
		return c;
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static double Max(double a, double b) {
		return Math.max(a, b);
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) throws Exception {
		return new String(data, start, length, charset);
	}

	/**
	 * The id and color are dropped in this stub, which logs only the text.
	 */
	public static void LogImpl(String id, String text, int color) {
		BA.LogInfo(text);
	}

	public static Exception LastException(BA ba) {
		return ba.lastException;
	}

	public static void ToastMessageShow(CharSequence text, boolean longDuration) {
		Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void StartService(BA ba, Object service) throws Exception {
		ba.context.startService(new Intent(ba.context, (Class<?>) service));
	}

	/** "" is the calling service. */
	public static void StopService(BA ba, Object service) throws Exception {
		if ("".equals(service))
			ba.service.stopSelf();
		else
			ba.context.stopService(new Intent(ba.context, (Class<?>) service));
	}

	public static void CallSubDelayed(BA ba, Object module, String sub) {
		CallSubDelayed3(ba, module, sub, null, null);
	}

	public static void CallSubDelayed2(BA ba, Object module, String sub, Object arg) {
		CallSubDelayed3(ba, module, sub, arg, null);
	}

	public static void CallSubDelayed3(BA ba, Object module, String sub, Object arg1, Object arg2) {
		// In this stub a module whose BA is null or lacks the sub is skipped, where B4A starts a
		// stopped service or waits for a paused activity before calling.
		new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> call(module, sub, arg1, arg2));
	}

	public static Object CallSubNew(BA ba, Object module, String sub) throws Exception {
		return call(module, sub, null, null);
	}

	public static Object CallSubNew2(BA ba, Object module, String sub, Object arg) throws Exception {
		return call(module, sub, arg, null);
	}

	/** Calls the sub with as many of the arguments as it takes; a module that is not running is skipped. */
	static Object call(Object module, String sub, Object arg1, Object arg2) {
		try {
			BA target = BA.of(module);
			if (target == null || !target.subExists(sub))
				return null;
			Object[] args = {arg1, arg2};
			return target.raiseEvent2(null, true, sub, false, java.util.Arrays.copyOf(args, target.htSubs.get(sub.toLowerCase()).getParameterCount()));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static class RegexWrapper {
		public String[] Split(String pattern, String text) {
			return java.util.regex.Pattern.compile(pattern).split(text);
		}
	}

	public static class FileWrapper {
		public String getDirAssets() {
			return "AssetsDir";
		}

		public String getDirInternal() {
			return BA.applicationContext.getFilesDir().toString();
		}

		public Map ReadMap(String dir, String name) throws Exception {
			Properties p = new Properties();
			try (InputStream in = dir.equals(getDirAssets()) ? BA.applicationContext.getAssets().open(name) : new FileInputStream(new java.io.File(dir, name))) {
				p.load(new java.io.InputStreamReader(in, "UTF-8"));
			}
			Map m = new Map();
			m.Initialize();
			for (String k : p.stringPropertyNames())
				m.Put(k, p.getProperty(k));
			return m;
		}

		public void WriteList(String dir, String name, List list) throws Exception {
			try (FileWriter w = new FileWriter(new java.io.File(dir, name), java.nio.charset.StandardCharsets.UTF_8)) {
				for (int i = 0; i < list.getSize(); i++)
					w.write(list.Get(i) + "\n");
			}
		}
	}
}
