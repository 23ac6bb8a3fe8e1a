// Stand-in for B4A's runtime: loads res/layout/<name>.xml into a parent, binds each view with an id to the
// module's field _<id> and its events, then runs the layout's designer script.
package anywheresoftware.b4a.keywords;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LayoutBuilder {
	private static int width, height;
	private static double autoscale = 1;

	public static class ViewWrapperAndAnchor {
		public final ViewWrapper<?> vw;

		public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
			this.vw = vw;
		}
	}

	/** B4A's auto-scale: 1 + rate * ((100%x + 100%y) / (320dip + 430dip) - 1). */
	public static void setScaleRate(double rate) {
		autoscale = 1 + rate * ((width + height) / (750 * Common.Density) - 1);
	}

	public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
		for (ViewWrapperAndAnchor v : views.values()) {
			View view = v.vw.getObject();
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
			lp.x = (int) Math.round(lp.x * autoscale);
			lp.y = (int) Math.round(lp.y * autoscale);
			lp.width = lp.width > 0 ? (int) Math.round(lp.width * autoscale) : lp.width;
			lp.height = lp.height > 0 ? (int) Math.round(lp.height * autoscale) : lp.height;
			view.setLayoutParams(lp);
			if (view instanceof TextView)
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((TextView) view).getTextSize() * autoscale));
		}
	}

	public static void loadLayout(String name, BA ba, ViewGroup parent) throws Exception {
		android.content.res.Resources r = parent.getResources();
		int first = parent.getChildCount();
		LayoutInflater.from(parent.getContext()).inflate(r.getIdentifier(name, "layout", BA.applicationContext.getPackageName()), parent, true);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<>();
		// Only views inflated straight into the parent are bound here, not views nested inside
		// them, which B4A binds too.
		for (int i = first; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v.getId() == View.NO_ID)
				continue;
			String id = r.getResourceEntryName(v.getId());
			// A view whose id has no matching field makes getField throw here, while B4A leaves
			// such a view unbound.
			Field f = Class.forName(ba.className).getField("_" + id);
			ViewWrapper w = (ViewWrapper) f.getType().getDeclaredConstructor().newInstance();
			w.setObject(v);
			w.innerInitialize(ba, id);
			f.set(ba.activity, w);
			views.put(id, new ViewWrapperAndAnchor(w));
		}
		DisplayMetrics dm = r.getDisplayMetrics();
		Common.Density = dm.density;
		width = parent.getWidth() > 0 ? parent.getWidth() : dm.widthPixels;
		height = parent.getHeight() > 0 ? parent.getHeight() : dm.heightPixels;
		Class.forName(BA.applicationContext.getPackageName() + ".designerscripts.LS_" + name)
				.getMethod("LS_general", BA.class, View.class, LayoutValues.class, Map.class, Map.class, int.class, int.class, float.class)
				.invoke(null, ba, parent, new LayoutValues(), new HashMap<>(), views, width, height, dm.density);
	}
}
