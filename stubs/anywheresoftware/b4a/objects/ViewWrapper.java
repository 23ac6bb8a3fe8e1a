// Stand-in for B4A's runtime: the base of the view wrappers.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> {
	protected T view;

	public void setObject(T view) {
		this.view = view;
	}

	public T getObject() {
		return view;
	}

	/** Raises <event>_click when the module has that sub. */
	public void innerInitialize(BA ba, String event) {
		if (ba.subExists(event + "_click"))
			view.setOnClickListener(v -> ba.raiseEvent(this, event + "_click"));
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
