// Stand-in for B4A's runtime: ListView, each line with its value; raises <event>_itemclick(position, value).
package anywheresoftware.b4a.objects;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ListViewWrapper extends ViewWrapper<ListView> {
	private final ArrayList<Object> values = new ArrayList<>();
	private ArrayAdapter<CharSequence> adapter;

	@Override
	public void innerInitialize(BA ba, String event) {
		adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
		view.setAdapter(adapter);
		view.setOnItemClickListener((parent, v, position, id) -> ba.raiseEvent(this, event + "_itemclick", position, values.get(position)));
	}

	public void AddSingleLine2(CharSequence text, Object value) {
		adapter.add(text);
		values.add(value);
	}

	public void AddSingleLine(CharSequence text) {
		AddSingleLine2(text, text);
	}

	public Object GetItem(int index) {
		return values.get(index);
	}

	public int getSize() {
		return values.size();
	}

	public void Clear() {
		adapter.clear();
		values.clear();
	}
}
