// Stand-in for B4A's runtime: Activity, the absolute layout that is the activity's content.
package anywheresoftware.b4a.objects;

public class ActivityWrapper extends PanelWrapper {
}
