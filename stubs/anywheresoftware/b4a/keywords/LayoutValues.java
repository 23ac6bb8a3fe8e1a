// Stand-in for B4A's runtime: the values of the device a layout is loaded on (unused by the app's scripts).
package anywheresoftware.b4a.keywords;

public class LayoutValues {
}
