// Stand-in for B4A's JavaObject library: calls a public method of the module's context by reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.BA;

public class JavaObject {
	private Object target;

	public void InitializeContext(BA ba) {
		target = ba.service != null ? ba.service : ba.context;
	}

	public Object RunMethod(String method, Object[] args) throws Exception {
		// Matched by name and argument count only; JavaObject also weighs argument types.
		for (java.lang.reflect.Method m : target.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == (args == null ? 0 : args.length))
				return m.invoke(target, args);
		throw new NoSuchMethodException(method);
	}
}
